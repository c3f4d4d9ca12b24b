package com.syneren.android.mdm.syneren.addplug;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * アドプラグクエリ
 */
public class Query {

	/** 日付フォーマット */
	public static final String DATE_FORMAT_YYYYMMDDHHMMSSZ = "yyyy/MM/dd HH:mm:ss Z";

	/**
	 * Text fields start as "" and numbers as 0, so a getter on an unset field never returns null.
	 * The setters do store null if given it.
	 */
	private String requestType = "";
	private String deviceId = "";
	private String params = "";
	private String commandId = "";
	private String command = "";
	private String domain = "";
	private String passcode = "";
	private long receiveTime = 0;
	private long startTime = 0;
	private long createdAt = 0;
	private long lifeTime = 0;

	/**
	 * 作成日時をセット
	 *
	 * @param createdAt 作成日時
	 * @see #DATE_FORMAT_YYYYMMDDHHMMSSZ
	 */
	public void setCreatedAt(String createdAt) {

		// Locale.US keeps month and digit parsing independent of the device locale. The trailing Z
		// needs an offset such as +0900, and that parsed offset, not the UTC zone set below,
		// decides the instant.
		DateFormat sdf = new SimpleDateFormat(DATE_FORMAT_YYYYMMDDHHMMSSZ, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// Stores milliseconds since the epoch. On a ParseException createdAt keeps its
			// previous value, which is 0 on a fresh Query. Text after a valid date is ignored.
			this.createdAt = sdf.parse(createdAt).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * コマンドの取得
	 *
	 * @return コマンド
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * コマンドIDの取得
	 *
	 * @return コマンドID
	 */
	public String getCommandId() {
		return commandId;
	}

	/**
	 * CreatedAtの取得
	 *
	 * @return CreatedAt
	 */
	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * デバイスIDの取得
	 *
	 * @return デバイスID
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * ドメインの取得
	 *
	 * @return ドメイン
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * ライフタイムの取得
	 *
	 * @return ライフタイム
	 */
	public long getLifeTime() {
		return lifeTime;
	}

	/**
	 * パラメータの取得
	 *
	 * @return パラメータ
	 */
	public String getParams() {
		return params;
	}

	/**
	 * パスコードの取得
	 *
	 * @return パスコード
	 */
	public String getPasscode() {
		return passcode;
	}

	/**
	 * 受信日時の取得
	 *
	 * @return 受信日時
	 */
	public long getReceiveTime() {
		return receiveTime;
	}

	/**
	 * リクエストタイプの取得
	 *
	 * @return リクエストタイプ
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * 開始時間の取得
	 *
	 * @return 開始時間
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * コマンドの設定
	 *
	 * @param s コマンド
	 */
	public void setCommand(String s) {
		command = s;
	}

	/**
	 * コマンドIDの設定
	 *
	 * @param s コマンドID
	 */
	public void setCommandId(String s) {
		commandId = s;
	}

	/**
	 * デバイスIDの設定
	 *
	 * @param s デバイスID
	 */
	public void setDeviceId(String s) {
		deviceId = s;
	}

	/**
	 * ドメインの設定
	 *
	 * @param s ドメイン
	 */
	public void setDomain(String s) {
		domain = s;
	}

	/**
	 * ライフタイムの設定
	 *
	 * @param l ライフタイム
	 */
	public void setLifeTime(long l) {
		lifeTime = l;
	}

	/**
	 * パラメータの設定
	 *
	 * @param s パラメータ
	 */
	public void setParams(String s) {
		params = s;
	}

	/**
	 * パスコードの設定
	 *
	 * @param passcode パスコード
	 */
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	/**
	 * 受信時間の設定
	 *
	 * @param receiveTime 受信時間
	 */
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	/**
	 * リクエストタイプの設定
	 *
	 * @param s リクエストタイプ
	 */
	public void setRequestType(String s) {
		requestType = s;
	}

	/**
	 * 開始時間の設定
	 *
	 * @param startTime 開始時間
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}

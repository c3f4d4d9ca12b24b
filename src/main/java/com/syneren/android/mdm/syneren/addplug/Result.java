package com.syneren.android.mdm.syneren.addplug;

import app.config.ProfileData;

/**
 * アドプラグ結果用クラス
 */
public class Result {

	/** デバイスID */
	private String deviceId;
	/** リクエストタイプ */
	private String requestType;
	/** ステータス */
	private boolean status;
	/** 実行結果 */
	private Object value;
	/** エラー */
	private String error;
	/** コマンドID */
	private String commandId;
	/** ドメイン */
	private String domain;
	/** パスコード */
	private String passcode;
	/** 受信日時 */
	private long receiveTime;
	/** 開始日時*/
	private long startTime;
	/** リトライ回数 */
	private int retryCount;

	/**
	 * 文字列フィールドを取得.
	 *
	 * @return 文字列フィールド
	 */
	@Override
	public String toString() {

		// receiveTime, startTime and retryCount are not printed. Every field goes through %s, so
		// null fields print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("### RESULT ###").append("\n");
		sb.append(String.format("DeviceId   :%s\n", deviceId));
		sb.append(String.format("RequestType:%s\n", requestType));
		sb.append(String.format("Status     :%s\n", status));
		sb.append(String.format("Value      :%s\n", value));
		sb.append(String.format("Error      :%s\n", error));
		sb.append(String.format("CommandId  :%s\n", commandId));
		sb.append(String.format("Domain     :%s\n", domain));
		sb.append(String.format("Passcode   :%s", passcode));

		return sb.toString();
	}

	/**
	 * 処理の結果
	 *
	 * @return commandId
	 */
	public String getCommandId() {
		return commandId;
	}

	/**
	 * 処理の結果
	 *
	 * @return deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * 処理の結果
	 *
	 * @return domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 処理の結果
	 *
	 * @return error
	 */
	public String getError() {
		return error;
	}

	/**
	 * 処理の結果
	 *
	 * @return passcode
	 */
	public String getPasscode() {
		return passcode;
	}

	/**
	 * 処理の結果
	 *
	 * @return receiveTime
	 */
	public long getReceiveTime() {
		return receiveTime;
	}

	/**
	 * 処理の結果
	 *
	 * @return requestType
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * 処理の結果
	 *
	 * @return retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 処理の結果
	 *
	 * @return startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 処理の結果
	 *
	 * @return value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 処理の結果
	 *
	 * @return true:正常終了, false:エラー
	 */
	public boolean isStatus() {
		// A bare Result defaults to false.
		return status;
	}

	/**
	 * 処理の結果
	 *
	 * @param commandId セットする commandId
	 */
	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	/**
	 * 処理の結果
	 *
	 * @param deviceId セットする deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 処理の結果
	 *
	 * @param domain セットする domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * 処理の結果
	 *
	 * @param error セットする error
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * 処理の結果
	 *
	 * @param passcode セットする passcode
	 */
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	/**
	 * 処理の結果
	 *
	 * @param receiveTime セットする receiveTime
	 */
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	/**
	 * 処理の結果
	 *
	 * @param requestType セットする requestType
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * リトライ回数
	 *
	 * @param retryCount セットする retryCount
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 処理の結果
	 *
	 * @param startTime セットする startTime
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * 処理の結果
	 *
	 * @param status セットする status
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * 処理の結果
	 *
	 * @param value セットする value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Builderクラス
	 */
	public static class Builder {

		/**
		 * 処理に失敗
		 *
		 * @param query
		 * Queryオブジェクト
		 */
		public static Result makeFailedResult(Query query, String error) {
			// The error text goes into error and value stays null. A String argument always binds
			// to this overload rather than the Object one. query must not be null, because every
			// builder reads its argument without a check.
			Result result = new Result();
			result.deviceId = query.getDeviceId();
			result.requestType = query.getRequestType();
			result.status = false;
			result.error = error;
			result.commandId = query.getCommandId();
			result.domain = query.getDomain();
			result.passcode = query.getPasscode();
			result.receiveTime = query.getReceiveTime();
			result.startTime = query.getStartTime();
			// All builders start retryCount at 0, and only setRetryCount changes it.
			result.retryCount = 0;
			return result;
		}

		/**
		 * 再適用処理に失敗(エラーメッセージのみ).
		 *
		 * @param profile プロファイル
		 * @param error エラー
		 * @return 処理結果
		 */
		public static Result makeReapplyFailedResult(ProfileData profile, String error) {
			Result result = new Result();
			// Reapply results take their identifiers and times from the ProfileData, not from a
			// Query.
			result.deviceId = profile.getDeviceId();
			result.requestType = profile.getRequestType();
			result.status = false;
			result.error = error;
			result.commandId = profile.getCommandId();
			result.domain = profile.getDomain();
			result.passcode = profile.getPasscode();
			result.receiveTime = profile.getReceiveTime();
			result.startTime = profile.getStartTime();
			result.retryCount = 0;
			return result;
		}

		/**
		 * 再適用処理に成功.
		 *
		 * @param profile プロファイルデータ
		 * @param value 結果値
		 * @return  SuccessResult
		 */
		public static Result makeReapplySuccessResult(ProfileData profile, Object value) {
			Result result = new Result();
			result.deviceId = profile.getDeviceId();
			result.requestType = profile.getRequestType();
			result.status = true;
			result.value = value;
			result.commandId = profile.getCommandId();
			result.domain = profile.getDomain();
			result.passcode = profile.getPasscode();
			result.receiveTime = profile.getReceiveTime();
			result.startTime = profile.getStartTime();
			result.retryCount = 0;
			return result;
		}

		/**
		 * 処理に成功
		 *
		 * @param query Queryオブジェクト
		 * @param value 結果値
		 * @return  SuccessResult
		 */
		public static Result makeSuccessResult(Query query, Object value) {
			Result result = new Result();
			result.deviceId = query.getDeviceId();
			result.requestType = query.getRequestType();
			result.status = true;
			// error stays null in success results.
			result.value = value;
			result.commandId = query.getCommandId();
			result.domain = query.getDomain();
			result.passcode = query.getPasscode();
			result.receiveTime = query.getReceiveTime();
			result.startTime = query.getStartTime();
			result.retryCount = 0;
			return result;
		}

		/**
		 * 処理に失敗
		 *
		 * @param query Queryオブジェクト
		 * @param error エラーメッセージ
		 * @return 処理結果
		 */
		public static Result makeFailedResult(Query query, Object error) {
			// Here the error object goes into value and error stays null. To reach this overload,
			// callers must pass an argument whose static type is not String, for example by
			// casting to Object.
			Result result = new Result();
			result.deviceId = query.getDeviceId();
			result.requestType = query.getRequestType();
			result.status = false;
			result.value = error;
			result.commandId = query.getCommandId();
			result.domain = query.getDomain();
			result.passcode = query.getPasscode();
			result.receiveTime = query.getReceiveTime();
			result.startTime = query.getStartTime();
			result.retryCount = 0;
			return result;
		}
	}
}

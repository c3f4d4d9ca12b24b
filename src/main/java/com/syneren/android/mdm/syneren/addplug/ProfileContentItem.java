/*
 * Holds one profile setting item built from JSON: its type chooses the plug-in, and its params
 * stay a raw string for that plug-in to read. Status and error message are set later, after the
 * item is applied. The private constructor means instances come only from parse.
 */
package com.syneren.android.mdm.syneren.addplug;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロファイル設定項目
 */
public class ProfileContentItem {

	/**
	 * ステータス項目、ステータス処理を実装したいときに使用
	 */
	public interface StatusItem {
		/**
		 * Key names used by items that report their own status.
		 */
		String TYPE = "type";
		String STATUS = "status";
		String MESSAGE = "msg";
	}

	/** 適用ステータス */
	public enum AppliedStatus {
		NOT_SUPPORTED,
		SUCCESS,
		FAILURE
	}

	private String type;
	private String params;

	private AppliedStatus status;
	private String errorMsg;

	public String getErrorMsg() {
		// Null or empty gives "" so callers need no null check.
		return TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public AppliedStatus getStatus() {
		// Stays null until setStatus is called.
		return status;
	}

	public void setStatus(AppliedStatus status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getParam() {
		return params;
	}

	/**
	 * Throws JSONException if the text is not a JSON object; a missing "type" or "params" becomes
	 * "" through optString, and a nested params object is kept as its JSON text.
	 */
	public static ProfileContentItem parse(String json) throws JSONException {
		ProfileContentItem p = new ProfileContentItem();
		JSONObject obj = new JSONObject(json);
		p.type = obj.optString("type");
		// paramsは文字列のまま保持する
		p.params = obj.optString("params");
		return p;
	}

	private ProfileContentItem() {
	}

	@Override
	public String toString() {
		return "ProfileContentItem [type=" + type + ", param=" + params + "]";
	}

}

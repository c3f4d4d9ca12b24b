package com.syneren.android.mdm.syneren;

import android.text.TextUtils;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a status code, the raw body and a parsed JSON object. Every constructor sets json, so
 * getJson() never returns null.
 */
public class ApiResponse {

    private final int statusCode;
    private final String body;
    private final String fallbackMessage;
    private boolean error;
    private String reason;
    private JSONObject json;

    public ApiResponse(int statusCode, String responseBody, String fallbackMessage) {
        this.statusCode = statusCode;
        // body always keeps the response text as given, even when the JSON below is parsed from
        // the fallback message instead.
        this.body = responseBody;
        // For status codes of 300 and above the JSON is read from the message text instead of the body.
        if (statusCode >= 300) {
            responseBody = fallbackMessage;
        }

        // Empty or unparsable text leaves json null here, and the block after this replaces it
        // with an empty object.
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                this.json = new JSONObject(responseBody);
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }

        if (this.json == null) {
            this.json = new JSONObject();
        }
        this.fallbackMessage = fallbackMessage;
    }

    /**
     * Returns the string field "Message" (preferred) or "message" of the JSON object,
     * falling back to the application defined message if neither is set.
     *
     * @return The value of "Message" or "message", or the fallback message.
     */
    public String getMessage() {
        // "Message" wins when both keys are present. An empty string in either key counts as
        // unset.
        String message = json.optString("Message", "");

        if (TextUtils.isEmpty(message)){
            message = json.optString("message", "");
        }

        if (TextUtils.isEmpty(message)) {
            message = this.fallbackMessage;
        }

        return message;
    }


    public ApiResponse() {
        this.statusCode = 0;
        this.body = "";
        this.json = new JSONObject();
        this.fallbackMessage = "";
        this.reason = "";
    }

    /**
     * error is set only by this constructor and the next one; the parsing constructor leaves it
     * false. reason stays null here.
     */
    public ApiResponse(int statusCode, boolean error, String fallbackMessage) {
        this.statusCode = statusCode;
        this.body = "";
        this.json = new JSONObject();
        this.fallbackMessage = fallbackMessage;
        this.error = error;
    }

    public ApiResponse(int statusCode, boolean error, String fallbackMessage, String reason) {
        this.statusCode = statusCode;
        this.body = "";
        this.json = new JSONObject();
        this.fallbackMessage = fallbackMessage;
        this.error = error;
        this.reason = reason;
    }

    public String getBody() {
        return body;
    }

    public String getReason() {
        return reason;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isError() {
        return error;
    }

    public boolean isNoContent() {
        return statusCode == 204;
    }

    public boolean isOk() {
        return statusCode == 200;
    }
}

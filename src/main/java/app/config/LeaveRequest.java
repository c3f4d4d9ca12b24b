/*
 * Holds one leave request read from a JSON object, keeping both the raw start and end text and the
 * long values TimeFormats.parseIso8601 derives from that text. fromJson is the only code here that
 * fills every field at once; the getters and setters only read and write single fields.
 */
package app.config;

import app.util.TimeFormats;
import org.json.JSONObject;

public class LeaveRequest {
    private long startTime;
    private long endTime;
    private String startAtText;
    private String endAtText;
    private String reason;
    private String requestAt;
    private int requestId;
    private String status;
    private int version;

    /**
     * Builds a request from the keys request_id, request_at, reason, status, start_at and end_at.
     * A missing key does not throw, because org.json's opt methods return defaults instead: 0 for
     * the id and an empty string for each text field.
     */
    public static LeaveRequest fromJson(JSONObject jsonObject) {
        LeaveRequest leaveRequest = new LeaveRequest();
        // Every request built from JSON is given version 1.
        leaveRequest.setVersion(1);
        leaveRequest.setRequestId(jsonObject.optInt("request_id"));
        leaveRequest.setRequestAt(jsonObject.optString("request_at"));
        leaveRequest.setReason(jsonObject.optString("reason"));
        leaveRequest.setStatus(jsonObject.optString("status"));
        leaveRequest.setStartAtText(jsonObject.optString("start_at"));
        // Parses the text stored on the line above, so start_at has to be set before this call;
        // the long is always derived from startAtText, which keeps the two values in step.
        leaveRequest.setStartTime(TimeFormats.parseIso8601(leaveRequest.getStartAtText()));
        leaveRequest.setEndAtText(jsonObject.optString("end_at"));
        // Same order as for the start: the end text is stored first, then parsed into endTime.
        leaveRequest.setEndTime(TimeFormats.parseIso8601(leaveRequest.getEndAtText()));
        return leaveRequest;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndAtText() {
        return endAtText;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestAt() {
        return requestAt;
    }

    public int getRequestId() {
        return requestId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStartAtText() {
        return startAtText;
    }

    public String getStatus() {
        return status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndAtText(String endAtText) {
        this.endAtText = endAtText;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestAt(String requestAt) {
        this.requestAt = requestAt;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartAtText(String startAtText) {
        this.startAtText = startAtText;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

/*
 * Mutable holder of device identity and state values (token, contact, identifiers, model,
 * timestamp, and the enabled and locked flags), each with a plain getter and setter and no checks
 * between them. Fields begin at Java defaults, so every string reads null, the timestamp 0 and
 * both flags false until a setter runs.
 */
package com.syneren.android.mdm.syneren;

public class DeviceInfo {

    private String token;
    private String email;
    private String uri;
    private String serialNumber;
    private String description;
    private String packageName;
    private String phoneNumber;
    private String imei;
    private String model;
    /**
     * The setter stores whatever long it is given; nothing here fixes its unit or range.
     */
    private long timestamp;
    private String deviceId;
    /**
     * Held in a plain field as passed to setPassword and handed back unchanged by getPassword.
     */
    private String password;
    private boolean enabled;
    private boolean locked;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getUri() {
        return uri;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Describes one app usage event together with the identity of the reporting device. The
 * constructor fills the identity fields from stored preferences and device helpers, and the
 * setters then supply the event type, package name, timestamp and management type. toMap returns
 * the identity fields plus the management type. toString renders everything with the timestamp
 * formatted for logs.
 */
package app.config;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.prefs.SharedPreferences2;
import app.util.DeviceUtils;
import app.util.PhoneInfo;
import firestore.FirestoreUploader;

public class UsageEventData {

    /**
     * Identity fields default to "" and are replaced in the constructor.
     */
    private String domain = "";
    private String synerenKey = "";
    private String deviceName = "";
    private String osType = "";
    private String imei = "";
    private String serialNo = "";
    private String phoneNumber = "";

    private String recordId;
    /**
     * -1 marks an event type not yet set through setEventType; timestamp likewise stays 0 until
     * setTimestamp runs.
     */
    private int eventType = -1;
    private String packageName = "";
    private long timestamp = 0;
    /**
     * Starts as "", so toMap puts "" under management_type until setManagementType runs; a null
     * passed to that setter goes into the map as null.
     */
    private String managementType = "";

    /**
     * Runs the preference reads and phone lookups each time it is called; the event fields are
     * completed afterwards through the setters.
     */
    public UsageEventData(Context context) {
        String prefValue = (String) SharedPreferences2.getPreference(context, "domain", "");
        String domainSuffix = FirestoreUploader.getDomainSuffix(context);
        // Joined with no separator, as in LocationData: "abc" and "_x" give "abc_x".
        this.domain = prefValue + domainSuffix;
        // The cast requires a String stored under syneren_key; any other type throws
        // ClassCastException.
        this.synerenKey = (String) SharedPreferences2.getPreference(context, "syneren_key", "");
        this.deviceName = Build.DEVICE;
        this.osType = "android";
        this.serialNo = DeviceUtils.getSerialNumber(context);
        this.imei = PhoneInfo.getImei(context);
        this.phoneNumber = PhoneInfo.getLine1Number2(context);
    }

    /**
     * Seven entries: the six device identity values and management_type. eventType, packageName,
     * timestamp, domain and recordId are not in the map.
     */
    public HashMap toMap() {
        HashMap data = new HashMap();

        data.put("syneren_key", getSynerenKey());
        data.put("device_name", getDeviceName());
        data.put("os_type", getOsType());
        data.put("imei", getImei());
        data.put("serial_no", getSerialNo());
        data.put("phone_number", getPhoneNumber());
        data.put("management_type", getManagementType());
        return data;
    }

    @Override
    public String toString() {
        // Formats on a 24-hour clock in the device's default locale and time zone; a timestamp
        // still at 0 prints as the epoch start in local time.
        String format = "yyyy/MM/dd HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(format);
        Date timeVal = new Date();
        timeVal.setTime(getTimestamp());
        String formatted = formatter.format(timeVal);

        return "FirestoreUsageEventData{id='" + recordId + '\'' +
                ", domain='" + domain + '\'' +
                ", clomokey='" + synerenKey + '\'' +
                ", devicename='" + deviceName + '\'' +
                ", ostype='" + osType + '\'' +
                ", imei='" + imei + '\'' +
                ", serial='" + serialNo + '\'' +
                ", phonenumber='" + phoneNumber + '\'' +
                ", eventType=" + eventType +
                ", packageName='" + packageName + '\'' +
                ", timestamp=" + formatted +
                ", managementType='" + managementType + '\'' +
                '}';
    }

    public String getSynerenKey() {
        return this.synerenKey;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getEventType() {
        return this.eventType;
    }

    public String getImei() {
        return this.imei;
    }

    public String getManagementType() {
        return this.managementType;
    }

    public String getOsType() {
        return this.osType;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setManagementType(String managementType) {
        this.managementType = managementType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

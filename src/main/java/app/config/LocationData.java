/*
 * Carries one location fix together with the identity of the device that reported it. The context
 * constructor stamps a live fix with the domain, stored key, device name, serial, IMEI and phone
 * number, read from preferences and device helpers. The all-fields constructor rebuilds a record,
 * including its id, from stored values. toMap exposes only the identity part as a map, and
 * toString renders every field with the time formatted for logs.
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

public class LocationData {
    private double accuracy;
    private double altitude;
    private String synerenKey;
    private String deviceName;
    private String domain;
    /**
     * Set only by the all-fields constructor; a record made from a live fix keeps null here.
     */
    private String recordId;
    private String imei;
    private double latitude;
    private double longitude;
    private String osType;
    private String phoneNumber;
    private String provider;
    private String serialNo;
    /**
     * Milliseconds since the epoch, as passed to Date.setTime in toString.
     */
    private long time;

    public double getAccuracy() {
        return this.accuracy;
    }

    public double getAltitude() {
        return this.altitude;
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

    public String getRecordId() {
        return this.recordId;
    }

    public String getImei() {
        return this.imei;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getOsType() {
        return this.osType;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Builds a record for a new fix. Every field except recordId is first given an empty or zero
     * value and then overwritten from the arguments and device lookups. The preference reads and
     * phone queries run again on every construction.
     */
    public LocationData(Context context, double lat, double lng, double accuracy, double altitude, long time, String provider) {
        this.domain = "";
        this.synerenKey = "";
        this.deviceName = "";
        this.osType = "";
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.accuracy = 0.0d;
        this.altitude = 0.0d;
        this.time = 0;
        this.imei = "";
        this.serialNo = "";
        this.phoneNumber = "";
        this.provider = "";
        // The stored domain and the suffix are joined with no separator: "abc" and "_x" give
        // "abc_x".
        String domainName = (String) SharedPreferences2.getPreference(context, "domain", "");
        String domainSuffix = FirestoreUploader.getDomainSuffix(context);
        this.domain = domainName + domainSuffix;
        // The cast requires a String stored under syneren_key; any other type throws
        // ClassCastException.
        this.synerenKey = (String) SharedPreferences2.getPreference(context, "syneren_key", "");
        this.deviceName = Build.DEVICE;
        this.osType = "android";
        this.latitude = lat;
        this.longitude = lng;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.time = time;
        this.serialNo = DeviceUtils.getSerialNumber(context);
        this.imei = PhoneInfo.getImei(context);
        this.phoneNumber = PhoneInfo.getLine1Number2(context);
        this.provider = provider;
    }

    /**
     * Holds six device identity entries under snake_case keys. Domain, recordId, coordinates,
     * accuracy, altitude, time and provider are not in the map.
     */
    public HashMap toMap() {
        HashMap data = new HashMap();

        data.put("syneren_key", getSynerenKey());
        data.put("device_name", getDeviceName());
        data.put("os_type", getOsType());
        data.put("imei", getImei());
        data.put("serial_no", getSerialNo());
        data.put("phone_number", getPhoneNumber());
        return data;
    }

    @Override
    public String toString() {
        // Formats on a 24-hour clock in the device's default locale and time zone, so the same
        // time prints differently across zones. A time of 0 prints as the epoch start in local
        // time.
        String format = "yyyy/MM/dd HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(format);
        Date timeVal = new Date();
        timeVal.setTime(getTime());
        String formatted = formatter.format(timeVal);

        return "FirestoreLocationData{id='" + recordId + '\'' +
                ", domain='" + domain + '\'' +
                ", clomokey='" + synerenKey + '\'' +
                ", devicename='" + deviceName + '\'' +
                ", ostype='" + osType + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", altitude=" + altitude +
                ", time=" + formatted +
                ", imei='" + imei + '\'' +
                ", serial='" + serialNo + '\'' +
                ", phonenumber='" + phoneNumber + '\'' +
                ", provider='" + provider + '\'' +
                '}';
    }

    /**
     * Restores a record with every field supplied, including id, and reads nothing from the
     * device; null arguments stay null.
     */
    public LocationData(String id, String domain, String synerenKey, String deviceName, String osType, double latitude, double longitude, double accuracy, double altitude, long time, String imei, String serial, String phoneNumber, String provider) {
        this.recordId = id;
        this.domain = domain;
        this.synerenKey = synerenKey;
        this.deviceName = deviceName;
        this.osType = osType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.time = time;
        this.serialNo = serial;
        this.imei = imei;
        this.phoneNumber = phoneNumber;
        this.provider = provider;
    }

}

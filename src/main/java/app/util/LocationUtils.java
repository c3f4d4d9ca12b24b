package app.util;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the system location mode (Settings.Secure.LOCATION_MODE) and records the last location
 * sent with a command.
 */
public abstract class LocationUtils {

    private static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    public static boolean isLocationEnabled2(Context context) {
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isHighAccuracyMode(Context context) {
        return getLocationMode(context) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    public static boolean isSensorsOnlyMode(Context context) {
        return getLocationMode(context) == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
    }

    /**
     * The name reported with the location accuracy status.
     */
    public static String getLocationModeName(Context context) {
        switch (getLocationMode(context)) {
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                return "sensors_only";
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                return "battery_saving";
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                return "high_accuracy";
            default:
                return "off";
        }
    }

    /**
     * Asks for high accuracy; only a device owner can change the mode.
     */
    public static void upgradeLocationMode(Context context) {
        DeviceOwnerUtil.setLocationMode(context, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * Stores the location as JSON under "send_last_location_command" for the command reply. A
     * null location clears the stored value.
     */
    public static void logLocation(Context context, Location location) {
        if (location == null) {
            PrefsHelper.putString(context, "send_last_location_command", "");
            return;
        }
        Logger.verbose("location: " + location.getLatitude() + ", " + location.getLongitude()
                + " accuracy " + location.getAccuracy());
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("altitude", location.getAltitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
        } catch (JSONException e) {
            Logger.warn(e.getMessage());
        }
        PrefsHelper.putString(context, "send_last_location_command", json.toString());
    }
}

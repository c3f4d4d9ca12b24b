/*
 * Puts the device into lost mode and reports where it is. execute stores the lost-mode password,
 * message and phone number, sets the password, locks the screen, sets enable_lost_mode, starts
 * DeviceLockChecker and calls requestLocation. A recent last-known location is reported at once;
 * otherwise updates are gathered for up to a minute and the most accurate one is reported. The
 * success result carries the stored last-location JSON and whether the passcode changed.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.policy.PasswordResetManager;

import app.util.BundleJson;
import app.util.DevicePolicyUtil;
import app.util.LocationProvider;
import app.util.LocationUtils;
import app.util.Logger;
import app.util.PrefsHelper;

import lockcheck.DeviceLockChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableLostMode extends BaseCommand {

    /**
     * execute sets this from the password reset outcome before requestLocation runs, and
     * putUpdatedPassValue reads it later.
     */
    private boolean passcodeUpdated = false;

    /**
     * A raw list of Location objects filled by the update callback; it is created fresh only on
     * the fallback path, just before updates start.
     */
    private List collectedLocations;
    /**
     * Counted down once per received fix; requestLocation waits on it for 10 fixes or the timeout.
     */
    private CountDownLatch locationLatch;
    private LocationProvider.LocationCallback locationCallback;

    public EnableLostMode(Context context) {
        super(context);
    }

    private void removeUpdateLocation(LocationProvider provider) {
        provider.stopUpdates();
    }

    private void requestUpdateLocation(LocationProvider provider) {
        // The callback checks the latch for null because requestLocation assigns the latch only
        // after updates have started; a fix arriving before that is stored but not counted.
        locationCallback = new LocationProvider.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                collectedLocations.add(location);
                if (locationLatch != null) {
                    locationLatch.countDown();
                }
            }
        };
        provider.setListener(locationCallback);
        final long intervalMs = 1000L;
        final long durationMs = 1000L;
        // Both the interval and the duration given to startUpdates are one second.
        provider.startUpdates(intervalMs, durationMs);
    }

    private void sendLocation(Location location) {
        JSONObject data = new JSONObject();
        try {
            // The fix itself is only logged. The reported Location comes from the
            // send_last_location_command preference, and an empty preference leaves the Location
            // key out.
            LocationUtils.logLocation(context, location);
            String locationStr = PrefsHelper.getString(context, "send_last_location_command", "");
            if (!TextUtils.isEmpty(locationStr)) {
                JSONObject locationJson = new JSONObject(locationStr);
                data.put("Location", locationJson);
            }
        } catch (JSONException e) {
            // Malformed stored JSON is logged, and the result still succeeds without Location.
            Logger.errorWithCause("Failed to create json", e);
        }
        putUpdatedPassValue(data);
        // sendLocation always reports success, whatever was found.
        listener.onResult(Result.Builder.makeSuccessResult(query, data));
    }

    private void putUpdatedPassValue(JSONObject data) {
        // IsUpdatedPasscode is added as a boolean, and a null data object is skipped.
        if (data != null) {
            try {
                data.put("IsUpdatedPasscode", passcodeUpdated);
            } catch (JSONException e) {
                Log.e("EnableLostMode", e.getMessage());
            }
        }
    }

    private Location getMostAccurateLocation() {
        // Picks the fix with the smallest non-zero accuracy, and ties go to the later fix because
        // >= is used. For example, accuracies 30, 0, 12, 12 select the fourth fix. The first fix
        // is taken even if its accuracy is 0 and then stays chosen, and an empty list gives null.
        Location mostAccurateLocation = null;
        for (Object loc : collectedLocations) {
            if (mostAccurateLocation == null
                    || (mostAccurateLocation.getAccuracy() >= ((Location) loc).getAccuracy() && ((Location) loc).getAccuracy() != 0f)) {
                mostAccurateLocation = (Location) loc;
            }
        }
        return mostAccurateLocation;
    }

    private void requestLocation() {
        // 5 * 60 * 1000 = 300000 ms, passed to getLastKnownLocation2 as the lifetime.
        final long lifetimeMillis = 5 * 60 * 1000;
        final LocationProvider locationProvider = new LocationProvider(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        locationProvider.getLastKnownLocation2(lifetimeMillis, location -> {
            if (location != null) {
                sendLocation(location);
            } else {
                // no recent location: collect updates for a while and report the most accurate one
                collectedLocations = new ArrayList();
                requestUpdateLocation(locationProvider);
                final int count = 10;
                final long timeout = 60 * 1000;
                // Waits for 10 fixes or 60000 ms, whichever comes first, blocking the thread that
                // runs this callback.
                locationLatch = new CountDownLatch(count);
                try {
                    locationLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    removeUpdateLocation(locationProvider);
                }
                // If no fix arrived, getMostAccurateLocation returns null and that null is passed
                // on.
                sendLocation(getMostAccurateLocation());
            }
        }, executor);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        try {
            String password = "";
            // When params are present, all three values are stored, even empty ones, and they
            // overwrite earlier lost-mode values; without params nothing is stored and the
            // password stays empty.
            if (!TextUtils.isEmpty(query.getParams())) {
                try {
                    JSONObject json = new JSONObject(query.getParams());
                    password = BundleJson.getStringOrDefault(json, "password");
                    String message = BundleJson.getStringOrDefault(json, "message");
                    String phone = BundleJson.getStringOrDefault(json, "phone_number");

                    PrefsHelper.putString(context, "lost_mode_password", password);
                    PrefsHelper.putString(context, "lost_mode_message", message);
                    PrefsHelper.putString(context, "lost_mode_phone_number", phone);
                } catch (JSONException e) {
                    listener.onResult(Result.Builder.makeFailedResult(query, "json parse error"));
                    return;
                }
            }
            DevicePolicyUtil.backupMaxFailedAttempts(context);
            // An empty password fails after backupMaxFailedAttempts has already run and before
            // anything is locked.
            if (TextUtils.isEmpty(password)) {
                listener.onResult(Result.Builder.makeFailedResult(query, "not password"));
                return;
            } else {
                PasswordResetManager resetManager = PasswordResetManager.create(context);
                String error = resetManager.resetPasswordInternal(password, false);
                // A failed reset only leaves passcodeUpdated false: the device is still locked,
                // lost mode is still enabled, and the outcome is reported as IsUpdatedPasscode.
                if (!error.equals("reset_success")) {
                    passcodeUpdated = false;
                } else {
                    passcodeUpdated = true;
                }
            }
            DevicePolicyUtil.lockNow(context);
            PrefsHelper.putBoolean(context, "enable_lost_mode", true);
            DeviceLockChecker.start(context);
            // execute itself calls the listener only on failure; success is reported later by
            // sendLocation.
            requestLocation();
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }
}

package com.syneren.android.mdm;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.activity.GeoFenceSettingActivity;
import com.syneren.android.mdm.receiver.LocationStateReceiver;
import com.syneren.android.mdm.service.SynerenGeofenceTransitionsJobIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util.PrefsHelper;
import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geofence lock: InstallAndroidGeofencingProfile registers the fences through Play services,
 * transitions and location fixes lock and unlock the device, and the location-accuracy lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostDevicePolicyManager.class, HostPlayServicesLocation.class},
        instrumentedPackages = "com.google.android.gms.location")
public class GeofenceLockTest {

    private static final double HQ_LAT = 35.6812;
    private static final double HQ_LNG = 139.7671;

    private Pipeline pipeline;
    private Application app;
    private String alerts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostPlayServicesLocation.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationEnabled(true);
        // JobIntentService keeps the JobScheduler of the first context it saw for the process.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private void start(Pipeline started) {
        pipeline = started;
        alerts = pipeline.server().baseUrl() + "/alerts";
    }

    private void startAsDeviceOwner() throws Exception {
        start(Pipeline.start());
        InformationScreensTest.makeDeviceOwner();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The user turns location on or off (Android 9 and later know no other location modes). */
    private void locationEnabled(boolean enabled) {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(enabled);
    }

    /** Two sites: HQ with two points 200 m wide, Lab with one. */
    private JSONObject policy(JSONObject lockParams) throws Exception {
        JSONArray sites = new JSONArray()
                .put(new JSONObject().put("geo_site_name", "HQ").put("geo_points", new JSONArray()
                        .put(point(HQ_LAT, HQ_LNG)).put(point(HQ_LAT + 0.01, HQ_LNG))))
                .put(new JSONObject().put("geo_site_name", "Lab").put("geo_points", new JSONArray()
                        .put(point(34.7025, 135.4959))));
        return new JSONObject().put("action_types", new JSONArray().put("device_lock"))
                .put("device_lock_params", lockParams).put("geo_sites", sites);
    }

    private static JSONObject point(double lat, double lng) throws Exception {
        return new JSONObject().put("latitude", lat).put("longitude", lng).put("radius", 200)
                .put("uppermost_altitude", 0).put("lowermost_altitude", 0).put("memo", "");
    }

    private JSONObject lockParams(boolean autoUnlock) throws Exception {
        return new JSONObject().put("uri", alerts).put("auto_unlock", autoUnlock)
                .put("accuracy_uri", alerts).put("location_accuracy", false)
                .put("wifi_connection_enabled", false).put("wifi_connection_list", new JSONArray());
    }

    private JSONObject install(JSONObject policy) throws Exception {
        return Profiles.install(pipeline, "InstallAndroidGeofencingProfile",
                Profiles.profile("p-geo", 1, "GeoFenceSetting", policy));
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Location outside() {
        return at(HQ_LAT - 0.05, HQ_LNG);
    }

    private static Location inside() {
        return at(HQ_LAT + 0.0005, HQ_LNG);
    }

    /**
     * Play services sends the transition through the registered PendingIntent; the job the
     * receiver enqueued then runs, as JobScheduler runs it, with the work intent.
     */
    private void transition(int type, Location location, String... fences) throws Exception {
        HostPlayServicesLocation.sendTransition(type, location, fences);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(100));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent work = broadcasts.get(broadcasts.size() - 1);
        JobIntentService service = Robolectric.buildService(SynerenGeofenceTransitionsJobIntentService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        jobs.cancel(100);
        shadowOf(Looper.getMainLooper()).idle();
        pipeline.drive();
    }

    /** A new fix from the fused provider; the app sends its reports. */
    private void fix(Location location) throws Exception {
        HostPlayServicesLocation.deliverFix(location);
        pipeline.drive();
    }

    /** The device_lock_status of each report of this kind the app sent, in order. */
    private List<Boolean> reports(String requestType, String info) throws Exception {
        List<Boolean> out = new ArrayList<>();
        for (ManagementServer.Request request : pipeline.server().requests("/alerts")) {
            JSONObject body = request.json();
            if (requestType.equals(body.optString("RequestType"))) {
                out.add(new JSONObject(body.getString("Value")).getJSONObject("options")
                        .getJSONObject(info).getBoolean("device_lock_status"));
            }
        }
        return out;
    }

    private List<Boolean> geofenceReports() throws Exception {
        return reports("GeoDeviceLockPolicy", "geo_device_lock_info");
    }

    private void assertLockScreenStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DeviceLockActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void geofencingProfileRegistersAFencePerPointAndTheSettingsScreenListsTheSites() throws Exception {
        startAsDeviceOwner();
        JSONObject result = install(policy(lockParams(true)));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertEquals(Arrays.asList("HQ1", "HQ2", "Lab1"), HostPlayServicesLocation.fenceIds());
        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_enabled", false));
        GeoFenceSettingActivity screen = Robolectric.buildActivity(GeoFenceSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("HQ", "Lab")));

        assertEquals("true", Profiles.remove(pipeline, "p-geo", 1).getString("Status"));

        assertTrue(HostPlayServicesLocation.fenceIds().isEmpty());
        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_enabled", true));
    }

    @Test
    public void aGeofenceSettingThatIsNotJsonFailsAndRegistersNoFence() throws Exception {
        startAsDeviceOwner();
        JSONObject result = Profiles.install(pipeline, "InstallAndroidGeofencingProfile",
                Profiles.profile("p-geo", 1, "GeoFenceSetting", "{not json"));

        assertEquals("false", result.getString("Status"));
        assertTrue(result.getString("Error"), result.getString("Error").contains("json parse error"));
        assertTrue(HostPlayServicesLocation.fenceIds().isEmpty());
        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_enabled", false));
    }

    @Test
    public void aGeofenceSettingWithoutSitesInstallsAndRegistersNoFence() throws Exception {
        startAsDeviceOwner();
        JSONObject result = install(policy(lockParams(true)).put("geo_sites", new JSONArray()));

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertTrue(HostPlayServicesLocation.fenceIds().isEmpty());

        assertEquals("true", Profiles.remove(pipeline, "p-geo", 1).getString("Status"));
    }

    @Test
    public void leavingEveryFenceLocksAndReportsAndEnteringOneUnlocks() throws Exception {
        startAsDeviceOwner();
        assertEquals("true", install(policy(lockParams(true))).getString("Status"));

        // Leaving one fence of three keeps the device inside.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, outside(), "Lab1");
        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_device_lock", true));
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, outside(), "HQ1", "HQ2");

        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));
        assertLockScreenStarted();
        DeviceLockActivity lock = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        assertTrue(Screens.texts(lock).contains(app.getString(R.string.device_lock_geofence_message)));
        assertEquals(Arrays.asList(true), geofenceReports());

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, inside(), "HQ1");

        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_device_lock", true));
        assertTrue(lock.isFinishing());
        assertEquals(Arrays.asList(true, false), geofenceReports());
    }

    @Test
    public void aMatchingWifiExemptsTheDeviceAndWithoutAutoUnlockEnteringKeepsTheLock() throws Exception {
        startAsDeviceOwner();
        JSONObject params = lockParams(false).put("wifi_connection_enabled", true)
                .put("wifi_connection_list", new JSONArray()
                        .put(new JSONObject().put("SSID", "office").put("BSSID", "")));
        assertEquals("true", install(policy(params)).getString("Status"));

        // Connected to the listed network, leaving every fence locks nothing.
        connectWifi("office", 1);
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, outside(), "HQ1", "HQ2", "Lab1");
        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_device_lock", true));

        connectWifi("cafe", 2);
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, outside(), "HQ1");
        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, inside(), "HQ1");

        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));
        assertEquals(Arrays.asList(true, true), geofenceReports());
    }

    /** The device joins this Wi-Fi network. */
    private void connectWifi(String ssid, int networkId) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID("02:00:00:00:00:0" + networkId);
        shadowOf(wifi).setNetworkId(networkId);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    @Test
    public void aLocationFixOutsideEveryPointLocksAndOneInsideUnlocks() throws Exception {
        startAsDeviceOwner();
        assertEquals("true", install(policy(lockParams(true))).getString("Status"));

        fix(outside());

        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));
        assertLockScreenStarted();

        fix(inside());

        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_device_lock", true));
        assertEquals(Arrays.asList(true, false), geofenceReports());
    }

    /** In a work profile the app cannot switch location on: it locks through the notification. */
    @Test
    public void locationOffLocksTheWorkProfileAndLocationOnUnlocksIt() throws Exception {
        start(Pipeline.startAsProfileOwner());
        locationEnabled(false);

        assertEquals("true", install(policy(lockParams(true).put("location_accuracy", true))).getString("Status"));
        pipeline.drive();

        assertTrue(PrefsHelper.getBoolean(app, "location_accuracy_lock", false));
        assertTrue(notificationShown(R.string.notification_title_workprofile_location_mode));

        // Android tells the app that the location mode changed.
        locationEnabled(true);
        new LocationStateReceiver().onReceive(app, new Intent(LocationManager.MODE_CHANGED_ACTION));
        pipeline.drive();

        assertFalse(PrefsHelper.getBoolean(app, "location_accuracy_lock", true));
        assertFalse(notificationShown(R.string.notification_title_workprofile_location_mode));
        assertEquals(Arrays.asList(true, false), reports("LocationAccuracyPolicy", "location_accuracy_info"));
    }

    private boolean notificationShown(int titleRes) throws Exception {
        String title = app.getString(titleRes);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (android.app.Notification n : shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void disableGeoFenceDeviceLockUnlocksInsideAFenceAndRefusesOutside() throws Exception {
        startAsDeviceOwner();
        assertEquals("true", install(policy(lockParams(false))).getString("Status"));
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, outside(), "HQ1", "HQ2", "Lab1");
        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));

        JSONObject refused = pipeline.runCommand("DisableGeoFenceDeviceLock", "");
        assertEquals("false", refused.getString("Status"));
        assertTrue(PrefsHelper.getBoolean(app, "geo_fence_device_lock", false));

        HostPlayServicesLocation.setLastLocation(inside());
        JSONObject result = pipeline.runCommand("DisableGeoFenceDeviceLock", "");

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertFalse(PrefsHelper.getBoolean(app, "geo_fence_device_lock", true));
    }
}

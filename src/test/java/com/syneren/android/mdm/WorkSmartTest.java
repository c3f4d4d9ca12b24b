package com.syneren.android.mdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.HomeActivity;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.WorkSmartScheduleActivity;
import com.syneren.android.mdm.syneren.WorkSmartManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.config.LeaveRequest;
import app.config.ScheduleEntry;
import app.config.ScheduleRule;
import app.prefs.WorkSmartSchedules;
import app.prefs.WorkSmartUsageRequests;
import app.util.HomeModeManager;
import app.util.TimeFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WorkSmart work hours: the NotifyWorkSmartChanged fetch and the schedule screen, the monitor's
 * check in and out of the allowed hours, the usage request and its answer, and the server's 204.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSmartTest {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final String ALLOWED_APP = "com.example.allowed";

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton that caches what it read from storage.
        Field instance = WorkSmartManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomeModeManager.homeModePending = false;
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    @Test
    public void notifyWorkSmartChangedFetchesStoresAndShowsSchedules() throws Exception {
        long now = System.currentTimeMillis();
        pipeline.server().setWorkSmart(workSmart(true,
                entry(true, "Office day", now - HOUR, now + HOUR, "09:00", "18:00"),
                entry(false, "Holiday", now + 24 * HOUR, now + 25 * HOUR, "00:00", "24:00")));

        JSONObject result = pipeline.runCommand("NotifyWorkSmartChanged", "");
        pipeline.drive();

        assertEquals("true", result.getString("Status"));
        List<standin.ManagementServer.Request> fetches = pipeline.server().requests("/work_smarts");
        assertEquals(1, fetches.size());
        assertEquals("GET", fetches.get(0).method);
        assertEquals(Pipeline.SYNEREN_KEY, fetches.get(0).headers.get("SYNEREN_KEY"));
        assertEquals(Pipeline.DOMAIN, fetches.get(0).headers.get("DOMAIN"));

        assertTrue(WorkSmartManager.isWorkSmartActive(app));
        List<?> stored = WorkSmartSchedules.getSchedules(app);
        assertEquals(2, stored.size());
        assertEquals("Office day", ((ScheduleEntry) stored.get(0)).getReason());
        ScheduleRule rule = WorkSmartManager.getInstance().getSettings(app);
        assertEquals("Office hours", rule.getName());
        assertEquals(Arrays.asList(ALLOWED_APP), rule.getWhitelistEntries());
        // Enabling WorkSmart enforces the automatic time.
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        assertTrue(dpm.getAutoTimeEnabled(DeviceAdminEventReceiver.getComponentName(app)));
        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));

        Activity screen = Robolectric.buildActivity(WorkSmartScheduleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains(utc("yyyy/MM/dd", now) + " (" + utc("EEE", now) + ") "));
        assertTrue(texts.toString(), texts.contains("Office day"));
        assertTrue(texts.toString(), texts.contains("09:00 - 18:00\n"));
        assertTrue(texts.toString(), texts.contains("Holiday"));
        assertTrue(texts.toString(), texts.contains("No available time"));
    }

    @Test
    public void anUpdateThatArrivesAsTheScheduleScreenClosesIsDropped() throws Exception {
        ActivityController<WorkSmartScheduleActivity> screen =
                Robolectric.buildActivity(WorkSmartScheduleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The user leaves the screen as the update arrives: its receiver has handed the refresh to
        // a thread, and the screen closes before that thread's post to the UI runs.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screen.pause().stop().destroy();
            }
        }, new IntentFilter("com.syneren.android.mdm.UPDATE_INFO"), Context.RECEIVER_NOT_EXPORTED);

        app.sendBroadcast(new Intent("com.syneren.android.mdm.UPDATE_INFO").putExtra("UPDATE_WORKSMART_SETTINGS", true));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void monitorCheckAppliesAndUndoesWorkHours() throws Exception {
        long now = System.currentTimeMillis();
        WorkSmartManager manager = WorkSmartManager.getInstance();

        // Outside the allowed hours: HomeActivity becomes the home screen and shows the white list.
        store(workSmart(true, entry(false, "Closed", now - HOUR, now + HOUR, "00:00", "24:00")));
        manager.onCheck(app);

        assertFalse(manager.shouldRemindUser(app));
        assertTrue(HomeModeManager.isHomeModeSet(app));
        assertEquals(new ComponentName(app, HomeActivity.class), persistentHome());
        assertEquals(Arrays.asList(ALLOWED_APP, app.getPackageName()), HomeModeManager.getHomeAppList(app, true));

        // Inside them, with a restriction five minutes ahead: home mode is undone and the advance
        // notice names the time the restriction starts.
        long restrictionStart = now + 3 * MINUTE;
        store(workSmart(true,
                entry(true, "Office day", now - HOUR, restrictionStart - 1000, "08:00", "18:00"),
                entry(false, "Closed", restrictionStart, now + HOUR, "18:00", "24:00")));
        manager.onCheck(app);

        assertTrue(manager.shouldRemindUser(app));
        assertFalse(HomeModeManager.isHomeModeSet(app));
        assertNull(persistentHome());
        assertFalse(HomeModeManager.getHomeAppList(app, true).equals(Arrays.asList(ALLOWED_APP, app.getPackageName())));
        Notification advance = notification(12);
        assertNotNull(advance);
        assertEquals("App restriction starts at 18:00",
                advance.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification(13));
    }

    @Test
    public void usageRequestIsSentAndItsAnswerShown() throws Exception {
        long now = System.currentTimeMillis();
        store(workSmart(true, entry(false, "Closed", now - HOUR, now + HOUR, "00:00", "24:00")));
        WorkSmartManager.getInstance().onCheck(app);

        Activity information = Robolectric.buildActivity(InformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(information).contains("[Request usage]"));

        information.findViewById(R.id.button_usage_request).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pipeline.drive();

        List<standin.ManagementServer.Request> sent = pipeline.server().requests("/usage_requests");
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        assertEquals(Pipeline.SYNEREN_KEY, sent.get(0).headers.get("SYNEREN_KEY"));
        assertEquals("The usage request was sent.", ShadowToast.getTextOfLatestToast());

        long end = now + 30 * MINUTE;
        String commandId = pipeline.server().answerUsageRequest("approved", "Overtime",
                iso(now - MINUTE), iso(end));
        pipeline.push();
        JSONObject result = pipeline.awaitResult(commandId);

        assertEquals("true", result.getString("Status"));
        LeaveRequest stored = WorkSmartUsageRequests.getRequest(app);
        assertEquals(1, stored.getRequestId());
        assertEquals("approved", stored.getStatus());
        assertEquals(end / 1000 * 1000, stored.getEndTime());
        // The approved period lifts the home mode and is announced with its end.
        assertFalse(HomeModeManager.isHomeModeSet(app));
        Notification usage = notification(14);
        assertNotNull(usage);
        assertEquals("Apps can be used until " + TimeFormats.formatClock(end) + ".",
                usage.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> texts = awaitTexts(information, "Apps can be used now.");
        assertFalse(texts.toString(), texts.contains("[Request usage]"));
    }

    @Test
    public void serverAnswering204ClearsWorkSmart() throws Exception {
        long now = System.currentTimeMillis();
        store(workSmart(true, entry(false, "Closed", now - HOUR, now + HOUR, "00:00", "24:00")));
        LeaveRequest request = new LeaveRequest();
        request.setStatus("approved");
        WorkSmartUsageRequests.saveRequest(app, request);
        pipeline.server().setWorkSmart(null);

        JSONObject result = pipeline.runCommand("NotifyWorkSmartChanged", "");
        pipeline.drive();

        assertEquals("true", result.getString("Status"));
        assertFalse(WorkSmartManager.isWorkSmartActive(app));
        assertNull(WorkSmartManager.getInstance().getSettings(app));
        assertTrue(WorkSmartSchedules.getSchedules(app).isEmpty());
        assertNull(WorkSmartUsageRequests.getRequest(app));
        assertFalse(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));
        assertTrue(WorkSmartManager.getInstance().shouldRemindUser(app));
    }

    @Test
    public void refusedUsageRequestAndUnreadableAnswerAreReported() throws Exception {
        long now = System.currentTimeMillis();
        store(workSmart(true, entry(false, "Closed", now - HOUR, now + HOUR, "00:00", "24:00")));

        pipeline.server().answerNext("/usage_requests", 500, "{\"message\":\"refused\"}");
        app.startService(WorkSmartManager.getInstance().buildUsageIntent(app));
        pipeline.drive();
        assertEquals("The usage request could not be sent.", ShadowToast.getTextOfLatestToast());

        JSONObject result = pipeline.runCommand("NotifyWorkSmartUsageRequestStatus", "");
        assertEquals("false", result.getString("Status"));
        assertEquals("json parse error", result.getString("Error"));
        assertNull(WorkSmartUsageRequests.getRequest(app));
    }

    // ---- helpers ----

    /** Stores the settings the way the work-smart service does: the server answers the fetch. */
    private void store(String json) {
        pipeline.server().setWorkSmart(json);
        assertTrue(WorkSmartManager.getInstance().fetchWorkSmart(app));
    }

    private static String workSmart(boolean allowUsageRequest, JSONObject... entries) throws Exception {
        return new JSONObject()
                .put("name", "Office hours")
                .put("description", "")
                .put("timezone_name", "UTC")
                .put("timezone_offset", "+00:00")
                .put("schedules", new JSONArray(Arrays.asList(entries)))
                .put("whitelist", new JSONArray().put(ALLOWED_APP))
                .put("allow_usage_request", allowUsageRequest)
                .put("personal_lock_during_work", false)
                .toString();
    }

    private static JSONObject entry(boolean workable, String reason, long start, long end,
            String shortStart, String shortEnd) throws Exception {
        return new JSONObject()
                .put("workable", workable)
                .put("schedule_type", "daily")
                .put("reason", reason)
                .put("date", utc("yyyy-MM-dd", (start + end) / 2))
                .put("weekday", Integer.parseInt(utc("u", (start + end) / 2)) % 7)
                .put("shorten_start_at", shortStart)
                .put("shorten_end_at", shortEnd)
                .put("start_at", iso(start))
                .put("end_at", iso(end));
    }

    private static String iso(long time) {
        return utc("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
    }

    private static String utc(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private ComponentName persistentHome() {
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        shadowOf(app.getPackageManager()).getPersistentPreferredActivities(filters, activities, app.getPackageName());
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                return activities.get(i);
            }
        }
        return null;
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The screen redraws on a broadcast through a worker thread: waits for the text. */
    private static List<String> awaitTexts(Activity activity, String expected) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        List<String> texts = Screens.texts(activity);
        while (!texts.contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts = Screens.texts(activity);
        }
        assertTrue(texts.toString(), texts.contains(expected));
        return texts;
    }
}

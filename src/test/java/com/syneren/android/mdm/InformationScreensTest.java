package com.syneren.android.mdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.NotifyMessageActivity;
import com.syneren.android.mdm.activity.NotifyMessageDetailActivity;
import com.syneren.android.mdm.activity.WorkSmartScheduleActivity;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.service.SynerenWorkSmartService;
import com.syneren.android.mdm.syneren.TaskState;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.config.ProfileData;
import app.devicemanagement.InformationTabsFragment;
import app.prefs.CertificateDao;
import app.prefs.CommandLog;
import app.prefs.NotifyMessages;
import app.prefs.WifiConfigs;
import app.prefs.SharedPreferences2;
import app.util.AppUtil;
import app.util.PrefsHelper;
import policy.CommandPolling;
import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The information screens after setup: the home tab, the settings tab and the screens its rows
 * and buttons open, each with data stored by the app's own stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InformationScreensTest {

    private Context context;
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ManagementServer.start();
        PrefsHelper.putString(context, "server", server.baseUrl());
        SharedPreferences2.putPreference(context, "setup_complete", true);
        // A fresh process reads the profile state from the (empty) store.
        ProfileStateTracker.refreshState(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static Activity launchInformation() {
        Activity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity that from started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        return activity;
    }

    /** The settings tab, reached through the home tab's "all info" button. */
    static ListView settingsList(Activity information) {
        information.findViewById(R.id.button_all_info).performClick();
        idle();
        return information.findViewById(R.id.list_view_information_setting);
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return out;
    }

    /** Opens the settings-tab row with this label and returns the screen it starts. */
    static Activity openSetting(String label) throws Exception {
        Activity information = launchInformation();
        ListView list = settingsList(information);
        int position = rows(list).indexOf(label);
        assertTrue(label + " not in " + rows(list), position >= 0);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(information.isFinishing());
        return next(information);
    }

    /** The visible view showing exactly this text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown in " + Screens.texts(activity), view);
        view.performClick();
        idle();
    }

    static void makeDeviceOwner() {
        Context context = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    private static String utcDate(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String localTime(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Today's working hours as the server hands them out, fetched by WorkSmartManager. The slot's
     * own times lie in the past, so apps are locked now.
     */
    private void fetchWorkHours(boolean usageRequestAllowed) throws Exception {
        makeDeviceOwner();
        JSONObject slot = new JSONObject()
                .put("workable", true).put("schedule_type", "work").put("reason", "")
                .put("date", utcDate("yyyy-MM-dd", System.currentTimeMillis())).put("weekday", 1)
                .put("shorten_start_at", "09:00").put("shorten_end_at", "18:00")
                .put("start_at", "2020-01-01T09:00:00Z").put("end_at", "2020-01-01T18:00:00Z");
        server.setWorkSmart(new JSONObject().put("name", "office").put("schedules", new JSONArray().put(slot))
                .put("allow_usage_request", usageRequestAllowed).toString());
        assertTrue(WorkSmartManager.getInstance().fetchWorkSmart(context));
    }

    // ---- home tab ----

    @Test
    public void homeTabShowsDeviceCardWorkHoursAndTheFiveNewestMessages() throws Exception {
        SharedPreferences2.putPreference(context, "domain", "example-domain");
        SharedPreferences2.putPreference(context, "syneren_account", "user@example.com");
        long base = System.currentTimeMillis() - 600_000L;
        for (int i = 1; i <= 6; i++) {
            NotifyMessages.insertMessage(context, "message " + i, base + i * 1000L, i == 6);
        }
        // Apps are locked now and a usage request may be sent.
        fetchWorkHours(true);

        Activity home = launchInformation();
        List<String> texts = Screens.texts(home);

        assertTrue(texts.toString(), texts.contains("example-domain"));
        assertTrue(texts.contains("user@example.com"));
        assertTrue(texts.contains("robolectric"));
        assertTrue(texts.contains("09:00 - 18:00\n"));
        assertTrue(texts.contains(context.getString(R.string.information_home_worksmartcard_locked_message)));
        ViewGroup messages = home.findViewById(R.id.messagecard_list);
        assertEquals(5, messages.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = messages.getChildAt(i);
            assertEquals("message " + (6 - i),
                    ((TextView) row.findViewById(R.id.information_message_message)).getText().toString());
            assertEquals(localTime(base + (6 - i) * 1000L),
                    ((TextView) row.findViewById(R.id.information_message_time)).getText().toString());
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE,
                    row.findViewById(R.id.information_message_new).getVisibility());
        }
        assertFalse(texts.contains("message 1"));

        // The usage request asks first, then starts the WorkSmart service's usage call.
        home.findViewById(R.id.button_usage_request).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !"com.syneren.android.mdm.CALL_USAGE_REQUESTS_API".equals(service.getAction())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(SynerenWorkSmartService.class.getName(), service.getComponent().getClassName());

        // "Show all" of the work card opens the schedule.
        home.findViewById(R.id.button_all_schedule).performClick();
        assertEquals(WorkSmartScheduleActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void workCardHidesTheUsageRequestWhenTheServerDisallowsIt() throws Exception {
        fetchWorkHours(false);

        Activity home = launchInformation();

        assertEquals(View.VISIBLE, home.findViewById(R.id.worksmartcard_status_locked).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.button_usage_request_layout).getVisibility());
        assertTrue(Screens.texts(home).contains(
                context.getString(R.string.information_home_worksmartcard_locked_restrict_message)));
    }

    @Test
    public void homeTabWithoutDataShowsTheEmptyMessageRowAndNoWorkCard() throws Exception {
        Activity home = launchInformation();

        assertEquals(View.GONE, home.findViewById(R.id.worksmartcard).getVisibility());
        ViewGroup messages = home.findViewById(R.id.messagecard_list);
        assertEquals(1, messages.getChildCount());
        assertTrue(Screens.texts(home).contains(context.getString(R.string.information_home_message_empty)));
        assertEquals("-", ((TextView) home.findViewById(R.id.infocard_domain)).getText().toString());
        assertEquals("-", ((TextView) home.findViewById(R.id.infocard_syneren_account)).getText().toString());

        // "Show all" of the messages opens the message list; "all info" turns to the settings tab.
        home.findViewById(R.id.button_all_info).performClick();
        idle();
        assertEquals(1, ((InformationTabsFragment) ((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.information_root)).getCurrentTab());
        home.findViewById(R.id.button_all_message).performClick();
        Activity list = next(home);
        assertTrue(list instanceof NotifyMessageActivity);
    }

    // ---- messages ----

    @Test
    public void messageListOpensTheDetailWhichMarksTheMessageRead() throws Exception {
        long time = System.currentTimeMillis() - 60_000L;
        NotifyMessages.insertMessage(context, "older message", time - 1000L, true);
        NotifyMessages.insertMessage(context, "server notice", time, false);

        Activity home = launchInformation();
        home.findViewById(R.id.button_all_message).performClick();
        Activity list = next(home);
        ListView listView = list.findViewById(R.id.list_view_notify_message);
        idleUntil(() -> listView.getChildCount() == 2);
        View first = listView.getChildAt(0);
        assertEquals("server notice", ((TextView) first.findViewById(R.id.NotifyMessageItem_Message)).getText().toString());
        assertEquals(localTime(time), ((TextView) first.findViewById(R.id.NotifyMessageItem_Time)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.NotifyMessageItem_New).getVisibility());
        assertEquals(View.INVISIBLE, listView.getChildAt(1).findViewById(R.id.NotifyMessageItem_New).getVisibility());

        listView.performItemClick(first, 0, listView.getItemIdAtPosition(0));
        Activity detail = next(list);
        assertTrue(detail instanceof NotifyMessageDetailActivity);
        TextView message = detail.findViewById(R.id.notifymessage_msg_detail);
        idleUntil(() -> message.getText().length() > 0);

        assertEquals(localTime(time) + "\n\nserver notice", message.getText().toString());
        long id = ((TaskState) NotifyMessages.getMessages(context, true, 1).get(0)).getId();
        assertTrue(NotifyMessages.getMessage(context, id).isDone());
    }

    /**
     * NotifyMessage through the pipeline: the open home card redraws, the list shows both messages,
     * and the message notification, posted again for the second, opens its text and marks it read.
     */
    @Test
    public void notifyMessageCommandsReachTheScreensAndTheNotificationOpensTheMessage() throws Exception {
        Pipeline pipeline = Pipeline.start();
        Activity home = launchInformation();
        assertEquals("true", pipeline.runCommand("NotifyMessage", "{\"message\":\"first notice\"}").getString("Status"));
        assertEquals("true", pipeline.runCommand("NotifyMessage", "{\"message\":\"second notice\"}").getString("Status"));
        JSONObject empty = pipeline.runCommand("NotifyMessage", "{\"message\":\"\"}");
        assertEquals("false", empty.getString("Status"));
        assertEquals("parameter is empty", empty.getString("Error"));
        pipeline.stop();

        ViewGroup card = home.findViewById(R.id.messagecard_list);
        idleUntil(() -> card.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "second notice" : "first notice",
                    ((TextView) card.getChildAt(i).findViewById(R.id.information_message_message)).getText().toString());
            assertEquals(View.VISIBLE, card.getChildAt(i).findViewById(R.id.information_message_new).getVisibility());
        }
        home.findViewById(R.id.button_all_message).performClick();
        Activity list = next(home);
        ListView listView = list.findViewById(R.id.list_view_notify_message);
        idleUntil(() -> listView.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "second notice" : "first notice",
                    ((TextView) listView.getChildAt(i).findViewById(R.id.NotifyMessageItem_Message)).getText().toString());
            assertEquals(View.VISIBLE, listView.getChildAt(i).findViewById(R.id.NotifyMessageItem_New).getVisibility());
        }

        Notification notification = null;
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (context.getString(R.string.notify_receive_message).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                notification = n;
            }
        }
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(InformationActivity.class, open).setup();
        idle();
        assertEquals("second notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        long id = open.getLongExtra("notifyMessageId", -1);
        idleUntil(() -> NotifyMessages.getMessage(context, id).isDone());
        assertEquals("second notice", NotifyMessages.getMessage(context, id).getName());
    }

    // ---- settings tab ----

    @Test
    public void settingsTabRowsFollowTheStoredState() throws Exception {
        List<String> rows = rows(settingsList(launchInformation()));
        assertEquals(Arrays.asList(
                context.getString(R.string.information_setting_list_device_info),
                context.getString(R.string.information_setting_list_app_info),
                context.getString(R.string.information_setting_list_device_management),
                context.getString(R.string.information_setting_list_device_cert),
                context.getString(R.string.information_setting_list_service_settings),
                context.getString(R.string.user_note_title),
                context.getString(R.string.diagnostics_setting),
                context.getString(R.string.information_setting_list_command_log)), rows);

        // Geofencing on and a stored vendor key add their rows.
        PrefsHelper.putBoolean(context, "geo_fence_enabled", true);
        PrefsHelper.putString(context, "vendor_key", "vendor-key");
        rows = rows(settingsList(launchInformation()));
        assertTrue(rows.contains(context.getString(R.string.information_setting_list_geo_fence_settings)));
        assertTrue(rows.contains(context.getString(R.string.information_setting_list_mms_setting)));

        // With a device-setting profile and no managed one, the legacy limit summary takes the
        // policy row's place.
        saveProfile("device-setting-uuid", "Device settings", ProfileTable.ProfileType.DEVICE_SETTING);
        ProfileStateTracker.refreshState(context);
        rows = rows(settingsList(launchInformation()));
        assertTrue(rows.contains(context.getString(R.string.information_setting_list_device_limit)));
        assertFalse(rows.contains(context.getString(R.string.information_setting_list_device_management)));

        // The profile's display restriction hides the policy row.
        PrefsHelper.putBoolean(context, "display_device_profile_restrict", true);
        rows = rows(settingsList(launchInformation()));
        assertFalse(rows.contains(context.getString(R.string.information_setting_list_device_management)));
        assertFalse(rows.contains(context.getString(R.string.information_setting_list_device_limit)));

    }

    static void saveProfile(String uuid, String name, ProfileTable.ProfileType type) {
        ProfileData profile = new ProfileData();
        profile.setUuid(uuid);
        profile.setName(name);
        profile.setVersion(1);
        profile.setPlainContents("[]");
        ProfileTable.saveProfile(RuntimeEnvironment.getApplication(), profile, type);
    }

    // ---- certificates, command log, service settings ----

    @Test
    public void certificatesListEveryStoredCertificate() throws Exception {
        CertificateDao.insertCertificate(context, "profile-1", "ZGF0YQ==", 0, "Company Root CA",
                "2030/01/31", "", "CN=Company Root CA", "");
        CertificateDao.insertCertificate(context, "profile-2", "ZGF0YQ==", 1, "Wi-Fi client",
                "2029/06/30", "secret", "CN=Company Root CA", "true");

        Activity certs = openSetting(context.getString(R.string.information_setting_list_device_cert));
        List<String> texts = Screens.texts(certs);

        assertFalse(texts.contains(context.getString(R.string.policy_label_device_cert_empty)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Company Root CA", "2030/01/31", "Wi-Fi client", "2029/06/30")));
        assertFalse(texts.contains("secret"));
    }

    @Test
    public void commandLogListsEntriesAndHidesRestrictedOnesWhenTheProfileSaysSo() throws Exception {
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.WIFI_SETTINGS, true);
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.MMS_LOG, false);
        String wifi = context.getString(R.string.Profile_WifiSettings);
        String mmsLog = context.getString(R.string.Profile_MmsLog);

        Activity log = openSetting(context.getString(R.string.information_setting_list_command_log));
        ListView list = log.findViewById(R.id.logs);
        idleUntil(() -> list.getChildCount() == 2);
        List<String> texts = Screens.texts(log);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(wifi, mmsLog,
                context.getString(R.string.CommandLog_Status_Succes), context.getString(R.string.CommandLog_Status_Failed))));

        // RestrictDisplayCommandLog stores the display restriction; restricted entries then go.
        PrefsHelper.putBoolean(context, "display_command_log", true);
        Activity restricted = openSetting(context.getString(R.string.information_setting_list_command_log));
        ListView shown = restricted.findViewById(R.id.logs);
        idleUntil(() -> shown.getChildCount() == 1);
        assertTrue(Screens.texts(restricted).contains(wifi));
        assertFalse(Screens.texts(restricted).contains(mmsLog));
    }

    @Test
    public void serviceSettingsListTheWifiNetworksOfEachServiceProfile() throws Exception {
        saveProfile("service-uuid", "Office services", ProfileTable.ProfileType.SERVICE_SETTINGS);
        WifiConfigs.insertWifiConfig(context, "service-uuid", "office-ssid");
        WifiConfigs.insertWifiConfig(context, "service-uuid", "guest-ssid");

        Activity services = openSetting(context.getString(R.string.information_setting_list_service_settings));
        ListView list = services.findViewById(R.id.list_view_wifi_data);

        assertEquals(2, list.getChildCount());
        List<String> texts = Screens.texts(services);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Office services", "office-ssid", "guest-ssid")));
        assertFalse(texts.contains(context.getString(R.string.service_settings_empty)));
    }

    @Test
    public void screensWithoutDataShowTheirEmptyState() throws Exception {
        Activity certs = openSetting(context.getString(R.string.information_setting_list_device_cert));
        assertTrue(Screens.texts(certs).contains(context.getString(R.string.policy_label_device_cert_empty)));
        assertEquals(View.GONE, certs.findViewById(R.id.device_cert_main).getVisibility());

        Activity services = openSetting(context.getString(R.string.information_setting_list_service_settings));
        assertTrue(Screens.texts(services).contains(context.getString(R.string.service_settings_empty)));
        assertEquals(View.GONE, services.findViewById(R.id.list_view_wifi_data).getVisibility());

        Activity log = openSetting(context.getString(R.string.information_setting_list_command_log));
        ListView logs = log.findViewById(R.id.logs);
        idleUntil(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(0, logs.getCount());

        Activity note = openSetting(context.getString(R.string.user_note_title));
        assertTrue(Screens.texts(note).contains(context.getString(R.string.user_note_empty)));

        Activity home = launchInformation();
        home.findViewById(R.id.button_all_message).performClick();
        Activity messages = next(home);
        idleUntil(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(0, ((ListView) messages.findViewById(R.id.list_view_notify_message)).getCount());
    }

    // ---- device and app information ----

    @Test
    public void deviceAndAppInformation() throws Exception {
        Activity device = openSetting(context.getString(R.string.information_setting_list_device_info));
        List<String> texts = Screens.texts(device);
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.DeviceInfo_Item_Model_Name)));
        assertTrue(texts.contains(context.getString(R.string.DeviceInfo_Item_Mac)));
        assertTrue(texts.contains(android.os.Build.MODEL));

        SharedPreferences2.putPreference(context, "domain", "example-domain");
        long polled = System.currentTimeMillis() - 5_000L;
        CommandPolling.setCommandCheckLastTime(context, polled);
        Activity appInfo = openSetting(context.getString(R.string.information_setting_list_app_info));
        texts = Screens.texts(appInfo);
        assertTrue(texts.toString(), texts.contains("example-domain"));
        assertTrue(texts.contains(AppUtil.getVersionName(context)));
        assertTrue(texts.contains(localTime(polled)));
    }

    // ---- diagnostics ----

    @Test
    public void diagnosticsCheckboxShowsAndStoresTheSetting() throws Exception {
        Activity diagnostics = openSetting(context.getString(R.string.diagnostics_setting));
        CheckBox box = diagnostics.findViewById(R.id.checkbox_diagnostics_enable);
        assertFalse(box.isChecked());

        box.performClick();
        assertTrue(PrefsHelper.getBoolean(context, "diagnostics_enabled", false));

        Activity again = openSetting(context.getString(R.string.diagnostics_setting));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_diagnostics_enable)).isChecked());
    }

    // ---- user note ----

    @Test
    public void userNoteIsEditedSavedAndSentToTheServer() throws Exception {
        SharedPreferences2.putPreference(context, "domain", "example-domain");
        Activity note = openSetting(context.getString(R.string.user_note_title));
        assertTrue(Screens.texts(note).contains(context.getString(R.string.user_note_empty)));

        clickText(note, context.getString(R.string.user_note_menu_edit));
        EditText editor = note.findViewById(R.id.edittext_user_note);
        editor.setText("Desk 4, second floor");
        clickText(note, context.getString(R.string.user_note_menu_save));

        idleUntil(() -> server.requests("/user_note").size() == 1);
        ManagementServer.Request sent = server.requests("/user_note").get(0);
        JSONObject info = sent.json().getJSONObject("info");
        assertEquals("Desk 4, second floor", info.getString("content"));
        assertFalse(info.getString("updated_time").isEmpty());
        assertEquals("example-domain", sent.headers.get("DOMAIN"));
        assertTrue(Screens.texts(note).toString(), Screens.texts(note).contains("Desk 4, second floor"));

        // A note the server refuses stays saved on the device.
        server.answerNext("/user_note", 500, "{\"message\":\"refused\"}");
        clickText(note, context.getString(R.string.user_note_menu_edit));
        assertEquals("Desk 4, second floor", ((EditText) note.findViewById(R.id.edittext_user_note)).getText().toString());
        ((EditText) note.findViewById(R.id.edittext_user_note)).setText("Desk 5");
        clickText(note, context.getString(R.string.user_note_menu_save));
        idleUntil(() -> server.requests("/user_note").size() == 2);
        assertEquals("Desk 5", server.requests("/user_note").get(1).json().getJSONObject("info").getString("content"));

        Activity again = openSetting(context.getString(R.string.user_note_title));
        assertTrue(Screens.texts(again).contains("Desk 5"));
    }
}

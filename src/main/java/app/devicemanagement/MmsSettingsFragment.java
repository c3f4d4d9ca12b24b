/*
 * Shows a read-only summary of an MmsStatus: version, signature version, last update time,
 * realtime scan, scheduled scan and update schedule. The summary is redrawn whenever an update
 * broadcast arrives. onResume registers the receiver for the UPDATE_INFO action and draws once,
 * and onPause unregisters it, so updates are received only while the fragment is resumed. Every
 * redraw goes through refreshStatusViews, which checks for a stored vendor key, reads a status
 * snapshot from MmsManager and writes each field into the TextViews found through rootView.
 */
package app.devicemanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.syneren.MmsManager;

import app.config.MmsSettings;
import app.mms.MmsSchedule;
import app.mms.MmsStatus;
import app.util.DateTimes;
import app.util.Logger;

import java.util.Calendar;

public class MmsSettingsFragment extends PolicyFragment
{
    /**
     * Receiver for UPDATE_INFO. It starts a thread that posts straight back to the UI thread, so
     * the view refresh always runs on the UI thread. Only intents carrying the
     * MmsInfoUpdateNotifications extra trigger a refresh; other UPDATE_INFO intents are only
     * logged.
     */
    private BroadcastReceiver mmsUpdateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // 受信待ち受け用スレッドを作成し、受信処理を行う。
            new Thread()
            {
                @Override
                public void run()
                {
                    // UIスレッドへの処理
                    getActivity().runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Logger.debug("-----> Receiving Updates...");
                            if (intent.hasExtra("MmsInfoUpdateNotifications"))
                            {
                                refreshStatusViews();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Interval code 0 gives the daily label and 1 the weekly label. Any other value gives an empty
     * string, so the schedule text then starts with a space.
     */
    private String getIntervalText(int i)
    {
        switch (i)
        {
            case 0:
                return getString(R.string.mms_interval_daily);
            case 1:
                return getString(R.string.mms_interval_weekly);
            default:
                return "";
        }
    }

    /**
     * Daily (0) gives just the start time. Weekly (1) gives the weekday name, a space, then the
     * start time, e.g. weekday 1 with start time T gives the Monday label followed by " T". Other
     * intervals give an empty string.
     */
    private String getScheduleText(MmsSchedule schedule)
    {
        switch (schedule.getInterval())
        {
            case 0:
                return schedule.getStartTime();
            case 1:
                return getWeekdayName(schedule.getWeekday()) + " " + schedule.getStartTime();
            default:
                return "";
        }
    }

    /**
     * The weekday is zero-based with 0 as Sunday. Adding 1 maps it onto java.util.Calendar
     * constants, which run from SUNDAY (1) to SATURDAY (7), e.g. 6 becomes 7, SATURDAY. Values
     * outside 0 to 6 give an empty string.
     */
    private String getWeekdayName(int i)
    {
        switch (i + 1)
        {
            case Calendar.SUNDAY:
                return getString(R.string.sunday);
            case Calendar.MONDAY:
                return getString(R.string.monday);
            case Calendar.TUESDAY:
                return getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return getString(R.string.thursday);
            case Calendar.FRIDAY:
                return getString(R.string.friday);
            case Calendar.SATURDAY:
                return getString(R.string.saturday);
            default:
                return "";
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // レシーバーの登録解除
        try
        {
            // Pairs with the registration in onResume. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, which is caught and logged here.
            if (mmsUpdateReceiver != null)
            {
                getActivity().unregisterReceiver(mmsUpdateReceiver);
            }
        }
        catch (Exception e)
        {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 受信するメッセージのフィルター作成
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // レシーバーの登録
        getActivity().registerReceiver(mmsUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);


        // runOnUiThread executes at once when already on the UI thread, as in onResume, so the
        // current status is drawn without waiting for a broadcast.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // 表示の更新
                refreshStatusViews();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView must be set before any refresh, since refreshStatusViews finds every TextView
        // through it.
        rootView = inflater.inflate(R.layout.fragment_mms_setting, container, false);
        setupViews();

        return rootView;
    }

    private String getValidityText(boolean k)
    {
        return getString(k ? R.string.mms_settings_valid : R.string.mms_settings_invalid);
    }

    private void setupViews()
    {
    }

    /**
     * Reads a fresh MmsStatus on each call; nothing is cached between calls.
     */
    private void refreshStatusViews()
    {
        String key = MmsSettings.loadVendorKey(getActivity().getApplicationContext());
        // A null or empty key opens InformationActivity and finishes the host activity. Execution
        // then continues into the status lookups below.
        if (TextUtils.isEmpty(key))
        {
            Intent intent = InformationActivity.createIntentWithState();
            startActivity(intent);
            getActivity().finish();
        }
        MmsStatus status = MmsManager.getInstance(getActivity()).getStatus();
        ((TextView) rootView.findViewById(R.id.text_view_mms_version)).setText(status.getVersion());
        ((TextView) rootView.findViewById(R.id.text_view_mms_signature_version))
                .setText(status.getSignatureVersion());
        // A null result from reformatDateTime is shown as " -".
        String lastUpdateTime = DateTimes.reformatDateTime(status.getLastUpdateTime());
        ((TextView) rootView.findViewById(R.id.text_view_mms_last_update_time))
                .setText(lastUpdateTime == null ? " -" : lastUpdateTime);
        ((TextView) rootView.findViewById(R.id.text_view_mms_realtime_scan_settings))
                .setText(getValidityText(status.isRealtimeScanEnabled()));
        // スケジュールスキャン
        String mms_schedule = "";
        // Enabled gives the interval label, a space, and the schedule text, e.g. weekly on weekday
        // 0 at T gives the weekly label, the Sunday label and T separated by spaces. Disabled
        // shows the invalid label.
        if (status.isScheduleScanEnabled())
        {
            MmsSchedule schedule = status.getScanSchedule();
            mms_schedule = getIntervalText(schedule.getInterval()) + " " + getScheduleText(schedule);
        }
        else
        {
            mms_schedule = getValidityText(false);
        }
        ((TextView) rootView.findViewById(R.id.text_view_mms_schedule_scan_settings))
                .setText(mms_schedule);
        // シグネチャアップデート
        String mms_update = "";
        // Same format as the scan schedule, built from the update schedule.
        if (status.isUpdateEnabled())
        {
            MmsSchedule schedule = status.getUpdateSchedule();
            mms_update = getIntervalText(schedule.getInterval()) + " " + getScheduleText(schedule);
        }
        else
        {
            mms_update = getValidityText(false);
        }
        ((TextView) rootView.findViewById(R.id.text_view_mms_update_settings))
                .setText(mms_update);
    }
}

/*
 * Shows the WorkSmart schedule entries for the coming week, one list row per date. refreshSchedule
 * keeps the entries whose date string falls between today and seven days later in UTC, groups them
 * by date and sorts the dates. It then builds a map for each row, with the display date and
 * weekday name, the reason and the combined availability text, and ScheduleAdapter binds each map
 * to a row view. The refresh runs on every onResume and whenever an update-info broadcast carries
 * "UPDATE_WORKSMART_SETTINGS", and each time it creates a new adapter. The receiver is registered
 * in onResume and unregistered in onPause.
 */
package app.devicemanagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ScheduleEntry;
import app.util.Logger;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.WorkSmartManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class WorkSmartScheduleFragment extends PolicyFragment {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Views can only be updated from the UI thread, so post a Runnable
            final Activity activity = getActivity();
            new Thread() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The posted Runnable may run after the fragment is detached. It skips
                            // the refresh then, because getString() and rootView need an attached
                            // fragment.
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");

                            // Update Worksmart schedule
                            if (intent.hasExtra("UPDATE_WORKSMART_SETTINGS")){
                                refreshSchedule();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    private void refreshSchedule() {
        // Both formats and the calendar use UTC, so today, the end date and the displayed dates
        // follow the UTC calendar. Near midnight this can differ from the local date.
        TimeZone tz  = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormatOriginal = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        dateFormatOriginal.setTimeZone(tz);
        SimpleDateFormat dateFormatDisplay = new SimpleDateFormat(getString(R.string.worksmart_schedule_date_format), Locale.ROOT);
        dateFormatDisplay.setTimeZone(tz);
        Date today = new Date();
        Calendar cal = Calendar.getInstance(tz, Locale.ROOT);
        cal.setTime(today);
        // The window includes both ends. With today as day D, entries dated D through D+7 are
        // kept, which is eight calendar days.
        cal.add(Calendar.DAY_OF_MONTH, 7);
        String strToday = dateFormatOriginal.format(today);
        String strLastDay = dateFormatOriginal.format(cal.getTime());

        Map<String, List<ScheduleEntry>> data = new HashMap<>();
        List<ScheduleEntry> entries = WorkSmartManager.getInstance().getSchedules(getActivity());
        for (int i = 0; i < entries.size(); i++) {
            ScheduleEntry entry = entries.get(i);
            // Comparing the strings works only because zero-padded yyyy-MM-dd text sorts the same
            // as the dates do (month 09 sorts before 10). This requires entry.getDate() to use
            // exactly that format.
            if (entry.getDate().compareTo(strToday) >= 0 && entry.getDate().compareTo(strLastDay) <= 0) {
                List<ScheduleEntry> dayData = data.get(entry.getDate());
                // The list for a date is created on that date's first matching entry. Later
                // entries for the same date are appended to it.
                if (dayData == null) {
                    dayData = new ArrayList<>();
                }
                dayData.add(entry);
                data.put(entry.getDate(), dayData);
            }
        }
        // HashMap keys have no order, so the TreeSet puts the rows in ascending date order.
        Set<String> dates = new TreeSet<>(data.keySet());
        ArrayList<Map<String, String>> tempData = new ArrayList<Map<String, String>>();

        for (String key : dates) {
            List<ScheduleEntry> itemList = data.get(key);
            // The reason and weekday name come from the first entry of the day only. The
            // availability text combines every entry for that date.
            ScheduleEntry item = itemList.get(0); // Get data from first entry
            Map<String, String> map = new HashMap<>();
            try {
                map.put("data", dateFormatDisplay.format(dateFormatOriginal.parse(key)) + " (" + item.shortWeekdayName() + ") ");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            map.put("reason", item.getReason());
            map.put("time", ScheduleEntry.formatAvailability(itemList));
            map.put("weekday", String.valueOf(item.getWeekday()));
            tempData.add(map);
        }

        // A new adapter is attached on every refresh instead of updating the old one. setItems
        // runs before setAdapter, so items is never null when the list asks for the count.
        ScheduleAdapter adapter = new ScheduleAdapter(getActivity());
        adapter.setItems(tempData);

        ListView listView = (ListView) rootView.findViewById(R.id.list_view_worksmart_schedule);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register a broadcast receiver so that the schedule is refreshed
        // when updated information is broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. The registration
        // is paired with the unregistration in onPause.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // onResume runs on the UI thread, so the Runnable executes immediately and the list is
        // filled before onResume returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSchedule();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_work_smart_schedule, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds each row map to the date, reason and time views. getCount and getItem dereference
     * items, so setItems must be called before the adapter is attached.
     */
    private class ScheduleAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater = null;
        ArrayList items;

        /**
         * Constructor
         *
         * @param context : CallingContext
         */
        private ScheduleAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Set Data
         *
         * @param items : data
         */
        private void setItems(ArrayList items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                // Inflating against the parent without attaching it applies the row's layout
                // parameters, and the ListView adds the view itself.
                view = inflater.inflate(R.layout.view_worksmart_schedule_item, parent, false);
            }
            Map<String, String> item = (Map<String, String>) items.get(position);
            final TextView data = (TextView) view.findViewById(R.id.worksmart_data);
            data.setText(item.get("data"));
            final TextView reason = (TextView) view.findViewById(R.id.worksmart_reason);
            reason.setText(item.get("reason"));
            final TextView time = (TextView) view.findViewById(R.id.worksmart_time);
            time.setText(item.get("time"));
            String worksmart_reason = item.get("reason");
            TextView text_reason = (TextView) view.findViewById(R.id.worksmart_reason);
            // Recycled rows keep their previous visibility, so both branches must set it. An empty
            // or null reason hides the reason line.
            if (TextUtils.isEmpty(worksmart_reason)){
                text_reason.setVisibility(View.GONE);
            } else {
                text_reason.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}

/*
 * Lists the service settings profiles: each profile stored in ProfileTable under SERVICE_SETTINGS
 * becomes one row per WifiConfigs pair in a two-line list. When there are no profiles, an empty
 * view is shown instead. The list refreshes on every onResume and, while resumed, whenever an
 * UPDATE_INFO broadcast arrives carrying the UPDATE_SERVICE_SETTINGS extra. The receiver is
 * registered in onResume and unregistered in onPause. onCreateView must set rootView first,
 * because both refresh paths read it.
 */
package app.devicemanagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.config.ProfileData;
import app.config.StringPair;
import app.prefs.WifiConfigs;
import app.util.Logger;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.model.ProfileTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSettingsFragment extends PolicyFragment {
    /**
     * The receiver starts a thread whose only work is to post back to the UI thread. isAdded skips
     * the refresh once the fragment is detached, but the activity is captured when the broadcast
     * is received.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final Activity activity = getActivity();
            new Thread() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");
                            if (intent.hasExtra("UPDATE_SERVICE_SETTINGS")) {
                                refreshServiceSettings();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    private void refreshServiceSettings() {

        List<ProfileData> profileDataList = ProfileTable.getProfilesByType(getActivity(), ProfileTable.ProfileType.SERVICE_SETTINGS.getStoreValue());
        // With no profiles, the title and list are hidden and the empty view shown. The list's old
        // adapter is left in place.
        if (profileDataList.size() == 0) {
            rootView.findViewById(R.id.service_settings_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.text_view_wifi_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.list_view_wifi_data).setVisibility(View.GONE);
            return;
        } else {
            rootView.findViewById(R.id.service_settings_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.text_view_wifi_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_view_wifi_data).setVisibility(View.VISIBLE);
        }

        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        // Each pair adds a row with the profile name in text1 and the pair's second value in
        // text2. For example, profiles with 3 and 0 pairs give 3 rows, and a profile with no pairs
        // adds none.
        for (ProfileData data : profileDataList) {
            String uuid = data.getUuid();
            List<StringPair> pairs = WifiConfigs.getByProfile(getActivity(), uuid);
            for (StringPair pair : pairs) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Name", data.getName());
                map.put("Value", pair.getSecond());
                dataList.add(map);
            }
        }

        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                dataList,
                R.layout.view_list_layout_simple_2,
                new String[]{"Name", "Value"},
                new int[]{android.R.id.text1, android.R.id.text2}
        );

        ListView listView = (ListView) rootView.findViewById(R.id.list_view_wifi_data);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        // The catch only logs it.
        try {
            if (updateReceiver != null) getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // onResume already runs on the UI thread, so runOnUiThread runs the refresh immediately
        // instead of queueing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshServiceSettings();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This assigns the rootView field that refreshServiceSettings reads.
        rootView = inflater.inflate(R.layout.fragment_service_settings, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // UIコントロールの初期設定
    private void initViews() {
    }
}

/*
 * Lists the names of the configured geofence sites, or shows an empty-state message when there are
 * none. The data comes from the GeofenceManager held in SynerenApplication.AppStatus. onResume
 * registers updateReceiver for the app's UPDATE_INFO action and refreshes the list, the receiver
 * refreshes it again when a broadcast carries "UPDATE_FENCE_SETTINGS", and onPause unregisters the
 * receiver. refreshGeoFenceList sets the visibility of both the empty message and the list on
 * every call, so the screen can switch either way between updates.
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

import app.config.DeviceLockPolicy;
import app.config.GeoSite;
import app.util.Logger;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;

import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoFenceFragment extends PolicyFragment {


    /**
     * The refresh goes through a short-lived thread that posts back to the UI thread, so it runs
     * after onReceive has returned. isAdded is checked inside the posted Runnable because the
     * fragment may have been detached by then. Broadcasts without the "UPDATE_FENCE_SETTINGS"
     * extra are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final Activity activity = getActivity();
            Thread t = new Thread() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");
                            if (intent.hasExtra("UPDATE_FENCE_SETTINGS")) {
                                refreshGeoFenceList();
                            }

                        }

                    });
                }
            };
            t.start();
        }
    };

    /**
     * 位置制限が無い場合の表示。
     */
    private void showEmptyGeoFence() {
        // Shows only the empty message and hides both the title and the list, so no earlier site
        // list stays on screen.
        rootView.findViewById(R.id.geo_fence_settings_empty).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.text_view_geo_site_titile).setVisibility(View.GONE);
        rootView.findViewById(R.id.list_view_geo_site_name).setVisibility(View.GONE);
    }

    /**
     * Any missing link leads to the empty state: no manager, no settings, a null site list or an
     * empty one. Otherwise each site becomes one row map keyed "Name" and bound to
     * android.R.id.text1. A fresh adapter is set on every call, replacing the earlier rows.
     */
    private void refreshGeoFenceList() {
        GeofenceManager manager = SynerenApplication.AppStatus.getGeoFence();
        if (manager == null) {
            showEmptyGeoFence();
            return;
        }

        DeviceLockPolicy geoSettings = manager.getSettings();
        if (geoSettings == null) {
            showEmptyGeoFence();
            return;
        }

        List<GeoSite> list = geoSettings.getGeoSites();
        if (list == null){
            // 未設定の場合
            showEmptyGeoFence();

        } else if(list.size() == 0) {
            // 位置制限が0件の場合
            showEmptyGeoFence();

        } else {
            rootView.findViewById(R.id.geo_fence_settings_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.text_view_geo_site_titile).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_view_geo_site_name).setVisibility(View.VISIBLE);

            List< Map<String,String> > sitesList = new ArrayList< Map<String,String> >();

            // Rows keep the order returned by getGeoSites.
            for (GeoSite geoSite : list) {
                String siteName = geoSite.getName();

                //ListView上のNameを追加
                Map<String, String> value = new HashMap<String, String>();
                value.put("Name", siteName);
                sitesList.add(value);
            }

            SimpleAdapter adapter = new SimpleAdapter(
                    getActivity(),
                    sitesList,
                    R.layout.view_list_layout_simple_1,
                    new String[]{"Name"},
                    new int[]{android.R.id.text1});

            ListView listView = (ListView) rootView.findViewById(R.id.list_view_geo_site_name);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception while unregistering, such as for a receiver that was never registered, is
        // logged rather than thrown.
        try {
            if(updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // インテントフィルターを作成
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // ブロードキャストレシーバを登録
        getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshGeoFenceList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Only inflates the layout; the list is filled when onResume runs.
        rootView = inflater.inflate(R.layout.fragment_geo_fence_settings, container,
            false);

        initViews();

        return rootView;
    }

    private void initViews() {
    }


    // この画面の動作開始
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

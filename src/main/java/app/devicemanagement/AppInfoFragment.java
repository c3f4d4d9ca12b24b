/*
 * Fills the app-information screen after its layout is inflated. onCreateView inflates the layout
 * into rootView and then calls populateInfo. populateInfo writes the stored domain and the app
 * version name into their text views. Only when Play Services is unavailable does it also reveal
 * the command-check row and fill in the last polling time. populateInfo reads rootView, so the
 * inflate must stay ahead of it.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.prefs.SharedPreferences2;
import app.util.AppUtil;

import com.syneren.android.mdm.R;

import policy.CommandPolling;

/**
 * アプリ情報表示画面
 */
public class AppInfoFragment extends PolicyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * 表示内容を設定する。
     */
    private void populateInfo() {
        FragmentActivity activity = getActivity();

        String domain = (String) SharedPreferences2.getPreference(activity, "domain", "");
        ((TextView) (rootView.findViewById(R.id.text_view_domain))).setText(valueOrDash(domain));

        // バージョン設定
        ((TextView) (rootView.findViewById(R.id.text_view_vertion)))
                .setText(AppUtil.getVersionName(getContext()));

        // When Play Services is available, these two views keep whatever visibility the layout
        // gives them.
        if (!AppUtil.isPlayServicesAvailable(activity)) {
            //　通信チェックの表示を行う
            rootView.findViewById(R.id.send_command_last_time_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.send_command_last_time_line).setVisibility(View.VISIBLE);

            String lastTimeText;
            // 0L is passed as the default for a missing value, so a result of zero means no check
            // was recorded and an empty string is shown instead of a formatted date.
            long lastCommandTime = CommandPolling.getCommandCheckLastTime(activity, 0L);
            if (lastCommandTime != 0) {
                lastTimeText = formatDate(lastCommandTime, "yyyy/MM/dd HH:mm:ss");
            } else {
                lastTimeText = "";
            }
            ((TextView) (rootView.findViewById(R.id.send_command_last_time_value)))
                    .setText(lastTimeText);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_info, container, false);
        populateInfo();
        return rootView;

    }

}

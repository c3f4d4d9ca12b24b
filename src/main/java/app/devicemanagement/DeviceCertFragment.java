/*
 * Shows the device credentials that are stored on the device. The first entry fills the fixed name
 * and date views in the layout, and each further entry gets an inflated row added to a container.
 * refreshCertificates runs on every onResume and whenever an update-info broadcast carries
 * "UpdateDeviceCertificate". It first removes the rows that earlier refreshes added, and it shows
 * an empty-state view when there are no credentials. The inflater captured in onCreateView is
 * needed to build the extra rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.CredentialData;
import app.prefs.CertificateDao;
import app.util.Logger;
import app.util.PrefsHelper;

import com.syneren.android.mdm.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceCertFragment extends PolicyFragment {

    private LinearLayout certLayout;
    /**
     * Holds the rows added by earlier refreshes so the next refresh can remove them from the
     * container before it adds new ones.
     */
    private List<LinearLayout> certViews = new ArrayList<LinearLayout>();
    private LayoutInflater layoutInflater;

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
                            // the refresh then, because rootView and getContext() would no longer
                            // be usable.
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");

                            // Update certificates
                            if (intent.hasExtra("UpdateDeviceCertificate")) {
                                refreshCertificates();
                            }
                        }
                    });
                }
            }.start();
        }
    };


    /**
     * Rebuilds the certificate section from CertificateDao. For example, with three credentials
     * the first fills the fixed name and date views, and two rows are inflated into the container.
     * The salt goes in the name view and the hash in the date view.
     */
    private void refreshCertificates() {
        certLayout = (LinearLayout) rootView.findViewById(R.id.fragment_device_cert_layout);
        if(certViews != null) {
            for (LinearLayout oldCertView : certViews) {
                certLayout.removeView(oldCertView);
            }
        }

        List<CredentialData> credentialList = CertificateDao.getAll(getContext());
        // With no credentials, only the empty-state view is shown. The old rows have already been
        // removed at this point, so nothing stale stays in the container.
        if (credentialList.isEmpty()) {
            rootView.findViewById(R.id.device_cert_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.device_cert_main).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.device_cert_empty).setVisibility(View.GONE);
        rootView.findViewById(R.id.device_cert_main).setVisibility(View.VISIBLE);

		PrefsHelper.getString(getActivity().getApplicationContext(), "cert_name", "");
        ((TextView) rootView.findViewById(R.id.device_cert_name)).setText(credentialList.get(0).getSalt());
        ((TextView) rootView.findViewById(R.id.device_cert_date)).setText(credentialList.get(0).getHash());

        // Skips the first credential, because the fixed views above already show it.
        boolean first = true;
        // The inflater is null before onCreateView runs, and in that case only the first
        // credential appears.
        if(layoutInflater != null) {
            for (CredentialData credentialData : credentialList) {
                if (first) {
                    first = false;
                    continue;
                }
                LinearLayout certView = (LinearLayout) layoutInflater.inflate(R.layout.device_cert_view, null);
                ((TextView)certView.findViewById(R.id.device_cert_name)).setText(credentialData.getSalt());
                ((TextView)certView.findViewById(R.id.device_cert_date)).setText(credentialData.getHash());
                this.certViews.add(certView);

                certLayout.addView(certView);
            }
        }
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
        // Register a broadcast receiver so that the certificates are refreshed
        // when updated information is broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // onResume runs on the UI thread, and runOnUiThread executes immediately when it is called
        // from the UI thread. The refresh therefore completes within onResume.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCertificates();
            }
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that refreshCertificates can inflate rows for the extra credentials.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_device_cert, container, false);
        setupViews();
		return rootView;
	}

	private void setupViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

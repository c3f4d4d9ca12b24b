package com.syneren.android.mdm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syneren.android.mdm.R;

import app.util.LocalBroadcasts;

/**
 * Base of the notice screens: inflates getLayoutId() and fills the header (base_view_header), the
 * message (base_view_secondary) and up to four header buttons (base_header_button1-4) from the
 * subclass hooks. A button with an empty label is hidden. The screen closes when the device is
 * removed from management, unless shouldFinishOnRemove() says otherwise, and with lock mode 1 the
 * Back key does not leave it. The activity twin of app.devicemanagement.BaseSetupFragment.
 */
public abstract class BaseDescriptionActivity extends BaseActivity {

    private View headerButton1;
    private View headerButton2;
    private View headerButton3;
    private View headerButton4;

    private final BroadcastReceiver removeDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing() && shouldFinishOnRemove()) {
                finish();
            }
        }
    };

    protected abstract int getLayoutId();

    protected abstract String getTitleLabel();

    protected abstract String getMessageText();

    /**
     * Label of header button 1; empty hides the button.
     */
    protected String getConfirmLabel() {
        return "";
    }

    protected String getHeaderButton2Text() {
        return "";
    }

    protected String getHeaderButton3Text() {
        return "";
    }

    protected String getHeaderButton4Text() {
        return "";
    }

    /**
     * 0: Back leaves the screen. 1: Back is ignored.
     */
    protected int getLockMode() {
        return 0;
    }

    /**
     * Whether the screen closes when the device is removed from management.
     */
    protected boolean shouldFinishOnRemove() {
        return true;
    }

    /**
     * Called before setContentView, for window features.
     */
    protected void requestFeatures() {
    }

    /**
     * Called after the layout and the header are set up.
     */
    protected void onViewsCreated() {
    }

    protected View getHeaderButton1() {
        return headerButton1;
    }

    protected View getHeaderButton2() {
        return headerButton2;
    }

    protected View getHeaderButton3() {
        return headerButton3;
    }

    protected View getHeaderButton4() {
        return headerButton4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestFeatures();
        setContentView(getLayoutId());

        TextView header = findViewById(R.id.base_view_header);
        if (header != null) {
            header.setText(getTitleLabel());
        }
        TextView secondary = findViewById(R.id.base_view_secondary);
        if (secondary != null) {
            secondary.setText(getMessageText());
        }
        headerButton1 = setupButton(R.id.base_header_button1, getConfirmLabel());
        headerButton2 = setupButton(R.id.base_header_button2, getHeaderButton2Text());
        headerButton3 = setupButton(R.id.base_header_button3, getHeaderButton3Text());
        headerButton4 = setupButton(R.id.base_header_button4, getHeaderButton4Text());

        LocalBroadcasts.registerAction(this, removeDeviceReceiver,
                "com.syneren.android.mdm.REMOVE_DEVICE_COMPLETE");
        onViewsCreated();
    }

    private View setupButton(int id, String label) {
        View button = findViewById(id);
        if (button != null) {
            if (TextUtils.isEmpty(label)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                if (button instanceof TextView) {
                    ((TextView) button).setText(label);
                }
            }
        }
        return button;
    }

    @Override
    public void onBackPressed() {
        if (getLockMode() == 1) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcasts.unregister(this, removeDeviceReceiver);
        super.onDestroy();
    }
}

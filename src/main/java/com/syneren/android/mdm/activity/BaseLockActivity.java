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

/**
 * Base of the full-screen lock screens. Shows the lock message and the phone number from the
 * subclass hooks, ignores Back, and calls exitLockScreen() when the broadcast
 * com.syneren.android.mdm.action.FINISH_AND_REMOVE arrives.
 */
public abstract class BaseLockActivity extends BaseActivity {

    public static final String ACTION_FINISH_AND_REMOVE = "com.syneren.android.mdm.action.FINISH_AND_REMOVE";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitLockScreen();
        }
    };

    protected abstract void exitLockScreen();

    protected abstract String getLockMessage();

    protected abstract String getPhoneNumberMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH_AND_REMOVE),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showText(R.id.lock_message, getLockMessage());
        showText(R.id.lock_phone_number, getPhoneNumberMessage());
    }

    private void showText(int id, String text) {
        TextView view = findViewById(id);
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // The lock screen is left only through exitLockScreen().
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}

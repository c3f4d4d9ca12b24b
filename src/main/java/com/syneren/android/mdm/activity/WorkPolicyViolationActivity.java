/*
 * Holds the user on a work password policy violation screen until the password satisfies the
 * policy. PolicyWatchThread polls about every five seconds. Each pass refreshes three flags:
 * device password, managed profile password and the compliance result from ControlServiceClient.
 * When PasswordPolicy2 no longer reports a violation, the thread finishes this activity's task;
 * otherwise it re-sends the violation notice. The header button opens the set-new-password screen.
 * Back is ignored while shouldBlockBack holds, and onResume closes the task once the violation is
 * gone.
 */
package com.syneren.android.mdm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.control.BindServiceException;

import app.deviceadmin.ServiceCallbackAdapter;
import app.policy.PasswordPolicy2;
import app.util.ActivityLauncher;
import app.util.ActivityTaskUtil;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class WorkPolicyViolationActivity extends BaseDescriptionActivity {

    private class PolicyWatchThread extends Thread {
        private Context context;
        /**
         * Marked volatile because cancel runs on the UI thread while run reads the flag on the
         * watch thread.
         */
        private volatile boolean stopped;

        public PolicyWatchThread(Context context) {
            this.context = context;
            this.stopped = false;
        }

        /**
         * Sets the flag and interrupts, so a sleeping loop wakes at once and exits at its next
         * check. The flag test before sleeping prevents a new sleep after cancel.
         */
        public void cancel() {
            stopped = true;
            try {
                interrupt();
            } catch (SecurityException e) {
                // Ignored
            }
        }

        @Override
        public void run() {
            // The loop also stops once the activity is finishing, because run reads the outer
            // activity's isFinishing.
            while(!stopped && !isFinishing()) {
                checkPolicyState(context);
                if(!PasswordPolicy2.getInstance(context).isPolicyViolated()) {
                    // Finishing by class name ends the task holding this activity, and the loop
                    // then exits.
                    ActivityTaskUtil.finishTaskByClass(
                            context,
                            WorkPolicyViolationActivity.class.getName(),
                            true, true);
                    break;
                } else {
                    PasswordPolicy2.getInstance(context).notifyPolicyViolation();
                    if(!stopped) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            // Ignored
                        }
                    }
                }
            }
        }
    }
    private PolicyWatchThread watchThread;
    /**
     * Set by checkPolicyState on the watch thread; violationReported is set later by the
     * compliance callback.
     */
    private boolean adminInactive;

    private boolean passwordInactive;
    private boolean violationReported;

    /**
     * Any earlier watcher is cancelled first, so this field tracks at most one running watcher.
     */
    private void restartWatchThread() {
        if (watchThread != null) {
            watchThread.cancel();
            watchThread = null;
        }
        watchThread = new PolicyWatchThread(getApplicationContext());
        watchThread.setName("SettingAppProcessWatchThread");
        watchThread.start();
    }

    /**
     * バックキー入力を無視する必要があるかを判定する
     *
     * @return true=無視する
     */
    private boolean shouldBlockBack(Context context) {
        // Back is blocked only when the managed profile password is insufficient and either the
        // compliance query reported expiry or the device password is insufficient. For example,
        // adminInactive=true with passwordInactive=true blocks back, while passwordInactive=false
        // always allows it.
        boolean blockBack = violationReported || adminInactive;

        blockBack = blockBack && passwordInactive;

        return blockBack;
    }

    private void onPasswordButtonClick(View view) {
        ActivityLauncher launcher = new ActivityLauncher(this);
        launcher.openSetNewPassword(this);
    }

    private void checkPolicyState(Context context) {
        adminInactive = !DeviceOwnerUtil.isDevicePasswordSufficient(context);
        passwordInactive = !DeviceOwnerUtil.isManagedProfilePasswordSufficient(context);
        try {
            // The compliance result arrives in the callback. A bind failure is logged and leaves
            // violationReported at its previous value.
            ControlServiceClient.getInstance().queryCompliance(new ServiceCallbackAdapter() {

                @Override
                public void onCompleted(boolean passwordExpiring) {
                    violationReported = passwordExpiring;
                }
            });
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        if (!shouldBlockBack(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView view = findViewById(R.id.base_work_image);
        view.setVisibility(View.VISIBLE);

        restartWatchThread();

        getHeaderButton1().setOnClickListener(this::onPasswordButtonClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the watcher on destroy keeps it from finishing tasks or sending notices after
        // the screen is gone; one final notifyPolicyViolation follows.
        if (watchThread != null) {
            watchThread.cancel();
            watchThread = null;
        }

        PasswordPolicy2 policy2 = PasswordPolicy2.getInstance(this);
        policy2.notifyPolicyViolation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PasswordPolicy2 policy2 = PasswordPolicy2.getInstance(this);
        // finishAndRemoveTask closes the activity and also removes its task from the recents list.
        if(!policy2.isPolicyViolated()) {
            //ポリシー違反が解除された場合、アクティビティを終了したい。
            finishAndRemoveTask();
        }
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.update_password_confirm_msg);
    }
    
    @Override
    protected String getConfirmLabel() {
        return getString(R.string.password_button);
    }
    
    @Override
    protected String getTitleLabel() {
        return getString(R.string.update_password_title);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_policy_violation;
    }
}

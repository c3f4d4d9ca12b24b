/*
 * Receives the profile-owner service's policy answer for AddAndroidForWorkTask. It first reports
 * success or failure to the task's ResultCallback. Then, whatever the outcome, it records the
 * default work account name and stores the returned account name as the work Play account.
 */
package app.setup.tasks;

import app.deviceadmin.ManagerCallbackAdapter;
import app.util.DeviceOwnerUtil;

class AccountCallback extends ManagerCallbackAdapter {
    final AddAndroidForWorkTask owner;
    final AddAndroidForWorkTask.ResultCallback resultCallback;

    AccountCallback(AddAndroidForWorkTask owner, AddAndroidForWorkTask.ResultCallback callback) {
        this.owner = owner;
        this.resultCallback = callback;
    }

    @Override
    public void onPolicyResult(boolean success, String accountName) {
        AddAndroidForWorkTask.ResultCallback resultCallback = this.resultCallback;
        if (resultCallback != null) {
            resultCallback.onResult(success);
        }
        DeviceOwnerUtil.setDefaultWorkAccountName(this.owner.context);
        DeviceOwnerUtil.setWorkPlayAccountName(this.owner.context, accountName);
    }
}

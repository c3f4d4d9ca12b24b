/*
 * Supplies empty bodies for every method of the profile-owner service callback stub. A subclass
 * overrides only the events it cares about, and every other event is dropped.
 */
package app.deviceadmin;

import android.app.usage.UsageEvents;
import android.os.Bundle;

import com.syneren.android.mdm.service.ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub;

/**
 * Abstract, so it is only used through a subclass.
 */
public abstract class ManagerCallbackAdapter extends ProfileOwnerServiceCallbackStub {
    @Override
    public void onPolicyResult(boolean isSuccess, String policy) {

    }

    @Override
    public void onMessageReceived(String s) {

    }

    @Override
    public void onErrorMessage(String errorcode) {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onResultBundle(Bundle bundle) {

    }

    @Override
    public void onEnabledChanged(boolean isEnable) {

    }

    @Override
    public void onUsageEventsReceived(UsageEvents paramUsageEvents) {

    }

    @Override
    public void onSettingChanged(boolean b) {

    }
}

/*
 * Gives every device-owner service callback an empty default body, so subclasses override just the
 * events they handle and ignore the rest.
 */
package app.deviceadmin;

import android.os.Bundle;

import com.syneren.android.mdm.service.IDeviceOwnerServiceCallback.IDeviceOwnerServiceCallbackStub;

public abstract class ServiceCallbackAdapter extends IDeviceOwnerServiceCallbackStub {

    @Override
    public void onStateChanged(boolean enabled) {

    }

    @Override
    public void onCompleted(boolean isSuccess) {

    }

    @Override
    public void onCommandResult(String command, String result, int status) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onBundleReceived(Bundle extras) {

    }
}

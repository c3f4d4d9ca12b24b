/*
 * Holds the Intent given to onInit and passes it to the subclass's handle when execute runs, so
 * onInit must be called first or handle receives null.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.addplug.IDeviceManagement;

public abstract class BaseIntentCommand implements IDeviceManagement {

    protected Intent intent = null;
    protected Context context;

    public BaseIntentCommand(Context context) {
        this.context = context;
    }

    protected abstract void handle(Intent intent);

    public void onInit(Intent intent) {
        this.intent = intent;
    }

    public void execute() {
        handle(intent);
    }

}

package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.util.Logger;

/**
 * Server command telling the device that its WorkSmart settings changed: starts
 * SynerenWorkSmartService, which fetches the settings again.
 */
public class NotifyWorkSmartChanged extends BaseCommand {

    public NotifyWorkSmartChanged(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        Logger.debug("NotifyWorkSmartChanged");
        // The fetch runs in the service; the command only asks for it.
        WorkSmartManager.getInstance().startWorkSmartService(context);
        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
    }
}

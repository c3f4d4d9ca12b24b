/*
 * Reboots the device on command and stores a success result beforehand, since the success path
 * never calls the listener.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import app.prefs.CommandResultDao;

import app.util.DeviceOwnerUtil;

public class DeviceReboot extends BaseCommand {

    public DeviceReboot(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        Result result = Result.Builder.makeSuccessResult(query, "");
        try {
            // If the reboot returns false or throws, this stored row is deleted by command id and
            // a failure is reported instead.
            CommandResultDao.insertResult(context, result);

            boolean reboot = DeviceOwnerUtil.rebootDevice(context);
            if (!reboot) {
                CommandResultDao.deleteByCommandId(context, result.getCommandId());
                listener.onResult(Result.Builder.makeFailedResult(query, "Can not reboot device."));
            }
        } catch (Exception e) {
            CommandResultDao.deleteByCommandId(context, result.getCommandId());
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }
}

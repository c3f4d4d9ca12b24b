/*
 * Sends queued DeviceInfo records to the server when the network is available. Queued records are
 * de-duplicated by content, keeping the one with the largest numeric package name. Each kept
 * record is sent and deleted from the queue on HTTP 200. The duplicates that were dropped are then
 * deleted without being sent. The application timer is stopped when the queue empties or the
 * device is offline.
 */
package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.SynerenApiClient;
import com.syneren.android.mdm.syneren.DeviceInfo;

import app.prefs.InfoQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.Logger;
import app.util.DeviceSupport;

public class InfoSendService extends IntentServiceBase {

    public InfoSendService() {
        super(InfoSendService.class.getSimpleName());
    }

    /**
     * Sorts in place and returns the same list. Every package name must parse as a long, or
     * NumberFormatException is thrown.
     */
    public static List sort(List<DeviceInfo> list, final boolean ascending) {
        Collections.sort(list, (l, r) -> compare(ascending, l, r));
        return list;
    }

    /**
     * For each entry of removeList, removes the first record in list with the same package name.
     * Example: list 5,7,9 minus removeList 9,5 leaves 7.
     */
    public static List removeById(List<DeviceInfo> list, List<DeviceInfo> removeList) {
        for (int i = 0; i < removeList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (removeList.get(i).getPackageName().equals(list.get(j).getPackageName())) {
                    list.remove(j);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Sorting in descending order first means the first record seen for a key has the largest id.
     * Example: identical records 3 and 8 keep 8. This also reorders the caller's list.
     */
    public static List<DeviceInfo> dedupeRecords(List<DeviceInfo> list) {
        List<DeviceInfo> sortedList = sort(list, false);
        List<DeviceInfo> ret = new ArrayList<DeviceInfo>();
        List<String> checked = new ArrayList<String>();
        for (DeviceInfo d : sortedList) {
            // The key leaves out the package name, so records that differ only by id count as
            // duplicates.
            String check = d.getModel() + "-" + d.getDeviceId()
                    + "-" + (d.isEnabled() ? "1" : "0")
                    + "-" + (d.isLocked() ? "1" : "0")
                    + "-" + d.getPassword()
                    + "-" + d.getUri()
                    + "-" + d.getDescription();
            if (!checked.contains(check)) {
                ret.add(d);
                checked.add(check);
            }
        }
        return sort(ret, true);
    }

    private static int compare(boolean ascending, DeviceInfo l, DeviceInfo r) {
        Long lId = Long.parseLong(l.getPackageName());
        Long rId = Long.parseLong(r.getPackageName());
        if (ascending) {
            return lId < rId ? -1 : 1;
        } else {
            return lId < rId ? 1 : -1;
        }
    }

    @Override
    protected void handleWork(Intent intent) {
        Logger.info(" --- Handle Intent: Sending of Info to the Server ---");

        SynerenApplication app = (SynerenApplication)getApplication();
        Context ctx = getApplicationContext();

        if (DeviceSupport.isNetworkAvailable(ctx)) { // send

            // タイマースタート
            app.startTimer(ctx);

            Logger.info(" --- Send Start ---");
            List<DeviceInfo> list = InfoQueue.getInfoQueue(ctx);
            // list is reordered here, and removeById later strips the kept records from it.
            List<DeviceInfo> tmpDeviceInfo = dedupeRecords(list);
            for (DeviceInfo i : tmpDeviceInfo) {
                sendRecord(ctx, i);
            }
            Logger.info(" --- Remove Start ---");
            // What remains are the duplicates, which are deleted without being sent.
            List<DeviceInfo> removeList = removeById(list, tmpDeviceInfo);
            for (DeviceInfo i : removeList) {
                InfoQueue.deleteInfoItem(ctx, i.getPackageName());
            }
            // Records whose send failed stay queued, so the timer is not stopped.
            if (InfoQueue.countInfoQueue(ctx) == 0) { // queue is empty
                Logger.info(" --- Stop Timer : Empty Queue. ---");
                app.stopTimer(ctx);
            }
            Logger.info(" --- Send End ---");

        } else { // skip

            Logger.info(" --- Send Abort : Offline ---");
            Logger.info(" --- Stop Timer : Offline ---");
            app.stopTimer(ctx);
        }
    }

    /**
     * Any exception is logged, and the record remains in the queue.
     */
    private void sendRecord(Context ctx, DeviceInfo r) {
        try {
            SynerenApiClient api = new SynerenApiClient(ctx);
            ApiResponse res = api.sendCallHistory(r);
            if (res.getStatusCode() == 200) {
                Logger.info("Send OK.");
                InfoQueue.deleteInfoItem(ctx, r.getPackageName());
            } else {
                Logger.warn("status:" + res.getStatusCode());
                Logger.warn("Send Failed.");
            }
        } catch (Exception e){
            Logger.warn("send failed.:"+(e.getMessage() == null ? "Network failed" : e.getMessage()));
        }
    }
}

/*
 * Updates MMS virus definitions. It registers a one-shot listener on the shared MmsManager and
 * starts the manager. Once start reports success, the listener calls updateSignatures and maps its
 * boolean to success or failure, while a failed start yields "mms is not running".
 */
package com.syneren.android.mdm.syneren.command.mms;

import android.content.Context;

import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.BaseCommand;

public class VirusDefinitionUpdate extends BaseCommand {
    public VirusDefinitionUpdate(Context context) {
        super(context);
    }

    @Override
    public void execute(final Query query, final CallBackListener listener) {
        if (!MmsManager.isMmsInstalled(context)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "mms doesn't exist"));
            return;
        }
        final MmsManager mmsManager = MmsManager.getInstance(context);
        mmsManager.setListener(new MmsManager.MmsListener() {
            @Override
            public void onComplete(boolean ret, String msg) {
                // The listener unregisters itself before acting, so it answers this query only
                // once.
                mmsManager.removeListener(this);
                if (ret) {
                    // Signatures are updated only after start has succeeded.
                    if (mmsManager.updateSignatures()) {
                        listener.onResult(Result.Builder.makeSuccessResult(query, ""));
                    } else
                        listener.onResult(Result.Builder.makeFailedResult(query, "exception occurs"));
                } else
                    listener.onResult(Result.Builder.makeFailedResult(query, "mms is not running"));
            }
        });
        mmsManager.start();
    }
}

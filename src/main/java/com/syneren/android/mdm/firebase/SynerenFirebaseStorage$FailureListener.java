/*
 * Forwards a failure of the upload chain to the storage object's error listener, if one is set;
 * otherwise the exception is dropped.
 */
package com.syneren.android.mdm.firebase;

import com.google.android.gms.tasks.OnFailureListener;

class SynerenFirebaseStorage$FailureListener implements OnFailureListener {
    final SynerenFirebaseStorage storage;

    @Override
    public void onFailure(Exception exception) {
        if (storage.errorListener != null) {
            storage.errorListener.onError(exception);
        }
    }

    SynerenFirebaseStorage$FailureListener(SynerenFirebaseStorage outer) {
        storage = outer;
    }
}

/*
 * Receives the outcome of the upload-then-download-URL chain and gives the storage object's URI
 * listener the download URI on success, or null on failure; nothing happens when no URI listener
 * is set.
 */
package com.syneren.android.mdm.firebase;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SynerenFirebaseStorage$CompleteListener implements OnCompleteListener<Uri> {
    final SynerenFirebaseStorage storage;

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            Uri downloadUri = task.getResult();
            if (storage.uriListener != null) {
                storage.uriListener.onUriReady(downloadUri);
            }
        } else if (storage.uriListener != null) {
            storage.uriListener.onUriReady(null);
        }
    }

    SynerenFirebaseStorage$CompleteListener(SynerenFirebaseStorage outer) {
        storage = outer;
    }
}

/*
 * Chains the download-URL request after an upload task. A failed upload rethrows its exception so
 * the chained task fails too, and a successful one returns the task that fetches this reference's
 * download URL.
 */
package com.syneren.android.mdm.firebase;

import com.google.firebase.storage.StorageReference;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

class SynerenFirebaseStorage$DownloadUrlContinuation implements Continuation {
    final SynerenFirebaseStorage storage;
    final StorageReference reference;

    @Override
    public Task then(Task task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        return reference.getDownloadUrl();
    }

    SynerenFirebaseStorage$DownloadUrlContinuation(SynerenFirebaseStorage outer, StorageReference storageReference) {
        storage = outer;
        reference = storageReference;
    }
}

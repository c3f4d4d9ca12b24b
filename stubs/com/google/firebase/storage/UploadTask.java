// Stand-in for com.google.firebase.storage.UploadTask from firebase-storage, which no Maven
// repository here serves. Only its snapshot type is here: the value that StorageReference.putFile
// completes with.
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}

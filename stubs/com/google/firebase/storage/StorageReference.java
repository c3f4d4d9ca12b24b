// Stand-in for com.google.firebase.storage.StorageReference from firebase-storage, which no Maven
// repository here serves. Only the members the app calls are here: a path in the stand-in's one
// bucket (see FirebaseStorage), an upload that keeps the file's bytes there, and the download
// address of what was uploaded.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference below this one; slashes at either end of pathString are dropped. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Reads the whole file through the content resolver and keeps it under this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try (InputStream in = storage.contentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            storage.store(path, out.toByteArray());
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            return Tasks.forResult(storage.downloadUrl(path));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}

/*
 * Uploads a local file to Firebase Storage and reports its download URL through listener
 * callbacks. requestDownloadUrl sets the URI and error listeners, then requestFileUrl builds the
 * storage reference and starts a sign-in through FirebaseAuthManager with the stored token. The
 * sign-in result then decides in fetchDownloadUrl whether to upload, retry once with a freshly
 * obtained token, or fail. The three listener helper classes read the listeners kept on this
 * object when the upload chain finishes, so the listeners must be set before a request starts.
 */
package com.syneren.android.mdm.firebase;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.prefs.SharedPreferences2;

import app.util.FirebaseTokenHelper;
import app.util.PhoneInfo;
import app.util.PrefsHelper;

public class SynerenFirebaseStorage {
    /**
     * Used for the token lookup and refresh; the context argument of requestFileUrl is used only
     * to build the reference.
     */
    private final Context context;
    FirebaseStorage storage;
    StorageReference rootRef;
    UriListener uriListener;
    ErrorListener errorListener;

    public SynerenFirebaseStorage(Context context) {
        storage = FirebaseStorage.getInstance();
        rootRef = storage.getReference();
        this.context = context;
    }

    /**
     * The result is rootRef plus path plus the file's last path segment, so path must carry its
     * own trailing separator: path "logs/" and a file ending in "a.txt" give "logs/a.txt".
     * Building fails when the stored domain or the device ID is empty or the file is null; the
     * domain is only checked, never put into the path.
     */
    private StorageReference buildReference(Context context, Uri file, String path) throws StorageReferenceExepiton {
        String domain = (String) SharedPreferences2.getPreference(context, "domain", "");
        String deviceId = PhoneInfo.getImei(context);
        if (domain.isEmpty() || deviceId.isEmpty() || file == null) {
            throw new StorageReferenceExepiton("Can't make StorageReference. Please check domain, deviceid, uri.");
        }
        String uniqueFileName = file.getLastPathSegment();
        return rootRef.child(path + uniqueFileName);
    }

    /**
     * Uploads only once signed in. If sign-in failed and a refresh is still allowed, a new token
     * is obtained and sign-in is retried once with refresh off. A second failure, or no new token,
     * ends the flow and is reported to the error listener.
     */
    private void fetchDownloadUrl(StorageReference storageReference, Uri file, boolean isForceRefreshToken, boolean isFirebaseLogin) {
        if (isFirebaseLogin) {
            // putFile uploads, the continuation turns a successful upload into a download-URL
            // request, and the complete listener receives the URI or null. The failure listener
            // also fires when the chain fails, so a failure reaches both the URI listener as null
            // and the error listener.
            storageReference.putFile(file).continueWithTask(new SynerenFirebaseStorage$DownloadUrlContinuation(this, storageReference))
                    .addOnCompleteListener(new SynerenFirebaseStorage$CompleteListener(this))
                    .addOnFailureListener(new SynerenFirebaseStorage$FailureListener(this));
        } else if (isForceRefreshToken && FirebaseTokenHelper.obtainFirebaseToken(context)) {
            fetchAuthToken(false, storageReference, file);
        } else if (errorListener != null) {
            errorListener.onError(new Exception("Firebase sign-in failed."));
        }
    }

    private void fetchAuthToken(boolean isForceRefreshToken, StorageReference storageReference, Uri file) {
        String token = PrefsHelper.getString(context, "fire_base_auth_token", "");
        // The sign-in callback passes its success flag as isFirebaseLogin together with the
        // refresh flag this call received, so the retry path, which calls here with false, cannot
        // loop.
        FirebaseAuthManager.login(token, isSuccess -> fetchDownloadUrl(storageReference, file, isForceRefreshToken, isSuccess));
    }

    public void requestFileUrl(Context context, Uri file, String path) {
        try {
            // Starts with refresh allowed so that a first sign-in failure gets one token refresh
            // and retry; a reference that cannot be built is reported to the error listener
            // without any sign-in.
            boolean tryFetchToken = true;
            fetchAuthToken(tryFetchToken, buildReference(context, file, path), file);
        } catch (StorageReferenceExepiton e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public void requestDownloadUrl(Context context, Uri file, String path, UriListener uriListener, ErrorListener errorListener) {
        setUriListener(uriListener);
        setErrorListener(errorListener);
        requestFileUrl(context, file, path);
    }

    public void setUriListener(UriListener uriListener) {
        this.uriListener = uriListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface UriListener {
        void onUriReady(Uri downloadUrl);
    }

    public interface ErrorListener {
        void onError(Exception exception);
    }

    public class StorageReferenceExepiton
            extends Exception {
        public StorageReferenceExepiton(String msg) {
            super(msg);
        }
    }
}

package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;

import java.io.InputStream;

/**
 * Downloads the Play Store APK for a device owner. No download source for the APK is known to this
 * library, so every download ends in PLAY_STORE_DOWNLOAD_FAILED, reported on the handler.
 */
class PlayStoreDownloader {

    /** Receives the outcome and progress of a download. */
    interface DownloadListener2 {
        void onFailure(SetupError error);

        void onDownloadComplete(InputStream apkStream);

        void onProgress(float progress);
    }

    private final Handler handler;

    PlayStoreDownloader(Context context, Handler handler) {
        this.handler = handler;
    }

    void download(final DownloadListener2 listener) {
        Log.e("dpcsupport", "No download source for the Play Store APK.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(SetupError.PLAY_STORE_DOWNLOAD_FAILED);
            }
        });
    }
}

/*
 * Walks the user through installing, upgrading or removing the companion MMS app, based on a
 * stored notify action that is read as an MmsState. Each time the screen comes forward, onResume
 * picks one step: finish when nothing is needed, install an APK already downloaded, load a
 * download page in a WebView, or start an uninstall. A download is copied on a worker thread into
 * the external cache. Its path is kept in preferences under virus_scan_install_app_path. A package
 * broadcast receiver is registered before each install or uninstall, and its reply closes the
 * screen.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.MmsManager;

import app.prefs.Cleanup.MmsState;

import app.config.MmsSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.MmsSettingsUtils;
import app.util.KeyUtil;
import app.util.DeviceSupport;
import app.util.PackageInstallerUtil;
import app.util.ActivityLauncher;
import app.util.DeviceCapabilities;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class MmsAppConfirmActivity extends BaseActivity {

    /**
     * Shared by the show and dismiss helpers, and touched only inside runnables posted to the UI
     * thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Built lazily by loadDownloadPage, so onPause must check it for null before clearing it.
     */
    private WebView webView = null;

    /**
     * Returns whether the current state still needs work on this screen. NONE or an unsupported
     * device always gives false. With the app installed, the answer is true unless the state is
     * INSTALL and a vendor key is present: INSTALL with a key means the install is done, while
     * UPGRADE or UNINSTALL keep it true. With the app absent, UNINSTALL and UPGRADE give false
     * because there is nothing to remove or upgrade, and every other state gives true.
     */
    private boolean isMmsAppNeeded(){
        Context context = getApplicationContext();
        MmsState state = getMmsState();
        if (MmsState.MMS_NONE == state) {
            return false;
        }
        if (!DeviceSupport.isDeviceSupported(context)) {
            return false;
        }
        if (MmsManager.isMmsInstalled(context)) {
            if ((MmsState.MMS_INSTALL != state) 
                    || TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
                return true;
            }
        } else {
            if ((MmsState.MMS_UNINSTALL != state) 
                    && (MmsState.MMS_UPGRADE != state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the WebView only on the first call, then loads the configured download URI on every
     * call; the download listener is what starts the actual file transfer.
     */
    private void loadDownloadPage() {
        if (webView == null) {
            webView = (WebView) findViewById(R.id.virusscan_apk_download_webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading every link in this same view keeps navigation inside the page,
                        // so a download link still reaches the listener below.
                        view.loadUrl(url);
                        return true;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The transfer runs on its own thread because Android forbids network I/O on
                    // the main thread; all UI work from here goes through the runOnUiThread
                    // helpers.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            showProgressDialog(false);
                            // Stays empty on success; each catch sets a user-facing error, and the
                            // check after the try uses that to choose between installing and
                            // showing the error dialog.
                            String message = "";
                            HttpURLConnection connection = null;
                            try {
                                // The stamp uses the yyyyMMdd_HHmmss pattern in the US locale, so
                                // no locale-specific digits enter the path, and two downloads only
                                // share a name when they start within the same second.
                                String fileName = "McAfeeMDM_" + 
                                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) +
                                        "_Release.apk";
                                String filePath;
                                // With scoped storage the APK goes into an apk subfolder of the
                                // external cache; mkdir just returns false when the folder already
                                // exists.
                                if (DeviceCapabilities.usesScopedStorage()) {
                                    File folder = new File(getExternalCacheDir(), "apk");
                                    folder.mkdir();
                                    filePath = new File(folder, fileName).getPath();
                                } else {
                                    // String concatenation turns a null cache directory into a
                                    // path starting with "null/", so opening the file below then
                                    // fails with FileNotFoundException and the storage message is
                                    // shown.
                                    filePath = getExternalCacheDir() + "/" + fileName;
                                }
                                URL fileUrl = new URL(url);

                                connection = (HttpURLConnection) fileUrl.openConnection();
                                connection.setRequestMethod("GET");
                                connection.connect();
                                // try-with-resources closes both streams even when the copy fails,
                                // before the finally block disconnects the connection.
                                try (InputStream inStream = connection.getInputStream();
                                    FileOutputStream outStream = new FileOutputStream(new File(filePath))) {
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    // read blocks until it has at least one byte and returns -1 at
                                    // end of stream, so the loop copies the whole body in chunks
                                    // of up to 1024 bytes.
                                    while ((len = inStream.read(buffer)) > 0) {
                                        outStream.write(buffer, 0, len);
                                    }
                                    outStream.flush();
                                }
                                // The path is recorded only after a complete copy; this stored
                                // value is what installDownloadedApp reads back.
                                PrefsHelper.putString(getApplicationContext(), "virus_scan_install_app_path", filePath);
                            } catch (MalformedURLException e) {
                                // MalformedURLException, ProtocolException and
                                // FileNotFoundException are all IOExceptions, so they must come
                                // before the IOException catch to get their own log text.
                                Logger.errorWithCause("fail (url parse)", e);
                                message = getString(R.string.mms_install_failed_message_for_download_error);
                            } catch (ProtocolException e) {
                                Logger.errorWithCause("fail (method is not supported)", e);
                                message = getString(R.string.mms_install_failed_message_for_download_error);
                            } catch (FileNotFoundException e) {
                                Logger.errorWithCause("fail (file not found)", e);
                                Context context = getApplicationContext();
                                // The storage policy flag picks the message: when it is set, the
                                // failure is reported as restricted external storage; otherwise it
                                // is reported as a missing SD card.
                                if (PolicyDispatcher.getPolicyBoolean(
                                        context,
                                        "external_storage_state",
                                        false)) {
                                    message = getString(R.string
                                            .mms_install_failed_message_for_restrict_external_storage);
                                } else {
                                    message = getString(R.string.mms_install_failed_message_for_sdcard_not_insert);
                                }
                            } catch (IOException e) {
                                Logger.errorWithCause("fail (download)", e);
                                message = getString(R.string.mms_install_failed_message_for_download_error);
                            } catch (Exception e) {
                                Logger.errorWithCause("fail (unknown)", e);
                                message = getString(R.string.mms_install_failed_message_for_download_error);
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }

                            // Runs after both success and failure, so the downloading dialog never
                            // stays up.
                            dismissProgress();
                            if (TextUtils.isEmpty(message)) {
                                // A device owner with the permission API installs silently, posted
                                // to the UI thread; otherwise installDownloadedApp(false) is
                                // called directly from this worker thread to open the installer
                                // screen.
                                if (DeviceOwnerUtil.isDeviceOwnerWithPermissionApi(MmsAppConfirmActivity.this)) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            installDownloadedApp(true);
                                        }
                                    });
                                } else {
                                    installDownloadedApp(false);
                                }
                            } else {
                                showErrorDialog(message);
                            }
                        }
                    });
                    thread.start();
                }
            });
        }
        webView.loadUrl(MmsSettings.loadDownloadUri(getApplicationContext()));
    }

    /**
     * The stored notify action is used as an MmsState ordinal; a value outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    private MmsState getMmsState() {
        Context context = getApplicationContext();
        int notifyAction = MmsSettingsUtils.getNotifyAction(context);
        return MmsState.values()[notifyAction];
    }

    /**
     * Installs the APK whose path the download saved. It returns true only when an install was
     * started, which tells onResume whether to fall back to the download page. An empty path, a
     * vanished file or a failed launch all return false.
     */
    private boolean installDownloadedApp(boolean silentInstall) {
        Context context = getApplicationContext();
        String apkPath = PrefsHelper.getString(context, "virus_scan_install_app_path", "");
        if (!TextUtils.isEmpty(apkPath)) {
            File apk = new File(apkPath);
            if (apk.exists()) {
                // Registered before the install starts so that the package broadcast cannot arrive
                // before the receiver is listening.
                registerPackageReceiver();
                if (silentInstall){
                    boolean result;
                    result = PackageInstallerUtil.installApp(MmsAppConfirmActivity.this,
                            getPackageManager().getPackageInstaller(), apkPath);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.mms_silent_installing_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The toast and finish happen whatever installApp returned; the caller gets
                    // that value unchanged.
                    finish();
                    return result;
                } else {
                    try {
                        DeviceOwnerUtil.isDeviceOwnerApp2(context);

                        // Request code 1 marks the install screen for onActivityResult.
                        startActivityForResult(ActivityLauncher.createInstallApkIntent(this, apkPath), 1);
                        return true;
                    } catch (Exception e) {
                        // Any failure to open the installer is logged and shown as a toast, then
                        // falls through to return false.
                        Logger.errorWithCause("failed to install mms app.", e);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.alart_activity_not_found_install_mms, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            } else {
                // the downloaded file is gone, so forget its path
                PrefsHelper.putString(context, "virus_scan_install_app_path", "");
            }
        }
        // Reached for an empty path, a missing file or a failed launch, so onResume goes on to
        // load the download page.
        return false;
    }

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form package:<name>; removing the scheme prefix leaves the
            // bare package name to compare.
            String packageName = intent.getDataString().replace("package:", "");
            // Broadcasts for any other package are ignored and leave the screen open.
            if ("com.mcafee.mdm".equals(packageName)) {
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    deleteDownloadedApk(context);
                    // A fresh install also starts the manager for that app; a change or replace
                    // only needs the downloaded APK removed.
                    MmsManager.getInstance(context).start();
                } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                 || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    deleteDownloadedApk(context);
                } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // nothing to clean up on removal
                }
                // Every matching broadcast clears the stored notify action and closes this screen,
                // whichever action it carried.
                MmsSettingsUtils.clearNotifyAction(context);
                
                finish();
            }
        }
    };

    /**
     * Chooses which package actions to listen for from the state, and registers only when that
     * step can happen. INSTALL listens for ADDED and UPGRADE for CHANGED or REPLACED, each only
     * when a vendor key exists. UNINSTALL listens for REMOVED only while the app is installed. Any
     * other state registers nothing.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");

        boolean isRegister = false;

        MmsState state = getMmsState();
        switch (state) {
        case MMS_INSTALL:
            if (!TextUtils.isEmpty(MmsSettings.loadVendorKey(getApplicationContext()))) {
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                isRegister = true;
            }
            break;
        case MMS_UPGRADE:
            if (!TextUtils.isEmpty(MmsSettings.loadVendorKey(getApplicationContext()))) {
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                isRegister = true;
            }
            break;
        case MMS_UNINSTALL:
            if (MmsManager.isMmsInstalled(getApplicationContext())) {
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                isRegister = true;
            }
            break;
        }
        if (isRegister) {
            registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * Static so the receiver can call it with its own context. An empty stored path makes it a
     * no-op. Otherwise the path is cleared even if delete fails or the file is already gone.
     */
    public static void deleteDownloadedApk(Context context) {
        String downloadedApkPath = PrefsHelper.getString(context, "virus_scan_install_app_path", "");
        if (!TextUtils.isEmpty(downloadedApkPath)) {
            File file = new File(downloadedApkPath);
            file.delete();
            PrefsHelper.putString(context, "virus_scan_install_app_path", "");
        }
    }

    /**
     * Returns true once a removal has been launched. It returns false when the app is absent or
     * the launch throws, and onResume then finishes the screen.
     */
    private boolean uninstallMmsApp() {
        boolean result = false;
        if (MmsManager.isMmsInstalled(this)) {
            registerPackageReceiver();
            try {
                // On a device owner whose policy blocks uninstalling apps, the user restriction is
                // lifted first; otherwise Android would refuse the uninstall.
                if (DeviceOwnerUtil.isDeviceOwnerApp2(this) && 
                        PolicyDispatcher.getPolicyBoolean(this, "disallow_uninstall_apps", false)) {
                    DeviceOwnerUtil.clearUserRestriction(this, UserManager.DISALLOW_UNINSTALL_APPS);
                }

                if (DeviceOwnerUtil.isDeviceOwnerWithPermissionApi(MmsAppConfirmActivity.this)) {
                    PackageInstallerUtil.uninstallPackageWithActivity(getPackageManager().getPackageInstaller(), MmsAppConfirmActivity.this, "com.mcafee.mdm");

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.mms_silent_uninstalled_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Request code 2 marks the uninstall screen for onActivityResult.
                    startActivityForResult(ActivityLauncher.createUninstallIntent("com.mcafee.mdm"), 2);
                }

                result = true;
            } catch (Exception e) {
                Logger.errorWithCause("failed to uninstall mms app.", e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.alart_activity_not_found_delete_app, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return result;
    }

    /**
     * The receiver is registered only in some states, and unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so that exception is logged
     * and ignored.
     */
    private void unregisterPackageReceiver() {
        if (null != packageReceiver) {
            try {
                unregisterReceiver(packageReceiver);
            } catch (Exception ignore) {
                Logger.verbose(ignore.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the installer and 2 the uninstaller. A result other than RESULT_OK closes this
        // activity, while RESULT_OK keeps it open until the package receiver finishes it.
        if (1 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
            }
        } else if (2 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virusscan_app_download);
    }

    @Override
    protected void onDestroy() {
        unregisterPackageReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Blanks the page while the screen is hidden; the next loadDownloadPage call loads it
            // again.
            webView.clearView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = getApplicationContext();
        // Runs on every return to the foreground, including after the installer or uninstaller
        // screen closes, so the state is checked again each time.
        if (!isMmsAppNeeded()) {
            MmsSettingsUtils.clearNotifyAction(context);
            finish();
            return;
        }

        MmsState state = getMmsState();
        if ((MmsState.MMS_INSTALL == state) 
               || (MmsState.MMS_UPGRADE == state)) {
            // Without a vendor key, INSTALL and UPGRADE do nothing here and the screen stays as it
            // is.
            if (!TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
                boolean result;
                // Silent install is chosen whenever this app is device owner with the permission
                // API; a true result means an install began, so the download page is skipped.
                result = installDownloadedApp(
                        DeviceOwnerUtil.isDeviceOwnerWithPermissionApi(MmsAppConfirmActivity.this));
                if (result) {
                    return;
                }

                // No usable APK is on hand, so the page is loaded and the user downloads a fresh
                // copy.
                loadDownloadPage();
            }
        } else if (MmsState.MMS_UNINSTALL == state) {
            boolean isUninstalling;
            isUninstalling = uninstallMmsApp();
            if (!isUninstalling) {
                finish();
            }
        }
    }

    /**
     * Posted to the UI thread because the download thread calls it; a null dialog means none has
     * been shown yet.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posted to the UI thread because the error comes from the download thread; the OK button only
     * closes the dialog.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(MmsAppConfirmActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog alert = builder.create();

                alert.show();
            }
        });
    }

    /**
     * Replaces any dialog already showing, so at most one is up. The user cannot cancel it, so
     * dismissProgress is the only way it closes.
     */
    private void showProgressDialog(final boolean silentInstall) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(MmsAppConfirmActivity.this, R.style.SynerenDialog);
                progressDialog.setTitle(R.string.app_name);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                if (silentInstall) {
                    progressDialog.setMessage(getString(R.string.mms_silent_installing_progress));
                } else {
                    progressDialog.setMessage(getString(R.string.virus_scan_downloading));
                }
                // show can throw once the activity's window is gone, for example after finish; the
                // error is printed and the dialog is skipped.
                try {
                    progressDialog.show();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left to KeyUtil.isNotNavigationKey; a true return marks the key as
        // consumed and keeps it from default handling.
        return KeyUtil.isNotNavigationKey(keyCode, event);
    }
}

/*
 * Prepares the Play Store and Play Services for a work environment, reporting progress from 0 to 1
 * and a final success or error to a single callback. provision stores the callback and config,
 * checks preconditions and then starts a chain of asynchronous steps, each calling the next from
 * its completion callback. The steps are the Play Store version (downloaded and installed for a
 * device owner), the Play Services version (checkin then update for an owner), enroller account
 * removal and enabling the work authenticator. Owner status from DeviceOwnerChecker decides which
 * branches may update packages and which may only check versions.
 */
package com.google.android.apps.work.dpcsupport;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import policy.PolicyAdminRegistry;

import java.io.InputStream;
import java.util.Collections;

class PlayAppsProvisioner {
  /**
   * Every entry must be declared in the app manifest, or provision fails with FAILED_PRECONDITION.
   */
  private static final String[] REQUIRED_PERMISSIONS =
      new String[] {
        "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
        "android.permission.GET_ACCOUNTS",
        "android.permission.MANAGE_ACCOUNTS",
        "android.permission.WRITE_SYNC_SETTINGS",
        "com.google.android.providers.gsf.permission.READ_GSERVICES"
      };
  private final AccountSyncDisabler accountWhitelister;
  private final Context context;
  private final DevicePolicyManager devicePolicyManager;
  private final DeviceOwnerChecker packageChecker;
  private final Handler handler;
  private final ComponentName adminComponent;
  private final PolicyAdminRegistry policyRegistry;
  /**
   * Minimum Play Services version. An installed version that meets it lets the flow continue even
   * when an update fails or cannot be attempted.
   */
  private final int requiredVersion;
  /**
   * callback and config are set by provision and read by every later step, so provision must run
   * before any of them.
   */
  private WorkEnvironmentCallback callback;
  private PlayVersionChecker versionChecker;
  private ProvisioningConfig config;
  private final WorkAccountHelper stateStore;

  /**
   * Builds the default collaborators; the longer constructor lets them be supplied instead, while
   * DevicePolicyManager, DeviceOwnerChecker and PlayVersionChecker are always created from the
   * context.
   */
  PlayAppsProvisioner(
      Context context,
      ComponentName adminComponent,
      Handler handler,
      int requiredVersion) {
    this(
        context,
        adminComponent,
        handler,
        new WorkAccountHelper(context),
        new AccountSyncDisabler(context),
        new PolicyAdminRegistry(context, adminComponent),
        requiredVersion);
  }

  PlayAppsProvisioner(
      Context context,
      ComponentName adminComponent,
      Handler handler,
      WorkAccountHelper stateStore,
      AccountSyncDisabler accountWhitelister,
      PolicyAdminRegistry policyRegistry,
      int requiredVersion) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.handler = handler;
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    this.packageChecker = new DeviceOwnerChecker(context);
    this.versionChecker = new PlayVersionChecker(context);
    this.stateStore = stateStore;
    this.accountWhitelister = accountWhitelister;
    this.policyRegistry = policyRegistry;
    this.requiredVersion = requiredVersion;
  }

  /**
   * Progress for this stage runs from .45 to .7. An update progress p maps to .45 + .25 * p, so p
   * = .5 reports .575.
   */
  private void updatePlayServices() {
    final float MAX_PLAY_SERVICES_PROGRESS = .7f;
    final float FIRST_UPDATE_STEP = .45f;
    final float PLAY_SERVICES_TOTAL_PROGRESS =
        MAX_PLAY_SERVICES_PROGRESS - FIRST_UPDATE_STEP;

    WorkEnvironmentCallback packageUpdateCallback = new WorkEnvironmentCallback() {
      @Override
      public void onError(SetupError error) {
        // A failed update is tolerated when the installed Play Services already meets
        // requiredVersion.
        if (versionChecker.isPlayServicesVersionSufficient(requiredVersion)) {
          reportProgress(MAX_PLAY_SERVICES_PROGRESS);
          removeEnrollerAccounts();
        } else {
          reportError(error);
        }
      }

      @Override
      public void onSuccess() {
        reportProgress(MAX_PLAY_SERVICES_PROGRESS);
        removeEnrollerAccounts();
      }

      @Override
      public void onProgress(float progress) {
        reportProgress(FIRST_UPDATE_STEP + PLAY_SERVICES_TOTAL_PROGRESS * progress);
      }
    };
    CheckinHelper checkinHelper = new CheckinHelper(context, handler);

    // Checkin must complete first. Only its success kills the Play Store process and starts the
    // update, and both checkin error paths fall back to the same version check as an update error.
    checkinHelper.ensureCheckinComplete(new WorkEnvironmentCallback() {

      @Override
      public void onError(SetupError error) {
        if (versionChecker.isPlayServicesVersionSufficient(requiredVersion)) {
          reportProgress(MAX_PLAY_SERVICES_PROGRESS);
          removeEnrollerAccounts();
        } else {
          reportError(error);
        }
      }

      @Override
      public void onErrorWithCause(SetupError error, Throwable cause) {
        if (versionChecker.isPlayServicesVersionSufficient(requiredVersion)) {
          reportProgress(MAX_PLAY_SERVICES_PROGRESS);
          removeEnrollerAccounts();
        } else {
          reportErrorWithCause(error, cause);
        }
      }

      @Override
      public void onSuccess() {
        killPlayStoreProcess();
        Log.i("dpcsupport", "Updating Play Services.");
        PackageUpdateScheduler packageUpdater = new PackageUpdateScheduler(context, handler);
        packageUpdater.start(packageUpdateCallback, "com.google.android.gms", config);
      }
    });
  }

  private void ensurePlayServicesVersion() {

    // With allowSkip false, no Play Services version check is made; the flow goes straight to .7
    // and enroller account removal.
    if (!config.allowSkip) {
      reportProgress(.7f);
      removeEnrollerAccounts();
      return;
    }
    Log.i(
        "dpcsupport",
        "Ensuring Play Services has required version. Preferred ver: " + config.gmsVersion);

    // Owners can update, so they are held to the preferred config.gmsVersion; anyone else can only
    // be checked against requiredVersion.
    if (packageChecker.isDeviceOrProfileOwner()) {
      if (versionChecker.meetsPreferredPlayServicesVersion(config.gmsVersion, requiredVersion)) {
        reportProgress(.7f);
        removeEnrollerAccounts();
      } else {
        reportProgress(.45f);
        updatePlayServices();
      }
    } else {
      if (versionChecker.isPlayServicesVersionSufficient(requiredVersion)) {
        reportProgress(.7f);
        removeEnrollerAccounts();
      } else {
        Log.e("dpcsupport", "Play Services needs to be updated, but cannot update.");
        reportError(SetupError.PLAY_SERVICES_OUTDATED);
      }
    }
  }

  private void ensurePlayStoreVersion() {
    Log.i("dpcsupport", "Ensuring Play Store has required version.");
    // Only a device owner downloads and installs the Play Store, starting at .05. Other callers
    // fail with PLAY_STORE_OUTDATED unless the installed version is already sufficient.
    if (packageChecker.isDeviceOwner()) {
      Log.i("dpcsupport", "Checking preferred version: " + config.playStoreVersion);
      if (versionChecker.meetsPreferredPlayStoreVersion(config.playStoreVersion)) {
        reportProgress(.4f);
        ensurePlayServicesVersion();
      } else {
        reportProgress(.05f);
        downloadPlayStore();
      }
    } else {
      if (versionChecker.isPlayStoreVersionSufficient()) {
        reportProgress(.4f);
        ensurePlayServicesVersion();
      } else {
        Log.e("dpcsupport", "Play Store needs to be updated, but cannot update.");
        reportError(SetupError.PLAY_STORE_OUTDATED);
      }
    }
  }

  /**
   * Re-checks the Play Store version after an install attempt, whatever its result, and reports
   * PLAY_SERVICES_OUTDATED when it is still insufficient.
   */
  private void ensurePlayServicesInstalled() {
    if (versionChecker.isPlayStoreVersionSufficient()) {
      reportProgress(.4f);
      ensurePlayServicesVersion();
    } else {
      reportError(SetupError.PLAY_SERVICES_OUTDATED);
    }
  }

  /**
   * Download progress maps into .05 to .25, so p = .5 reports .05 + .2 * .5 = .15. A failed
   * download still continues when the installed Play Store is sufficient.
   */
  private void downloadPlayStore() {
    Log.i("dpcsupport", "Downloading Play Store.");
    new PlayStoreDownloader(context, handler)
        .download(new PlayStoreDownloader.DownloadListener2() {

              @Override
              public void onFailure(SetupError error) {
                Log.i("dpcsupport", "Play Store download failed.");
                if (versionChecker.isPlayStoreVersionSufficient()) {
                  reportProgress(.4f);
                  ensurePlayServicesVersion();
                } else {
                  reportError(error);
                }
              }

              @Override
              public void onDownloadComplete(InputStream apkStream) {
                Log.i("dpcsupport", "Play Store download complete.");
                reportProgress(.25f);
                installPlayStore(apkStream);
              }

              @Override
              public void onProgress(float progress) {
                reportProgress(.05f + .2f * progress);
              }
            });
  }

  private void installPlayStore(InputStream apkStream) {
    Log.i("dpcsupport", "Installing Play Store.");

    PlayStoreInstaller installer = new PlayStoreInstaller(context, adminComponent, handler);
    installer.install(
        apkStream,
        new WorkEnvironmentCallback() {
          @Override
          public void onError(SetupError error) {
            Log.i("dpcsupport", "Play Store install failed.");
            ensurePlayServicesInstalled();
          }

          @Override
          public void onSuccess() {
            Log.i("dpcsupport", "Play Store installation complete.");
            reportProgress(.4f);
            ensurePlayServicesInstalled();
          }
        });
  }

  /**
   * Reads the global device_provisioned setting, treating a missing value as 0, so only an
   * explicit 1 counts as provisioned.
   */
  private boolean isDeviceProvisioned() {
    return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 1;
  }

  private boolean hasArcFeature() {
    return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
  }

  /**
   * Runs only for a profile owner. Without KILL_BACKGROUND_PROCESSES, it stops the Play Store
   * process by hiding and then unhiding the package through DevicePolicyManager.
   */
  private void killPlayStoreProcess() {
    if (!packageChecker.isProfileOwner()) {
      return;
    }
    if (context.checkCallingOrSelfPermission(permission.KILL_BACKGROUND_PROCESSES)
        == PackageManager.PERMISSION_GRANTED) {
      Log.i("dpcsupport", "Trying to kill Play app using killBackgroundProcesses.");
      ActivityManager am =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      am.killBackgroundProcesses("com.android.vending");
    } else {
      // Fallback to hide/unhide to kill Play
      Log.i("dpcsupport", "Missing KILL_BACKGROUND_PROCESSES, use setApplicationHidden to kill Play");
      devicePolicyManager.setApplicationHidden(adminComponent, "com.android.vending", true);
      devicePolicyManager.setApplicationHidden(adminComponent, "com.android.vending", false);
    }
  }

  private void removeEnrollerAccounts() {
    final float ENROLLER_ACCOUNT_REMOVAL_PROGRESS = .8f;
    // Accounts are removed only for a device owner or an organization-owned managed profile; other
    // callers skip straight to .8 and the authenticator step.
    if (!packageChecker.isDeviceOwner() && !packageChecker.isOrganizationOwnedWithManagedProfile()) {
      reportProgress(ENROLLER_ACCOUNT_REMOVAL_PROGRESS);
      enableWorkAccountAuthenticator();
      return;
    }

    Log.i("dpcsupport", "Removing enroller accounts.");
    EnrollerAccountRemover remover = new EnrollerAccountRemover(context);

    // A false result ends the flow with FAILED_TO_REMOVE_ENROLLER_ACCOUNT, and no later step runs.
    boolean success = remover.removeEnrollerAccounts();
    if (success) {
      reportProgress(ENROLLER_ACCOUNT_REMOVAL_PROGRESS);
      enableWorkAccountAuthenticator();
    } else {
      reportError(WorkEnvironmentCallback.SetupError.FAILED_TO_REMOVE_ENROLLER_ACCOUNT);
    }
  }

  private void enableWorkAccountAuthenticator() {
    // When config.showProgress is false, the authenticator is not enabled and success is reported
    // without the final 1.0 progress.
    if (!config.showProgress) {
      reportCompletion();
      return;
    }
    Log.i("dpcsupport", "Enabling work account authenticator.");
    WorkAuthenticatorEnabler enabler =
        new WorkAuthenticatorEnabler(context, adminComponent, packageChecker, stateStore);
    // A null SetupError means the authenticator was enabled.
    SetupError error = enabler.enableWorkAuthenticator();
    if (error == null) {
      reportProgress(1.0f);
      reportCompletion();
    } else {
      reportError(error);
    }
  }

  /**
   * Each precondition failure reports one error and returns before this method changes anything on
   * the device.
   */
  void provision(WorkEnvironmentCallback callback, ProvisioningConfig config) {
    this.callback = callback;
    this.config = config;
    if (!this.versionChecker.isPlayStoreInstalled()) {
      reportError(SetupError.PLAY_STORE_NOT_FOUND);
      return;
    }
    if (!this.versionChecker.isPlayServicesInstalled()) {
      reportError(SetupError.PLAY_SERVICES_NOT_FOUND);
      return;
    }
    // Before Android Q, unless the device has the ARC device-management feature, setup must have
    // finished (device_provisioned is 1) before provisioning can start.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && !hasArcFeature()
        && !isDeviceProvisioned()) {
      // prior to Q, assert provisioning status
      String logError = "SetupWizard is still running.";
      Log.e(
          "dpcsupport",
          "SetupWizard is still running. Please wait for onProfileProvisioningComplete before calling");
      reportErrorWithCause(SetupError.FAILED_PRECONDITION, new IllegalStateException(logError));
      return;
    }
    ManifestChecker manifestChecker = new ManifestChecker(context, adminComponent, packageChecker);
    if (!manifestChecker.hasPermissions(REQUIRED_PERMISSIONS)) {
      String logError = "Must have expected permissions in manifest for provisioning.";
      Log.e("dpcsupport", logError);
      reportErrorWithCause(SetupError.FAILED_PRECONDITION, new IllegalStateException(logError));
      return;
    }

    // Compares the Play services client constant compiled into this app with 11200000, so this
    // check depends on the build, not the device.
    if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE < 11200000) {
      String logError = "Must have gmscore sdk version at least " + 11200000;
      Log.e("dpcsupport", logError);
      reportErrorWithCause(SetupError.FAILED_PRECONDITION, new IllegalStateException(logError));
      return;
    }

    // On API 26 only, a profile owner enables Chrome if the given flag bit is clear in its
    // application flags, then blocks its uninstall; a missing Chrome is only logged.
    if (Build.VERSION.SDK_INT == 26 && packageChecker.isProfileOwner()) {
      try {
        PackageInfo chromeInfo =
            context
                .getPackageManager()
                .getPackageInfo("com.android.chrome", PackageManager.GET_UNINSTALLED_PACKAGES);
        if ((chromeInfo.applicationInfo.flags & 8388608) == 0) {
          Log.i("dpcsupport", "Enabling Chrome");
          devicePolicyManager.enableSystemApp(adminComponent, "com.android.chrome");
        }
        Log.i("dpcsupport", "Prevent uninstall of Chrome");
        devicePolicyManager.setUninstallBlocked(adminComponent, "com.android.chrome", true);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("dpcsupport", "Chrome not found.", e);
      }
    }
    // Enroller account sync is disabled before any Play step runs, for every caller that passes
    // the preconditions.
    accountWhitelister.disableEnrollerAccountSync();
    // Registration with an empty list happens only for profile or device owners.
    if (packageChecker.isProfileOwner() || packageChecker.isDeviceOwner()) {
      policyRegistry.register(Collections.<String>emptyList());
    }
    ensurePlayStoreVersion();
  }

  /**
   * Each report helper forwards to the callback stored by provision, so none may run before it.
   */
  private void reportProgress(float progress) {
    callback.onProgress(progress);
  }

  private void reportError(SetupError error) {
    callback.onError(error);
  }

  private void reportErrorWithCause(SetupError error, Throwable cause) {
    callback.onErrorWithCause(error, cause);
  }

  private void reportCompletion() {
    callback.onSuccess();
  }
}

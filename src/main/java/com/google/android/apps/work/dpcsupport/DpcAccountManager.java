package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import com.google.android.apps.work.dpcsupport.AccountRemovalCallback.RemovalError;
import com.google.android.apps.work.dpcsupport.AddAccountListener.AddAccountStatus;
import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback.SetupError;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Class for (device policy controller) DPCs to manage accounts.
 *
 * <ul>
 *   <li>Create account, see
 *         {@link DpcAccountManager#addAndroidForWorkAccount(String, AddAccountListener)}
 *   <li>Remove managed accounts, see
 *       {@link DpcAccountManager#removeAllAndroidForWorkAccounts(AccountRemovalCallback)}
 *   <li>Set up the working environment, see
 *        {@link DpcAccountManager#ensureWorkingEnvironment(WorkEnvironmentCallback)}
 * </ul>
 */
public class DpcAccountManager {

  private static final String TAG = "dpcsupport";

  private final ComponentName adminComponent;
  private final Context context;
  private final int clientVersion;

  /**
   * Creates an instance of {@link DpcAccountManager} with provided configs.
   *
   * @param context Context object
   * @param adminComponent Receiver component name for the device policy
   */
  public DpcAccountManager(final Context context, final ComponentName adminComponent) {
    this(context, adminComponent, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
  }

  /**
   * Creates an instance of {@link DpcAccountManager} with provided configs.
   *
   * @param context Context object
   * @param adminComponent Receiver component name for the device policy
   * @param clientVersion Google Play services client version
   */
  public DpcAccountManager(
      final Context context, final ComponentName adminComponent, final int clientVersion) {
    // Keeps the application context because it is used on worker threads that can outlive an
    // Activity.
    this.context = context.getApplicationContext();
    this.adminComponent = adminComponent;
    this.clientVersion = clientVersion;
    Log.i(TAG, "Version: 20230418");
  }

  /** Returns the ComponentName for this DPC. */
  ComponentName getAdminComponent() {
    return adminComponent;
  }

  /** Returns the Context. */
  Context getContext() {
    return context;
  }

  /** Returns the clientVersion. */
  int getClientVersion() {
    return clientVersion;
  }

  /**
   * Adds a new Android for Work account for the DPC. The work is done on a background thread and
   * the listener is called on the main looper. An uncaught exception on the background thread is
   * reported as {@link AddAccountStatus#EXCEPTION_ADDING_ACCOUNT}.
   *
   * @param dpcAccountType account type used when creating account
   * @param listener listener reporting account creation progress and errors.
   * @throws RuntimeException if the Google Play services client library is too old
   */
  public void addAndroidForWorkAccount(
      final String dpcAccountType, final AddAccountListener listener) {
    // Throws on the caller's thread before any worker starts, so the listener is never called in
    // that case.
    checkPlayServicesVersion();
    startAddAccount(dpcAccountType, listener, new Handler(Looper.getMainLooper()));
  }

  /**
   * Each call starts its own HandlerThread; WorkAccountAdder runs there and every listener call is
   * reposted to handler.
   */
  private void startAddAccount(
      final String dpcAccountType,
      final AddAccountListener listener,
      final Handler handler) {
    final HandlerThread thread = new HandlerThread("addAndroidForWorkAccount-Handler");
    // Set before start(), so an exception in the posted work becomes EXCEPTION_ADDING_ACCOUNT on
    // the main looper instead of reaching the default handler.
    thread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, final Throwable e) {
        Log.e(TAG, "Failed to add account. ", e);
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onFailureWithCause(AddAccountStatus.EXCEPTION_ADDING_ACCOUNT, e);
          }
        });
      }
    });
    // WorkAccountAdder reports from the worker thread, while the caller sees callbacks only on
    // handler's looper, in the order reported.
    final AddAccountListener mainThreadListener = new AddAccountListener() {
      @Override
      public void onAccountReady(final Account account, final String hint) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onAccountReady(account, hint);
          }
        });
      }

      @Override
      public void onFailure(final AddAccountStatus status) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onFailure(status);
          }
        });
      }

      @Override
      public void onFailureWithCause(final AddAccountStatus status, final Throwable throwable) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onFailureWithCause(status, throwable);
          }
        });
      }
    };
    // The thread must be started before getLooper(), which waits for the looper and returns null
    // for an unstarted thread.
    thread.start();
    Handler workerHandler = new Handler(thread.getLooper());
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        new WorkAccountAdder(getContext(), getAdminComponent())
            .addAccount(dpcAccountType, getClientVersion(), mainThreadListener);
      }
    });
  }

  /**
   * Only addAndroidForWorkAccount and removeAllAndroidForWorkAccounts call this; the
   * working-environment methods do not.
   */
  private void checkPlayServicesVersion() {
    if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE < 11200000) {
      throw new RuntimeException(
          "Please update Google Play Services client library to 11.4.0");
    }
  }

  /**
   * Ensures the working environment with the default options. The work is done on a background
   * thread and the callback is called on the main looper.
   *
   * @param callback callback to communicate DPC about the current state of environment setup
   *         progress.
   */
  public void ensureWorkingEnvironment(WorkEnvironmentCallback callback) {
    // Uses the builder defaults from ProvisioningConfig.
    ensureWorkingEnvironmentWithOptions(
          new ProvisioningConfig.WorkingEnvironmentOptionsBuilder().build(), callback);

  }

  /**
   * Ensures the working environment with the given options. The work is done on a background
   * thread and the callback is called on the main looper. An uncaught exception on the background
   * thread is reported as {@link SetupError#EXCEPTION}.
   *
   * @param options options for setting up the working environment
   * @param callback callback to communicate DPC about the current state of environment setup
   *         progress.
   * @throws IllegalArgumentException if options is null
   */
  public void ensureWorkingEnvironmentWithOptions(ProvisioningConfig options,
      WorkEnvironmentCallback callback) {

    // Checked on the caller's thread, so a null options surfaces as an exception, not a callback;
    // callback itself is not checked.
    if (options == null) {
      throw new IllegalArgumentException("WorkingEnvironmentOptions should not be null");
    }

    startWorkingEnvironment(options, callback, new Handler(Looper.getMainLooper()));
  }

  /**
   * Same threading pattern as startAddAccount, with uncaught exceptions reported as
   * SetupError.EXCEPTION.
   */
  private void startWorkingEnvironment(final ProvisioningConfig options,
      final WorkEnvironmentCallback callback,
      final Handler handler) {

    final HandlerThread thread = new HandlerThread("ensureWorkingEnvironment-Handler");
    thread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, final Throwable e) {
        Log.e(TAG, "Failed to ensure working environment. ", e);
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Goes through onErrorWithCause so the callback also receives the Throwable.
            callback.onErrorWithCause(SetupError.EXCEPTION, e);
          }
        });
      }
    });

    final WorkEnvironmentCallback mainThreadCallback = new WorkEnvironmentCallback() {
      @Override
      public void onError(final SetupError error) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onError(error);
          }
        });
      }

      @Override
      public void onErrorWithCause(final SetupError error, final Throwable throwable) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onErrorWithCause(error, throwable);
          }
        });
      }

      @Override
      public void onProgress(final float progressPercentage) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onProgress(progressPercentage);
          }
        });
      }

      @Override
      public void onSuccess() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess();
          }
        });
      }
    };
    thread.start();
    // The provisioner gets this worker handler, so anything it posts runs on the same thread,
    // still under the uncaught-exception handler above.
    final Handler workerHandler = new Handler(thread.getLooper());
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        new PlayAppsProvisioner(getContext(), getAdminComponent(),
            workerHandler, getClientVersion()).provision(mainThreadCallback, options);
      }
    });
  }

  /**
   * Removes all added Android for Work accounts. The work is done on a background thread and the
   * listener is called on the main looper. An uncaught exception on the background thread is
   * reported as {@link RemovalError#EXCEPTION_REMOVING_ACCOUNT}.
   *
   * @param listener listener reporting removals progress and errors.
   * @throws RuntimeException if the Google Play services client library is too old
   */
  public void removeAllAndroidForWorkAccounts(AccountRemovalCallback listener) {
    checkPlayServicesVersion();
    startRemoveAllAccounts(listener, new Handler(Looper.getMainLooper()));
  }

  /**
   * Same pattern again; uncaught exceptions become EXCEPTION_REMOVING_ACCOUNT through
   * onErrorWithCause.
   */
  private void startRemoveAllAccounts(final AccountRemovalCallback listener,
                                      final Handler handler) {
    final HandlerThread thread = new HandlerThread("removeAllAndroidForWorkAccounts-Handler");
    thread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, final Throwable e) {
        Log.e(TAG, "Failed to remove accounts. ", e);
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onErrorWithCause(RemovalError.EXCEPTION_REMOVING_ACCOUNT, e);
          }
        });
      }
    });
    final AccountRemovalCallback mainThreadCallback = new AccountRemovalCallback() {
      @Override
      public void onError(final RemovalError removerError) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onError(removerError);
          }
        });
      }

      @Override
      public void onErrorWithCause(final RemovalError removerError, final Throwable throwable) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onErrorWithCause(removerError, throwable);
          }
        });
      }

      @Override
      public void onSuccess() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onSuccess();
          }
        });
      }
    };
    thread.start();
    final Handler workerHandler = new Handler(thread.getLooper());
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        new WorkAccountRemover(getContext())
            .removeAccounts(getClientVersion(), mainThreadCallback);
      }
    });
  }
}

/*
 * Coordinates a device and work-profile provisioning update through one shared
 * ProvisioningManager. It tracks the attempt in a NONE, UPDATING, SUCCESS, FAILED state, runs the
 * work-environment account callback through DeviceOwnerUtil, and reports results to a
 * ProvisioningListener. The completion flags and setup tokens are static, so every caller sees the
 * same values. resetState clears them, and saveState and restoreState carry them through a Bundle
 * together with the RegisterScenario session. Both Bundle methods call into the session directly,
 * so startSession must have run first.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback;

import app.util.DeviceOwnerUtil;
import provisioning.ProvisioningParams;

public class ProvisioningManager {
    /**
     * Created lazily by getInstance on its first call. The state and session fields below belong
     * to this single object.
     */
    private static ProvisioningManager instance;

    public interface ProvisioningListener {
        void onSuccess();
        void onFailure();
        void onProgress(float progress);
    }

    private enum ProvisioningState {
        NONE,
        UPDATING,
        SUCCESS,
        FAILED
    }

    /**
     * These four values are static, unlike state, so they are shared across the whole process.
     * They change only through the static setters, resetState and restoreState.
     */
    private static volatile boolean deviceComplete = false;
    private static volatile boolean profileComplete = false;
    private static String deviceSetupToken = "";
    private static String profileSetupToken = "";

    /**
     * startUpdate moves this from NONE to UPDATING, and the callback then sets SUCCESS or FAILED.
     * checkUpdateStatus can also set SUCCESS or FAILED directly. startUpdate puts it back to NONE
     * when the device checks fail.
     */
    private ProvisioningState state = ProvisioningState.NONE;

    private RegisterScenario session;

    // === インスタンス支援 ===
    public static ProvisioningManager getInstance() {
        if (instance == null) {
            instance = new ProvisioningManager();
        }
        return instance;
    }

    /**
     * Cancels the old session's pending tasks but keeps the reference, so restoreState can reuse
     * the same session object.
     */
    private void notifySessionReset() {
        if (session != null) {
            session.cancelTasks();
        }
    }

    public boolean isSessionActive() {
        // Returns false before any startSession call.
        return session != null && session.isRunning();
    }

    // === ブロードキャスト ===
    public static void sendProvisioningBroadcast(Context context, boolean AppResult) {
        Intent intent = new Intent("com.syneren.android.mdm.PROFILE_OWNER_PROVISIONING_COMPLETE");
        intent.putExtra("profile_provisioning_result", AppResult);
        context.sendBroadcast(intent);
    }

    public static void startBackgroundUpdate(Context context) {
        // Returns quietly unless the device is managed and holds the provisioning account. The
        // account callback then runs without touching state or any listener.
        if (!DeviceOwnerUtil.isDeviceManaged(context)) return;
        if (!DeviceOwnerUtil.hasAfwProvisioningAccount(context)) return;

        DeviceOwnerUtil.runAccountCallback(context, new WorkEnvironmentCallback() {
            @Override
            public void onError(WorkEnvironmentCallback.SetupError error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    // === 状態初期化 ===
    public static void resetState() {
        // Only the shared flags and tokens go back to false and empty. The state and the session
        // are left as they are.
        deviceComplete = false;
        profileComplete = false;
        deviceSetupToken = "";
        profileSetupToken = "";
    }

    // === アップデート参照 ===
    public boolean canStart() {
        // By operator precedence, FAILED alone makes this true with no device checks, while NONE
        // needs both checks. UPDATING and SUCCESS give false. Example: with state FAILED on an
        // unmanaged device, this returns true, and startUpdate then resets state to NONE and calls
        // onFailure.
        return (DeviceOwnerUtil.isDeviceManaged(getContext()) &&
                DeviceOwnerUtil.hasAfwProvisioningAccount(getContext()) &&
                state == ProvisioningState.NONE) || state == ProvisioningState.FAILED;
    }

    public void startUpdate(final ProvisioningListener listener) {
        // A finished update is not repeated; the listener hears success at once.
        if (state == ProvisioningState.SUCCESS) {
            listener.onSuccess();
            return;
        }

        // From FAILED the checks may no longer hold. The listener is told, and the state goes back
        // to NONE so that canStart applies both checks to the next try.
        if (!DeviceOwnerUtil.isDeviceManaged(getContext())
                || !DeviceOwnerUtil.hasAfwProvisioningAccount(getContext())) {
            state = ProvisioningState.NONE;
            listener.onFailure();
            return;
        }

        // Set before the callback starts, so canStart returns false while it runs.
        state = ProvisioningState.UPDATING;

            // The state changes below happen whenever the callback fires, which may be after
            // startUpdate returns. Progress is relayed to the listener without changing state.
            DeviceOwnerUtil.runAccountCallback(getContext(), new WorkEnvironmentCallback() {
                @Override
                public void onSuccess() {
                    state = ProvisioningState.SUCCESS;
                    listener.onSuccess();
                }

                @Override
                public void onError(WorkEnvironmentCallback.SetupError error) {
                    state = ProvisioningState.FAILED;
                    listener.onFailure();
                }

                @Override
                public void onProgress(float progress) {
                    listener.onProgress(progress);
                }
            });
    }

    public void checkUpdateStatus() {
        // If either check fails, the state is left unchanged. Otherwise the callback result
        // overwrites whatever state is current, without a listener.
        if (!DeviceOwnerUtil.isDeviceManaged(getContext())) return;
        if (!DeviceOwnerUtil.hasAfwProvisioningAccount(getContext())) return;

        DeviceOwnerUtil.runAccountCallback(getContext(), new WorkEnvironmentCallback() {
            @Override
            public void onSuccess() {
                state = ProvisioningState.SUCCESS;
            }

            @Override
            public void onError(WorkEnvironmentCallback.SetupError error) {
                state = ProvisioningState.FAILED;
            }
        });
    }

    // === セッション管理処理
    public void saveState(Bundle bundle) {
        // These keys must match the ones read in restoreState.
        bundle.putBoolean(
            "device_complete_bundle_key",
            deviceComplete
        );
        bundle.putBoolean(
            "profile_complete_bundle_key",
            profileComplete
        );
        bundle.putString(
            "device_setup_token_bundle_key",
            deviceSetupToken
        );
        bundle.putString(
            "profile_setup_token_bundle_key",
            profileSetupToken
        );
        session.saveState(bundle);
    }

    public void restoreState(Bundle bundle, ProvisioningParams params) {
        notifySessionReset();

        session.setListener(params);

        // A missing key falls back to false or the empty string, the same values resetState sets.
        deviceComplete =
            bundle.getBoolean(
                "device_complete_bundle_key",
                false
            );
        profileComplete =
            bundle.getBoolean(
                "profile_complete_bundle_key",
                false
            );
        deviceSetupToken =
            bundle.getString(
                "device_setup_token_bundle_key",
                ""
            );
        profileSetupToken =
            bundle.getString(
                "profile_setup_token_bundle_key",
                ""
            );
        // The session restarts only after the shared flags and tokens have been restored from the
        // same bundle.
        session.restart(bundle);
    }

    // === セッション開始 ===
    public void startSession(ProvisioningParams params) {
        // Replaces any earlier session reference without stopping it first.
        this.session =
            new RegisterScenario(
                getContext(), params
            );
        this.session.start();
    }

    // === 停止通知 ===
    public void cancelSetup() {
        // With no session, nothing happens, not even the toast. The shared values are cleared
        // before the session is stopped. The reference is kept, so isSessionActive afterwards
        // depends on the session's own isRunning.
        if (this.session != null) {
            resetState();
            this.session.stop();
            this.session.cancelTasks();
            SynerenApplication.AppStatus.showToast(getContext().getString(
                R.string.register_senario_cancel_toast_message
            ), false);
        }
    }

    // === コンテキスト支援 ===
    private Context getContext() {
        // Uses the application-wide context, so these methods work without an Activity.
        return SynerenApplication.AppStatus.getAppContext();
    }

    // === Getter/Setter（状態共有） ===
    public static String getDeviceSetupToken() {
        return deviceSetupToken;
    }

    public static String getProfileSetupToken() {
        return profileSetupToken;
    }

    public static boolean isDeviceComplete() {
        return deviceComplete;
    }

    public static boolean isProfileComplete() {
        return profileComplete;
    }

    public static void setDeviceComplete(boolean complete) {
        deviceComplete = complete;
    }

    public static void setDeviceSetupToken(String token) {
        deviceSetupToken = token;
    }

    public static void setProfileComplete(boolean complete) {
        profileComplete = complete;
    }

    public static void setProfileSetupToken(String token) {
        profileSetupToken = token;
    }
}

/*
 * Resets the device or work-profile password. From Oreo on it uses a reset token; before Oreo it
 * uses the older resetPassword call. A random token is generated once, registered with
 * DevicePolicyManager, and kept in device-protected preferences so it can be read before the user
 * unlocks. The manager posts a notification that opens the confirm-credential screen so the token
 * can become active. Each reset returns a result string, "reset_success" on success. A successful
 * reset whose requirements were reset also sets a policy flag to announce the password update.
 */
package app.policy;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;

public class PasswordResetManager extends AdminBase {

    private final String prefsName = "password-token";

    private final String tokenKey = "token";

    private final String agentMarker = "mdm-agent";

    private KeyguardManager keyguardManager;

    /**
     * Private; use create. KeyguardManager is fetched only from Oreo on, and every path that
     * reaches it checks the same version first.
     */
    private PasswordResetManager(Context context) {
        super(context);

        if (DeviceCapabilities.isOreoOrLater()) {
            keyguardManager = context.getSystemService(KeyguardManager.class);
        }
    }

    /**
     * Any failure while building the intent or posting the notification is logged and swallowed.
     * The notification receives the inverted active flag.
     */
    private void launchConfirmCredential(boolean isTokenActive) {
        try {
            Intent intent = createConfirmCredentialIntent();
            NotificationHelper.notifyActivatePasswordToken(context, intent, !isTokenActive);
        } catch (Exception e) {
            Logger.info("Exception KeyguardManager.createConfirmDeviceCredentialIntent");
            Logger.info(e.getMessage());
        }
    }

    // The stored token is Base64-encoded, wrapped in markers, then Base64-encoded again.
    private byte[] loadResetToken() {
        byte[] result = null;

        // Device-protected storage keeps the token readable in direct-boot mode, before the first
        // unlock.
        SharedPreferences shared = this.context.createDeviceProtectedStorageContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String value = shared.getString(tokenKey, null);

        if (value != null) {
            // The marker contains '-', which is not in the standard Base64 alphabet. So replaceAll
            // can only strip the two wrappers, never any part of the inner token.
            String encoded =  new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).replaceAll(agentMarker, "");

            try {
                result = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void saveResetToken(byte[] token) {
        SharedPreferences shared = this.context.createDeviceProtectedStorageContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor write = shared.edit();

        if (token != null) {
            // Example: a 32-byte token gives 44 Base64 characters, 62 bytes once wrapped, and 84
            // characters after the outer encoding.
            byte[] encoded = ((agentMarker) + Base64.getEncoder().encodeToString(token) + agentMarker).getBytes(StandardCharsets.UTF_8);

            String encodedToken = Base64.getEncoder().encodeToString(encoded);

            write.putString(tokenKey, encodedToken);
        } else {
            // A null token removes the entry, so the next load returns null.
            write.remove(tokenKey);
        }

        // apply writes to disk asynchronously, but the in-memory value is visible to the next load
        // at once.
        write.apply();
    }

    /**
     * Returns null below Oreo, when the app is neither device owner nor in a managed profile, or
     * when no token can be made and registered. A stored token is returned without checking that
     * it is still registered or active.
     */
    public byte[] getOrCreateResetToken() {
        if (!DeviceCapabilities.isOreoOrLater()) {
            return null;
        }

        if (!(DeviceOwnerUtil.isDeviceOwnerApp2(this.context) || DeviceOwnerUtil.isManagedProfile(this.context))) {
            return null;
        }

        byte[] token = this.loadResetToken();

        if (token == null) {
            try {
                // Generates 32 random bytes. The token is saved only after DevicePolicyManager
                // accepts it, so a rejected token is never stored.
                token = SecureRandom.getInstance("SHA1PRNG").generateSeed(32);
                boolean tokenSet;

                try {
                    tokenSet = devicePolicyManager.setResetPasswordToken(adminComponent, token);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    tokenSet = false;
                }

                if (tokenSet) {
                    this.saveResetToken(token);
                    // Prompts the user right after registration so the new token can be activated.
                    this.confirmCredentialIfActive();
                } else {
                    token = null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                token = null;
            }

            if (token == null) {
                return null;
            }
        }

        return token;
    }

    /**
     * Posts the notification whether or not the token is active; only the Oreo and owner checks
     * stop it.
     */
    public void confirmCredentialIfActive() {
        if (!DeviceCapabilities.isOreoOrLater()) {
            return;
        }

        if (!DeviceOwnerUtil.isDeviceOwnerApp2(this.context) && !DeviceOwnerUtil.isManagedProfile(this.context)) {
            return;
        }

        boolean isTokenActive = this.isTokenActive();
        this.launchConfirmCredential(isTokenActive);
    }

    public String resetPassword() {
        return this.resetPasswordInternal("", false);
    }

    public String resetPasswordInternal(String password, boolean setCredential) {
        // This generic failure text is returned unless a later path replaces it with
        // "reset_success" or a more specific reason.
        String ret = "password can't be reset because failed to perform reset.";

        // Stops early only when all three hold: resets while locked are not supported, the user is
        // still locked, and the password is empty.
        if (!(DeviceCapabilities.supportsLockedPasswordReset() || !SynerenApplication.AppStatus.isUserLocked() || !TextUtils.isEmpty(password))) {
            Logger.verbose("[DirectBootMode] I3ResetPassword reset");

            return ret;
        }

        // Before Oreo, a personal-profile-only setup cannot clear the password with an empty
        // string.
        if (!DeviceCapabilities.isOreoOrLater() && DeviceOwnerUtil.isPersonalProfileOnly(this.context) && TextUtils.isEmpty(password)) {
            return "password can't be reset because can not perform in the work profile of N.";
        }

        // Runs before any reset attempt; its result only decides whether the update flag is set at
        // the end.
        boolean passReset = DevicePolicyUtil.resetPasswordRequirements(context, adminComponent, devicePolicyManager);
        int mFlag = 0;

        if (DeviceCapabilities.isMarshmallowOrLater() && setCredential) {
            // Set only when the caller asks for it, and only on releases where the flag exists.
            mFlag = DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT;
        }

        if (DeviceCapabilities.isOreoOrLater()) {
            if (DeviceOwnerUtil.isDeviceOwnerApp2(this.context) || DeviceOwnerUtil.isManagedProfile(this.context)) {
                byte[] token = this.getOrCreateResetToken();

                if (token != null) {
                    if (this.isTokenActive()) {
                        try {
                            // An empty password clears the lock. A false result from the call
                            // keeps the generic failure text.
                            if (devicePolicyManager.resetPasswordWithToken(adminComponent, password, token, mFlag)) {
                                ret = "reset_success";
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            ret = "password can't be reset because exception occurred in the password reset.";
                        }
                    } else {
                        // Re-prompts the user to activate the token, then returns without
                        // reapplying password policy, unlike the other reset outcomes.
                        this.confirmCredentialIfActive();
                        return "password can't be reset because token is not active";
                    }
                } else {
                    ret = "password can't be reset because failed to get password token.";
                }
            } else {
                ret = "password can't be reset because not device owner.";
            }
        } else {
            // Before Nougat any active admin may call resetPassword; from Nougat until Oreo the
            // app must also be device owner or in a managed profile.
            if (!DeviceCapabilities.isNougatOrLater()) {
                if (devicePolicyManager.resetPassword(password, mFlag)) {
                    ret = "reset_success";
                }
            } else if (DeviceOwnerUtil.isDeviceOwnerApp2(this.context) || DeviceOwnerUtil.isManagedProfile(this.context)) {
                if (devicePolicyManager.resetPassword(password, mFlag)) {
                    ret = "reset_success";
                }
            } else {
                ret = "password can't be reset because not device owner.";
            }
        }

        // Reapplied after every attempt that gets this far, whether it succeeded or not.
        DevicePolicyUtil.applyPasswordPolicy(this.context);

        if (ret.equals("reset_success") && passReset) {
            PolicyDispatcher.setPolicyBoolean(context, "notify_update_password", true);
        }

        return ret;
    }

    public String resetPasswordWithCredentialCheck() {
        return this.resetPasswordInternal("", true);
    }

    private Intent createConfirmCredentialIntent() {
        return keyguardManager.createConfirmDeviceCredentialIntent(null, null);
    }

    public static PasswordResetManager create(Context context) {
        return new PasswordResetManager(context);
    }

    private boolean isTokenActive() {
        // The version check short-circuits, so the Oreo-only call never runs on older releases.
        boolean isTokenActive = DeviceCapabilities.isOreoOrLater() && this.devicePolicyManager.isResetPasswordTokenActive(this.adminComponent);

        return isTokenActive;
    }
}

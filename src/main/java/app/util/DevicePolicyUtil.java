/*
 * Pushes the app's stored policy values (password rules, lock timeout, camera, storage encryption,
 * wipe threshold) into the platform DevicePolicyManager and reads current values back as display
 * strings. Most setters first look up the admin ComponentName built from DeviceAdminEventReceiver
 * and check that the admin is active. For a managed profile or an organization-owned profile
 * owner, many of them switch to getParentProfileInstance so the rule applies to the whole device.
 * Values are kept in PrefsHelper or PolicyDispatcher keys, and the apply methods read those keys,
 * so a value must be saved before it is applied. The save and apply pairs share key names such as
 * "device_policy_password_quality".
 */
package app.util;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.app.admin.FactoryResetProtectionPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ServiceConnector;
import app.policy.UserRestrictionPolicy;
import policy.PasswordPolicy2;
import policy.PolicyDispatcher;
import policy.WorkPassword;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkPasswordPolicy;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import java.util.Collections;
import java.util.List;

/**
 * android.app.admin.DevicePolicyManagerを使用する処理をまとめたクラスです。
 * 
 */
public abstract class DevicePolicyUtil {

	/**
	 * 1日のミリ秒数です。
	 */
	public static long dayMillis = 24*60*60*1000;

	/**
	 * DevicePolicyManager.setActiveAdmin()が不要な場合は設定を解除します。
	 * @param context
	 * @return 解除した場合はtrue
	 */
	public static boolean removeAdminIfNeeded(Context context) {
		// Returns false at once if the admin is inactive, leaving the "need_admin_policy_update"
		// flag untouched.
		DevicePolicyManager dpm = ((DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE));
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		if (!dpm.isAdminActive(cn)) {
			return false;
		}

		// Removal is needed when an enabled policy relies on a grant the active admin lacks. The
		// three checks run in order (camera, storage encryption, "should_remove_admin" with
		// password expiry), and the first hit stops the rest.
		boolean cameraRestrict = PolicyDispatcher.getPolicyBoolean(context, "camera_restrict", false);
		boolean needRemove = cameraRestrict && !dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_DISABLE_CAMERA);
		if (!needRemove) {
			boolean deviceStorageEncryption = PolicyDispatcher.getPolicyBoolean(context, "device_policy_storage_encryption", false);
			needRemove = deviceStorageEncryption && !dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_ENCRYPTED_STORAGE);
		}
		if (!needRemove) {
			boolean shouldRemoveAdmin = PolicyDispatcher.getPolicyBoolean(context, "should_remove_admin", false);
			needRemove = shouldRemoveAdmin && !dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD);
		}
		
		if (needRemove) {
			try {
				// After removal, "need_admin_policy_update" tells later code that the admin must
				// be re-enabled with the full policy set. The one-shot "should_remove_admin"
				// request is cleared so it does not trigger again.
				dpm.removeActiveAdmin(cn);
				PrefsHelper.putBoolean(context, "need_admin_policy_update", true);
				PrefsHelper.putBoolean(context, "should_remove_admin", false);
			} catch (Exception e) {
				// A failed removal writes no preference and reports false, as if nothing had been
				// removed.
				Logger.errorWithCause(e.getLocalizedMessage(), e);
				return false;
			}
		} else {
			// No removal is needed, so any pending update request is cleared.
			PrefsHelper.putBoolean(context, "need_admin_policy_update", false);
		}
		return needRemove;
	}
	
	/**
	 * パスワードポリシーを初期値で上書きします。
	 * 
	 * @param context
	 */
	public static void resetPasswordPolicy(Context context) {
		try {
			DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
	
			// Writes the defaults both to the platform and to the saved preferences. A later
			// applyPasswordPolicy then reproduces the same cleared state.
			mDPM.setPasswordQuality(cn, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			// The minimum length is only set while isAtLeastR() is false, matching the
			// isPasswordQualitySupported gate used by the other minimum-length setters.
			if (!DeviceCapabilities.isAtLeastR()) {
				mDPM.setPasswordMinimumLength(cn, 0);
			}
	
			savePasswordQuality(context, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			savePasswordMinLength(context, 0);
	
			// Passing "0" stores "0" and applies a 0 ms timeout and a history length of 0. A 0
			// timeout also clears "device_policy_password_expiring".
			setPasswordExpirationTimeout(context, cn, mDPM, "0");
			setPasswordHistoryLength(context, cn, mDPM, "0");

			// 画面ロックまでの最大時間をクリアする
			clearMaxTimeToLock(context, cn);
		} catch (Exception e) {
			// Any exception stops the remaining reset steps and is only logged.
			Logger.warnWithCause(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * MaximumTimeToLockを設定します。
	 *
	 * @param context
	 * @param admin
	 * @param timeMs
	 */
	public static void setMaxTimeToLock(Context context, ComponentName admin, long timeMs) {
		// A null argument or a negative time is ignored. Zero is allowed and is the value
		// clearMaxTimeToLock uses.
		if (context == null || admin == null || timeMs < 0) {
			return;
		}
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null) {
			return;
		}
        // The platform call needs an active admin, so an inactive one makes this a no-op.
        if (!dpm.isAdminActive(admin)) {
            return;
        }

		// In a managed or organization-owned profile, the timeout is set on the parent instance so
		// that it locks the whole device.
		if (DeviceCapabilities.isAtLeastN() &&
				(DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			dpm = dpm.getParentProfileInstance(admin);
		}
		dpm.setMaximumTimeToLock(admin, timeMs);
	}

	/**
	 * MaximumTimeToLockをクリアします。
	 *
	 * @param context
	 * @param admin
	 */
	public static void clearMaxTimeToLock(Context context, ComponentName admin) {
		// Passing 0 removes the limit on the chosen instance. The same profile redirection and
		// admin check apply.
		setMaxTimeToLock(context, admin, 0);
	}
	
	/**
	 * パスワードポリシーを上書きします。
	 * 
	 * @param context
	 */
	public static void applyPasswordPolicy(Context context) {
		// A thrown exception aborts every later step of the sequence, so policies after the
		// failing one stay at their previous values.
		try {
			DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
	
			// Profiles take a separate work-profile path, and none of the device-level steps below
			// run for them.
			if (DeviceOwnerUtil.isManagedProfile(context)
					|| DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
				// プロファイルの場合は仕事用プロファイルのポリシーとして適用
				WorkPasswordPolicy.executeWorkProfileMode(context, false);
			} else {
				// Once isComplexityRequired() is true, the complexity level replaces quality, and
				// the per-character minimums are skipped.
				if (DeviceCapabilities.isAtLeastQ()
						&& isComplexityRequired(context)) {
					// パスワード複雑化
					applyRequiredPasswordComplexity(context, cn);
				} else {
					applyPasswordQuality(context, cn);

					// パスワードクオリティー 詳細
					int quality = PrefsHelper.getInt(context, "device_policy_password_quality",
							DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
					// The per-character counts are only pushed for PASSWORD_QUALITY_COMPLEX. With
					// other qualities, earlier counts stay as last set.
					if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
						// 数字
						applyPasswordMinimumNumeric(context, cn);
						// 文字以外
						applyPasswordMinimumNonLetter(context, cn);
						// 文字
						applyPasswordMinimumLetters(context, cn);
						// 小文字
						applyPasswordMinimumLowerCase(context, cn);
						// 大文字
						applyPasswordMinimumUpperCase(context, cn);
						// 特殊文字
						applyPasswordMinimumSymbols(context, cn);
					}
				}

				// パスワード最小セキュリティ長
				applyPasswordMinLength(context, cn);
				// パスワードリセット猶予回数
				applyMaxFailedPasswordsForWipe(context, cn);
				// パスワード履歴再利用無効化期間
				setPasswordHistoryLength(context, cn, mDPM, null);
				// パスワード期限
				setPasswordExpirationTimeout(context, cn, mDPM, null);
				// カメラ使用可否
				applyCameraRestriction(context, cn, mDPM);
				// デバイス暗号化
				applyStorageEncryption(context);
			}
		} catch (Exception e) {
			Logger.warnWithCause(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 所有者でない場合にDeviceAdminが有効かを返します。
	 *
	 * @param context
	 * @return デバイスオーナーまたはプロファイルオーナーの場合はfalse
	 */
	public static boolean isAdminActiveWithoutOwner(Context context) {
		// A device or profile owner counts as "not admin only", so false is returned even when the
		// admin is active.
		if (DeviceOwnerUtil.isDeviceManaged(context)) {
			return false;
		}
		return isAdminActive2(context);
	}

	/**
	 * 強力な認証が要求されるまでのタイムアウトを設定します。
	 *
	 * @param context
	 * @param timeOut タイムアウト(ミリ秒)
	 */
	public static void setDeviceWeakAuthTimeout(Context context, int timeOut) {
		// timeOut is in milliseconds and is passed through unchanged.
		Logger.debug("DevicePolicyUtil#setDeviceWeakAuthTimeout() - timeOut: " + timeOut);
		if (context == null) {
			return;
		}
		// Only runs when isDeviceManaged and isAtLeastO both hold. Otherwise the call returns
		// without any effect.
		if (DeviceOwnerUtil.isDeviceManaged(context) && DeviceCapabilities.isAtLeastO()) {
			DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
			if (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
				// プロファイルの場合は親プロファイルに設定
				mDPM = mDPM.getParentProfileInstance(cn);
			}
			// Sets this admin's required strong-auth timeout on the chosen instance.
			mDPM.setRequiredStrongAuthTimeout(cn, timeOut);
		}
	}

	/**
	 * PasswordQualityが変更可能な端末であるかを返します。
	 *
	 * ※setPasswordQuality()メソッド実行時のサポート/未サポートエラーを回避するための措置
	 *
	 * @param context
	 * @return
	 */
	public static boolean isPasswordQualitySupported(final Context context) {
		// Always true while isAtLeastR() is false. After that, the saved quality (default 0) must
		// be one of the five values that isValidPasswordQuality accepts.
		boolean result = true;
		if (DeviceCapabilities.isAtLeastR()) {
			// For example, a saved PASSWORD_QUALITY_UNSPECIFIED yields false, so the
			// minimum-length and character-count setters skip their platform calls.
			int qualityValue = PrefsHelper.getInt(context, "device_policy_password_quality", 0);
			result = isValidPasswordQuality(qualityValue);
		}
		return result;
	}

	/**
	 * 複雑なパスワードが必須であるかを返します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isComplexityRequired(final Context context) {
		// Reads the saved complexity from PasswordPolicy2. Any level other than
		// PASSWORD_COMPLEXITY_NONE requires complexity.
		return DeviceCapabilities.isAtLeastQ()
				&& PasswordPolicy2.getComplexity(context) != DevicePolicyManager.PASSWORD_COMPLEXITY_NONE;
	}

	/**
	 * パスワード最小セキュリティ長を設定します。
	 * 
	 * @param context
	 */
	public static void applyPasswordMinLength(final Context context, ComponentName cn) {
		// Unlike most setters here, this one does not check whether the admin is active first.
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
	
		// The saved length defaults to 0 when nothing has been stored.
		int length = PrefsHelper.getInt(context, "device_policy_password_minlength", 0);
		if (cn == null) {
			cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		}
	
		// On newer releases a length is only applied alongside a length-based quality. Otherwise
		// the call is skipped without error.
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumLength(cn, length);
		}
	}

	/**
	 * Applies the saved minimum length to a caller-chosen DevicePolicyManager instance, for
	 * example a parent-profile instance. No profile redirection is done here.
	 */
	public static void applyPasswordMinLengthTo(final Context context,
			final ComponentName cn, final DevicePolicyManager pm) {
		
		int length = PrefsHelper.getInt(context, "device_policy_password_minlength", 0);
		
		// The preference is read before the admin check, but nothing is written when the admin is
		// inactive.
		if (!isAdminActive2(context)) return;
		if (isPasswordQualitySupported(context)) {
			pm.setPasswordMinimumLength(cn, length);
		}

	}
	
	/**
	 * パスワード最小セキュリティ長を保存します。
	 * 
	 * @param context
	 * @param length
	 */
	public static void savePasswordMinLength(Context context, int length) {
		// Saves the value only; applyPasswordMinLength or applyPasswordMinLengthTo must run for
		// the platform to see it.
		PrefsHelper.putInt(context, "device_policy_password_minlength", length);
	}

	/**
	 * 文字の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumLetters(final Context context, final ComponentName cn) {
		// The six per-character setters share one pattern: admin check, parent redirection for
		// profiles, a PasswordPolicy2 count defaulting to 0, and the isPasswordQualitySupported
		// gate.
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of letters required, or 0 if none is saved.
		int length = PasswordPolicy2.getMinLetters(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumLetters(cn, length);
		}
	}

	/**
	 * 小文字の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumLowerCase(final Context context, final ComponentName cn) {
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of lowercase letters, or 0 if none is saved.
		int length = PasswordPolicy2.getMinLowerCase(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumLowerCase(cn, length);
		}
	}

	/**
	 * 文字以外の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumNonLetter(final Context context, final ComponentName cn) {
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of non-letter characters, or 0 if none is saved.
		int length = PasswordPolicy2.getMinNonLetter(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumNonLetter(cn, length);
		}
	}

	/**
	 * 数字の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumNumeric(final Context context, final ComponentName cn) {
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of digits, or 0 if none is saved.
		int length = PasswordPolicy2.getMinNumeric(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumNumeric(cn, length);
		}
	}

	/**
	 * 特殊文字の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumSymbols(final Context context, final ComponentName cn) {
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of symbols, or 0 if none is saved.
		int length = PasswordPolicy2.getMinSymbols(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumSymbols(cn, length);
		}
	}

	/**
	 * 大文字の最小使用個数を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordMinimumUpperCase(final Context context, final ComponentName cn) {
		if (!isAdminActive2(context)) return;
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The saved count of uppercase letters, or 0 if none is saved.
		int length = PasswordPolicy2.getMinUpperCase(context, 0);
		if (isPasswordQualitySupported(context)) {
			mDPM.setPasswordMinimumUpperCase(cn, length);
		}
	}

	/**
	 * パスワード品質を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyPasswordQuality(final Context context, final ComponentName cn) {
		// No admin-active check is made here. An inactive admin makes the platform call fail, and
		// applyPasswordPolicy catches that failure.
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}

		// A missing preference applies PASSWORD_QUALITY_UNSPECIFIED, which means no quality
		// requirement.
		int quality = PrefsHelper.getInt(context, "device_policy_password_quality", DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		// A null cn falls back to the receiver component, but only for the setPasswordQuality
		// call.
		if (cn == null) {
			mDPM.setPasswordQuality(
					new ComponentName(context, DeviceAdminEventReceiver.class), quality);
		} else {
			mDPM.setPasswordQuality(cn, quality);
		}
	}

	/**
	 * Applies the saved quality to a caller-chosen instance, and skips the call when the admin is
	 * inactive.
	 */
	public static void applyPasswordQualityTo(final Context context,
			final ComponentName cn, final DevicePolicyManager pm) {
		
		int quality;
		{
			quality = PrefsHelper.getInt(context, "device_policy_password_quality",
					DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		}
		if (!isAdminActive2(context)) return;
		pm.setPasswordQuality(cn, quality);

	}
	
	/**
	 * パスワード品質を保存します。
	 * 
	 * @param context
	 * @param quality
	 */
	public static void savePasswordQuality(Context context, int quality) {
		// Saves the value only. The same key also drives isPasswordQualitySupported and the
		// COMPLEX branch in applyPasswordPolicy.
		PrefsHelper.putInt(context, "device_policy_password_quality", quality);
	}

	/**
	 * パスワード複雑化を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 */
	public static void applyRequiredPasswordComplexity(final Context context, final ComponentName cn) {
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The complexity is read before the admin check, and nothing is applied when the admin is
		// inactive.
		final int complexity = PasswordPolicy2.getComplexity(context);
		if (!isAdminActive2(context)) return;
		// No version check is made before the parent redirection. The caller, applyPasswordPolicy,
		// already requires isAtLeastQ.
		if (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		// The platform call takes no admin argument and applies to the calling admin. The log line
		// reads the value back to show what the platform accepted.
		mDPM.setRequiredPasswordComplexity(complexity);
		Logger.debug("PasswordPolicy", "RequiredPasswordComplexity is " + mDPM.getRequiredPasswordComplexity());
	}

	/**
	 * ログインパスワードの有効期限(日)を設定します。
	 * null を設定した場合は保存された設定値を使って設定します
	 * 
	 * @param context
	 * @param value 有効期限(null可)
	 */
	public static void setPasswordExpirationTimeout(Context context, ComponentName cn, DevicePolicyManager mDPM, String value) {
		
		Logger.debug("DevicePolicyUtil#setPasswordExpirationTimeout()");
		
		// A null value means "reapply the saved days". A non-null value is stored first, even if
		// the admin is inactive and nothing is applied.
		if (value == null) {
			value = PrefsHelper.getString(context, "device_policy_password_expiration_timeout", "");
		} else {
			PrefsHelper.putString(context, "device_policy_password_expiration_timeout", value);
		}
		
		// An empty string, including one just stored, leaves the platform timeout unchanged.
		if (TextUtils.isEmpty(value)) {
			// 無効な場合
			return;
		}

		// 保存単位が[日]なので、ミリ秒に変換
		long timeout = Long.parseLong(value) * dayMillis;
		// A timeout of zero or below clears the "password expiring" flag. The value is still
		// passed to the platform below.
		if (timeout <= 0) {
			PrefsHelper.putBoolean(context, "device_policy_password_expiring", false);
		}

		if (!isAdminActive2(context)) return;
		
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		mDPM.setPasswordExpirationTimeout(cn, timeout);
	}

	/**
	 * ログインパスワード履歴再利用制限を設定します。
	 * null を設定した場合は保存された設定値を使って設定します
	 * 
	 * @param context
	 * @param value 再利用制限(null可)
	 */
	public static void setPasswordHistoryLength(Context context, ComponentName cn, DevicePolicyManager mDPM, String value) {
		Logger.debug("DevicePolicyUtil#setPasswordHistoryLength()");
		
		// Works like setPasswordExpirationTimeout: null reapplies the saved value, and a non-null
		// value is stored first.
		if (value == null) {
			value = PrefsHelper.getString(context, "device_policy_password_history_length", "");
		} else {
			PrefsHelper.putString(context, "device_policy_password_history_length", value);
		}
		
		if (TextUtils.isEmpty(value)) {
			// 無効な場合
			return;
		}
		
		// Unlike the expiration setter, the admin is checked before parsing. With an inactive
		// admin, a non-numeric stored value never throws here.
		if (!isAdminActive2(context)) return;
		
		// The value is used as a plain count, with no unit conversion; "5" becomes 5.
		int length = Integer.parseInt(value);
		if (DeviceCapabilities.isAtLeastN()
				&& (DeviceOwnerUtil.isManagedProfile(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context))) {
			// プロファイルの場合は親プロファイルに設定
			mDPM = mDPM.getParentProfileInstance(cn);
		}
		mDPM.setPasswordHistoryLength(cn, length);
	}
	
	/**
	 * カメラ使用可否を設定します。
	 *
	 * @param context
	 * @param cn ComponentName
	 * @param dpm DevicePolicyManager
	 */
	public static void applyCameraRestriction(final Context context, final ComponentName cn, final DevicePolicyManager dpm) {
		if (!isAdminActive2(context)) return;
		
		// Reads the same "camera_restrict" key that removeAdminIfNeeded uses to decide whether the
		// camera grant is missing.
		boolean restrict = PolicyDispatcher.getPolicyBoolean(context, "camera_restrict", false);
		DevicePolicyManager mDPM = dpm;
		// A null manager or admin falls back to the system service and the receiver component, so
		// callers may pass null for either.
		if (mDPM == null) {
			mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		ComponentName admin = cn;
		if (admin == null) {
			admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		}
		mDPM.setCameraDisabled(admin, restrict);
	}
	
	/**
	 * Device暗号化の設定をDevicePolicyManagerに反映します。
	 * 
	 * @param context
	 */
	public static void applyStorageEncryption(Context context) {
		if (!isAdminActive2(context)) return;

		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The receiver's ComponentName, used as the admin identity despite the variable name.
		ComponentName appWidget = new ComponentName(context, DeviceAdminEventReceiver.class);
		// Reads the same key that disableStorageEncryptionIfNeeded clears, so clearing it makes
		// the next apply send false.
		boolean isEncrpyt = PolicyDispatcher.getPolicyBoolean(context, "device_policy_storage_encryption", false);
		mDPM.setStorageEncryption(appWidget, isEncrpyt);
	}

	/**
	 * Device暗号化の状態を取得します。
	 *
	 * @param context
	 */
	public static int getStorageEncryptionStatus2(Context context) {
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Returns the platform's raw ENCRYPTION_STATUS_* constant.
		return mDPM.getStorageEncryptionStatus();
	}

	/**
	 * 既に暗号化済みまたは暗号化中の場合はデバイス暗号化の設定を無効化します
	 * @param context
	 * @return 無効化した場合はtrue
	 */
	public static boolean disableStorageEncryptionIfNeeded(Context context) {
		int status = getStorageEncryptionStatus2(context);
		// Any active or activating status counts as encrypted. Only an inactive or unsupported
		// status returns false.
		if (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
			|| status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING
			|| status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
			|| status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
			// Clears the saved flag only; applyStorageEncryption must run again to push false to
			// the platform.
			PolicyDispatcher.setPolicyBoolean(context, "device_policy_storage_encryption", false);
			return true;
		}
		return false;
	}

	/**
	 * パスワード更新通知の要否を保存します。
	 * @param context
	 */
	public static void updatePasswordNotification(Context context) {
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Does nothing unless the flag is already true. Once cleared, it stays false until other
		// code sets it again.
		boolean notifyEnabled = PolicyDispatcher.getPolicyBoolean(context, "notify_update_password", false);
		if (!notifyEnabled) {
			return;
		}
		// The flag stays raised while the admin is inactive or PolicyScheduler reports that a
		// reset is still required.
		boolean isCorrect = isAdminActive2(context)
				&& !PolicyScheduler.isPasswordResetRequired(context);
		if (!isCorrect) {
			// Need update/pass change
			PolicyDispatcher.setPolicyBoolean(context, "notify_update_password", true);
		} else {
			// don't need update password or has been changed.
			PolicyDispatcher.setPolicyBoolean(context, "notify_update_password", false);
		}
	}
	
	/**
	 * 画面ロックまでの時間設定を保存します。
	 * @param context
	 * @param ms
	 */
	public static void saveScreenLockInterval(Context context, int ms) {
		if (context == null) {
			return;
		}
		// Stored through PolicyDispatcher; getScreenLockIntervalLabel reads the same key.
		PolicyDispatcher.setPolicyInt(context, "screen_lock_interval", ms);
	}
	
	/**
	 * パスワードの失敗を許容する回数を保存します。<br>
	 * 
	 * @param context
	 * @param value 回数
	 */
	public static void saveMaxFailedAttempts(Context context, int value) {
		// Written with PrefsHelper, while applyMaxFailedPasswordsForWipe reads
		// "device_policy_max_failed" through PolicyDispatcher.
		PrefsHelper.putInt(context, "device_policy_max_failed", value);
	}
	
	/**
	 * setMaximumFailedPasswordsForWipeメソッドのラッパーです。<br>
	 * 
	 * パスワードの入力失敗回数が閾値を超えた場合にデバイスをリセットする処理です。
	 * 
	 * @param context
	 * @param cn
	 */
	public static void applyMaxFailedPasswordsForWipe(final Context context, final ComponentName cn) {
	
		// No admin-active check is made here. An inactive admin makes the platform call fail, and
		// applyPasswordPolicy catches that failure.
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	
		// A missing value gives 0, which turns off wiping after failed attempts.
		int maxFailed = PolicyDispatcher.getPolicyInt(context, "device_policy_max_failed", 0);
		ComponentName admin = cn;
		if (admin == null) {
			admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		}
		mDPM.setMaximumFailedPasswordsForWipe(admin, maxFailed);
	}

	/**
	 * 現在の許可する試行回数を保存し、<br>
	 * 許可する試行回数を0にします。
	 * 
	 * @param context
	 */
	public static void backupMaxFailedAttempts(final Context context) {
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		
		// The current platform threshold is saved even when it is 0. The platform is only changed
		// when there is a threshold to lift.
		int current = mDPM.getMaximumFailedPasswordsForWipe(admin);
		saveMaxFailedAttempts(context, current);
		if (current > 0) {
			mDPM.setMaximumFailedPasswordsForWipe(admin, 0);
		}
	}
	
	/**
	 * 画面ロックまでの時間設定の現在値を取得します。
	 * forceがfalseでプロファイルオーナーの場合は仕事用プロファイルの設定値を取得します。
	 * @param context
	 * @return
	 */
	public static String getScreenLockIntervalLabel(Context context, boolean force) {
		// Picks the source of the value. force, or not being a profile owner, uses the saved
		// policy value; a profile owner without force uses the work password lock time, defaulting
		// to 0.
		int ms = 0;
		// 端末ロックまでの時間取得
		int lockTime = PolicyDispatcher.getPolicyInt(context, "screen_lock_interval", 0);
		// 強制取得する場合
		if (force) {
			ms = lockTime;
		}
		// プロファイルオーナーでない場合
		else if (!DeviceOwnerUtil.isProfileOwnerApp2(context)) {
			ms = lockTime;
		} else {
			ms = WorkPassword.getLockTime(context, 0);
		}
		// 0 or below shows as "unset", and a positive value is formatted into the interval string.
		return DevicePolicyUtil.getScreenLockIntervalText(context, ms);
	}
	
	/**
	 * 画面ロックまでの時間設定の現在値を取得します。
	 * @param context
	 * @return
	 */
	public static String getScreenLockIntervalSummary(Context context) {
		// Passes force=false, so a profile owner sees its work-profile value.
		return getScreenLockIntervalLabel(context, false);
	}
	
	/**
	 * 値を画面表示用の文字列に変換します。
	 * @param context
	 * @param ms
	 * @return
	 */
	public static String getScreenLockIntervalText(Context context, int ms) {
		// A null context returns an empty string instead of throwing.
		if (context == null) {
			return "";
		}
		String ret;
		if (ms <= 0) {
			ret = context.getString(R.string.screen_lock_unset);
		} else {
			// The raw ms value is passed as the format argument of the resource string.
			ret = context.getString(R.string.screen_lock_interval, ms);
		}
		return ret;
	}
	
	/**
	 * ログインパスワード再設定期限設定/無効時の「表示文字列」を取得します。
	 * @param context
	 * @param days 期限(ミリ秒)
	 * @return
	 */
	public static String getPasswordExpireText(Context context, long days) {

		// The parameter holds milliseconds and is turned into whole days by integer division. For
		// example, 604,800,000 gives 7, 129,600,000 (1.5 days) gives 1, and anything under one day
		// gives 0, which shows as "unset".
		days = days / dayMillis;

		String ret;
		if (days <= 0) {
			ret = context.getString(R.string.password_expire_unset);
		} else {
			ret = context.getString(R.string.password_expire_set_days, days);
		}
		return ret;
	}

	/**
	 * ログインパスワード再設定期限設定/無効時の「表示文字列」を取得します。
	 * forceがtrueでプロファイルオーナーの場合は親プロファイルの値を参照します。
	 * @param context
	 * @return
	 */
	public static String getPasswordExpireLabel(Context context, boolean force) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		// Reads from the parent instance only when all three conditions hold. Otherwise the
		// current instance's timeout is shown.
		if (DeviceOwnerUtil.isProfileOwnerApp2(context) && force && DeviceCapabilities.isAtLeastN()) {
			dpm = dpm.getParentProfileInstance(admin);
		}
		// Reads the platform's timeout in milliseconds, not the saved day count.
		long days = dpm.getPasswordExpirationTimeout(admin);

		return DevicePolicyUtil.getPasswordExpireText(context, days);
	}
	
	/**
	 * パスワード再設定期限の「表示文字列」を取得します。
	 * @param context
	 * @return
	 */
	public static String getPasswordExpireSummary(Context context) {
		// force=false, so a profile owner sees its own instance's value.
		return getPasswordExpireLabel(context, false);
	}
	
	/**
	 * 再利用制限の「表示文字列」を取得します。
	 * @param context
	 * @param length
	 * @return
	 */
	public static String getPasswordHistoryText(Context context, int length) {

		String ret;
		// Only exactly 0 uses the "unset" text. Any other value, including a negative one, uses
		// the "set" text.
		if (length == 0) {
			ret = context.getString(R.string.password_history_unset, length);
		} else {
			ret = context.getString(R.string.password_history_set, length);
		}
		return ret;
	}

	/**
	 * 再利用制限の「表示文字列」を取得します。
	 * forceがtrueでプロファイルオーナーの場合は親プロファイルの値を参照します。
	 * @param context
	 * @return
	 */
	public static String getPasswordHistoryLabel(Context context, boolean force) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		// Same parent-instance rule as getPasswordExpireLabel.
		if (DeviceOwnerUtil.isProfileOwnerApp2(context) && force && DeviceCapabilities.isAtLeastN()) {
			dpm = dpm.getParentProfileInstance(admin);
		}
		int length = dpm.getPasswordHistoryLength(admin);

		return DevicePolicyUtil.getPasswordHistoryText(context, length);
	}

	/**
	 * 再利用制限の「表示文字列」を取得します。
	 * @param context
	 * @return
	 */
	public static String getPasswordHistorySummary(Context context) {
		// force=false, so a profile owner sees its own instance's value.
		return getPasswordHistoryLabel(context, false);
	}
	
	/**
	 * DeviceAdminがアクティブかを判断します。
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAdminActive2(Context context) {
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Every "admin active" check in this class goes through here, always with the same
		// receiver component.
		return mDPM.isAdminActive(new ComponentName(context, DeviceAdminEventReceiver.class));
	}

	/**
	 * Passes through to the UserRestrictionPolicy instance for this context.
	 */
	public static void addParentUserRestriction(Context context, String key) {
		UserRestrictionPolicy.getInstance(context).addParentUserRestriction(key);
	}

	public static void clearParentUserRestriction(Context context, String key) {
		UserRestrictionPolicy.getInstance(context).clearParentUserRestriction(key);
	}

	/**
	 * Returns whatever addUserRestriction2 reports.
	 */
	public static boolean addUserRestriction(Context context, String key) {
		return UserRestrictionPolicy.getInstance(context).addUserRestriction2(key);
	}

	/**
	 * Returns whatever clearUserRestriction2 reports.
	 */
	public static boolean clearUserRestriction(Context context, String key) {
		return UserRestrictionPolicy.getInstance(context).clearUserRestriction2(key);
	}

	/**
	 * パスワード要件をリセットします。<br>
	 *
	 * @return パスワード要件を変更した場合はtrue
	 */
	public static boolean resetPasswordRequirements(Context context,
			final ComponentName cn, final DevicePolicyManager dpm) {
		// Each requirement is read first and only written when it differs from its cleared value.
		boolean result = false;
		try {
			// Complexity is only checked when isAtLeastQ() holds. Clearing it marks the result
			// true.
			if (DeviceCapabilities.isAtLeastQ() && dpm.getRequiredPasswordComplexity() != DevicePolicyManager.PASSWORD_COMPLEXITY_NONE) {
				dpm.setRequiredPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_NONE);
				result = true;
			}
			if (dpm.getPasswordQuality(cn) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) {
				dpm.setPasswordQuality(cn, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				result = true;
			}
			// Quality is read again after the reset above, so with isAtLeastR() true the length is
			// only cleared if quality is still not UNSPECIFIED. With isAtLeastR() false, any
			// nonzero length is cleared.
			if (dpm.getPasswordMinimumLength(cn) != 0
					&& (!DeviceCapabilities.isAtLeastR()
							|| dpm.getPasswordQuality(cn) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED)) {
				dpm.setPasswordMinimumLength(cn, 0);
				result = true;
			}
			// History and expiration are cleared too, but they do not set result to true.
			if (dpm.getPasswordHistoryLength(cn) != 0) {
				dpm.setPasswordHistoryLength(cn, 0);
			}
			if (dpm.getPasswordExpirationTimeout(cn) != 0) {
				dpm.setPasswordExpirationTimeout(cn, 0);
			}
		} catch(Exception e){
			// An exception stops the remaining resets. result still reports any changes made
			// before it.
			Logger.warnWithCause(e.getLocalizedMessage(), e);
		}
		return result;
	}
	
	public static boolean isValidPasswordQuality(int quality) {
		// Every value is accepted while isAtLeastR() is false.
		if (!DeviceCapabilities.isAtLeastR()) {
			return true;
		}
		if (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
			return true;
		}
		if (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX) {
			return true;
		}
		if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
			return true;
		}
		if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
			return true;
		}
		if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
			return true;
		}
		// Any other value returns false, for example PASSWORD_QUALITY_UNSPECIFIED or
		// PASSWORD_QUALITY_SOMETHING.
		return false;
	}

	/**
	 * キーガードのフィーチャーを設定します。
	 * 
	 * @param context
	 * @param enable true : 全て無効化、false : 有効化
	 */
	public static void setKeyguardFeatures(final Context context, boolean enable) {
		if (!isAdminActive2(context)) return;
		
		DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		// true disables every keyguard feature, and false re-enables them all, replacing any
		// earlier partial mask.
		if (enable) {
			mDPM.setKeyguardDisabledFeatures(cn, DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL);
		} else {
			mDPM.setKeyguardDisabledFeatures(cn, DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_NONE);
		}
	}

	/**
	 * 短い表示メッセージを設定します。<br>
	 */
	public static void setShortSupportMessage2(Context context, String message) {
		// Does nothing unless the device is managed and isAtLeastN() holds. The manager comes from
		// the application-wide accessor, not getSystemService.
		if (!(DeviceOwnerUtil.isDeviceManaged(context) && DeviceCapabilities.isAtLeastN())) return;
		
		DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		mDPM.setShortSupportMessage(cn, message);
	}

	/**
	 * 長い表示メッセージを設定します。<br>
	 */
	public static void setLongSupportMessage2(Context context, String message) {
		// Same guard and manager source as setShortSupportMessage2.
		if (!(DeviceOwnerUtil.isDeviceManaged(context) && DeviceCapabilities.isAtLeastN())) return;
		
		DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		mDPM.setLongSupportMessage(cn, message);
	}

	/**
	 * 常時接続VPNパッケージを設定します。
	 * packageNameにnullを指定すると常時接続VPNを無効にします。
	 */
	public static void setAlwaysOnVpn(Context context, String packageName, boolean lockdown)
			throws PackageManager.NameNotFoundException {
		// A null packageName turns always-on VPN off. NameNotFoundException is passed on to the
		// caller when the platform cannot find the package.
		if (!DeviceOwnerUtil.isDeviceManaged(context) || !DeviceCapabilities.isAtLeastN()) return;
		
		DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		mDPM.setAlwaysOnVpnPackage(cn, packageName, lockdown);
	}

	/**
	 * カメラの無効化を設定します。<br>
	 */
	public static void setCameraDisabled2(Context context, DevicePolicyManager dpm, boolean disable) {
		if (!isAdminActive2(context)) return;
		
		// The caller's manager is used as given, with no null fallback, unlike
		// applyCameraRestriction.
		DevicePolicyManager mDPM = dpm;
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		mDPM.setCameraDisabled(cn, disable);
	}

    /**
     * 直ちに画面をロックします。<br/>
     *
     * @param context
     */
    public static void lockNow(Context context) {
    	// isByUser=false, so the lock targets this instance even for an organization-owned
    	// profile.
    	lockScreen(context, false);
    }

	/**
	 * デバイスをロックします。
	 * 
	 * @param context
	 * @param isByUser trueかつ組織所有プロファイルの場合は親プロファイルをロックする
	 */
	public static void lockScreen(Context context, boolean isByUser) {
		DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Only an organization-owned profile owner with a user-initiated request locks through the
		// parent instance.
		if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context) && isByUser) {
			ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
			dpm = dpm.getParentProfileInstance(admin);
		}
		dpm.lockNow();
	}

	/**
	 * 親プロファイルのカメラを無効化します。
	 * @param context
	 * @param disable 無効化の場合はtrue
	 */
	public static void setCameraDisabledForProfile(Context context, boolean disable) {
		// Only applies for an organization-owned profile owner, and acts on the parent instance.
		if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) return;
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		SynerenApplication.AppStatus.getDevicePolicyManager(context)
				.getParentProfileInstance(admin).setCameraDisabled(admin, disable);
	}

	/**
	 * プロファイルオーナーのカメラを無効化します。
	 * @param context
	 * @param disable 無効化の場合はtrue
	 */
	public static void setCameraDisabledForWork(Context context, boolean disable) {
		// Acts on the profile owner's own instance and does nothing for other modes.
		if (!DeviceOwnerUtil.isProfileOwnerApp2(context)) return;
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		SynerenApplication.AppStatus.getDevicePolicyManager(context)
				.setCameraDisabled(admin, disable);
	}

	/**
	 * ステータスバーの無効化を設定します。<br/>
	 * @param context
	 * @param hideStatusBar true:ステータスバーを無効化する
	 * @return 設定に成功した場合はtrue
	 */
	public static boolean setStatusBarDisabled2(final Context context, boolean hideStatusBar) {
		// Only a device owner may change the status bar. Other callers get false.
		if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
			return false;
		}
		if (DeviceCapabilities.isAtLeastM()) {
			DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
			// Returns the platform's success flag.
			return mDPM.setStatusBarDisabled(cn, hideStatusBar);
		}
		return false;
	}

	private static void sendFirstString(final String arg, final IProfileOwnerService service) throws RemoteException {
		// Forwards the string to the remote service's setPolicy call.
		service.setPolicy(arg);
	}
	
	private static void sendSecondString(final String arg, final IProfileOwnerService service) throws RemoteException {
		// Forwards the string to the remote service's setAccountName call.
		service.setAccountName(arg);
	}
	
	/**
	 * サービスに文字列を送信します。<br>
	 * @param arg
	 * @return 常にtrue
	 * @throws BindServiceException
	 */
	public static boolean sendRemoteString(final Context context, final String arg) throws BindServiceException {
		// The call is run through ServiceConnector. A bind failure comes back as
		// BindServiceException. Otherwise the method returns true, whatever the remote call does.
		ServiceConnector.getInstance()
			.execute(true, (service) -> sendFirstString(arg, service));
		return true;
	}

	/**
	 * サービスに文字列を送信します。<br>
	 * @param arg
	 * @return 常にtrue
	 * @throws BindServiceException
	 */
	public static boolean sendRemoteStringAlt(final Context context, final String arg) throws BindServiceException {
		// Same as sendRemoteString, but the string goes to setAccountName.
		ServiceConnector.getInstance()
				.execute(true, (service) -> sendSecondString(arg, service));
		return true;
	}
	
	/**
	 * 「電源接続中は画面をオンのままにする」を設定します。<br/>
	 */
	public static void setStayOnWhilePluggedIn(final Context context, final int flags) {
		
		// Only a device owner with isAtLeastM() true can write this global setting. The flags go
		// in as their decimal string.
		if (!(DeviceOwnerUtil.isDeviceOwnerApp2(context) && DeviceCapabilities.isAtLeastM())) return;
		DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
		ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
		mDPM.setGlobalSetting(cn, "stay_on_while_plugged_in", String.valueOf(flags));
	}


	/**
	 * 「使用開始時のヒント」のスキップを設定します。<br>
	 * @param context
	 */
	public static void setSkipFirstUseHints(Context context, boolean visible) {
		if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
			DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
			// true is written as "1" and false as "0" into the secure setting.
			mDPM.setSecureSetting(cn, "skip_first_use_hints", visible ? "1" : "0");
		}
	}
	
	/**
	 * 初期化保護のアカウント一覧を返します。
	 *
	 * @return アカウント一覧、未対応の場合は空のリスト
	 */
	public static List<String> getFactoryResetProtectionAccounts(Context context) {
		// Gives an empty list instead of null on every unsupported path, so callers can iterate
		// the result directly.
		if (!DeviceCapabilities.isAtLeastR()) return Collections.emptyList();
		if (! (DeviceOwnerUtil.isDeviceOwnerApp2(context) || DeviceOwnerUtil.isOrganizationOwnedWithProfile(context))) {
			return Collections.emptyList();
		}
		DevicePolicyManager devicePolicyManager =
				SynerenApplication.AppStatus.getDevicePolicyManager(context);
		ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
		try {
			FactoryResetProtectionPolicy policy =
					devicePolicyManager.getFactoryResetProtectionPolicy(admin);
			// A null policy means no factory-reset protection is set, and an empty list is
			// returned.
			if (policy == null) {
				return Collections.emptyList();
			} else {
				return policy.getFactoryResetProtectionAccounts();
			}
		} catch (SecurityException | UnsupportedOperationException e) {
			Logger.errorWithCause("FactoryResetProtectionPolicy", e);
			return Collections.emptyList();
		}
	}

	/**
	 * 初期化保護のポリシーを設定します。
	 */
	public static void setFactoryResetProtection(Context context, FactoryResetProtectionPolicy policy) {
		if (!DeviceCapabilities.isAtLeastR()) return;
		// Uses the same version and ownership gate as getFactoryResetProtectionAccounts.
		if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || DeviceOwnerUtil.isOrganizationOwnedWithProfile(context)) {
			DevicePolicyManager devicePolicyManager =
					SynerenApplication.AppStatus.getDevicePolicyManager(context);
			ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
			devicePolicyManager.setFactoryResetProtectionPolicy(admin, policy);
		}
	}
	

	/**
	 * キーガードの無効化を設定します。<br/>
	 */
	public static void setKeyguardDisabled2(Context context, boolean disabled) {
		// Only a device owner with isAtLeastM() true can change the keyguard state.
		if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) return;
		if (DeviceCapabilities.isAtLeastM()) {
			DevicePolicyManager mDPM = SynerenApplication.AppStatus.getDevicePolicyManager(context);
			ComponentName cn = new ComponentName(context, DeviceAdminEventReceiver.class);
			mDPM.setKeyguardDisabled(cn, disabled);
		}
	}
}

/*
 * Decides whether a package is blocked by an app-filter profile kept as JSON in preferences, and
 * hides blacklisted packages on managed devices. A singleton, created on first use, parses the
 * profile in reload and caches home launcher activities plus each package's requested permissions
 * and permission groups. applyRestrictAppProfile stores a new profile, then either applies home
 * mode on managed devices or reloads the singleton. isAppRestricted tries exemptions, the
 * whitelist, the blacklist, then permission groups and permissions, in that order.
 */
package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.prefs.SharedPreferences2;

import app.config.AppFilterList;

import app.restriction.AppRestrictionResult;

import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.Logger;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRestrictionManager {
	private static AppRestrictionManager instance;
	protected Context context;
	protected AppFilterList profile;
	private PackageManager packageManager;
	/**
	 * Caches keyed by package name, each holding a Set; filled lazily by loadPermissions and
	 * emptied by reload.
	 */
	private Map pkgPermissionGroups;
	private Map pkgPermissions;
	/**
	 * Filled only by reload, on an unmanaged device with a non-empty profile; otherwise
	 * isHomePackage sees an empty list.
	 */
	protected List homeActivities;

	protected AppRestrictionManager(Context applicationContext) {
		context = applicationContext;
		packageManager = context.getPackageManager();
		pkgPermissionGroups = new HashMap();
		pkgPermissions = new HashMap();
		homeActivities = new ArrayList();
	}

	/**
	 * Only the first call builds and reloads the instance; later calls ignore the context
	 * argument.
	 */
	public static synchronized AppRestrictionManager getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new AppRestrictionManager(applicationContext);
			instance.reload();
		}
		return instance;
	}

	public static synchronized String getRestrictAppProfile(Context ctx) {
		return (String)SharedPreferences2.getPreference(ctx, "restrict_app_profile", "");
	}

	/**
	 * If any of these states holds, isAppRestricted returns false for every package.
	 */
	private boolean isRestrictionModeActive(Context ctx) {
		if (DeviceOwnerUtil.isSetupIncomplete(ctx)) {
			return true;
		}

		if (AppUtil.isAdminBlockRequired(ctx)) {
			return true;
		}

		if (DeviceOwnerUtil.isDeviceOwnerReady(ctx)) {
			return true;
		}

		if (DeviceOwnerUtil.isProvisioningComplete(ctx)) {
			return true;
		}

		return false;
	}

	private boolean isHomePackage(String packageName) {
		Iterator it = homeActivities.iterator();
		while (it.hasNext()) {
			ResolveInfo ri = (ResolveInfo)it.next();
			ComponentInfo pi = ri.activityInfo;
			if (pi == null) {
				pi = ri.serviceInfo;
			}
			if (TextUtils.equals(pi.packageName, packageName)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSystemUi(String packageName) {
		if (TextUtils.equals("com.android.systemui", packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * The arguments are the cached sets, and nothing is loaded when both exist. The new sets reach
	 * callers only through the maps, so the caller reads the maps again afterwards.
	 */
	private void loadPermissions(Set permissions, Set group, String packageName) {
		if (permissions != null && group != null) {
			return;
		}

		PackageInfo packageInfo = AppUtil.getPackageInfoSafe(packageManager, packageName, PackageManager.GET_PERMISSIONS);
		if (packageInfo == null) {
			return;
		}

		permissions = new HashSet();
		group = new HashSet();

		pkgPermissions.put(packageInfo.packageName, permissions);
		pkgPermissionGroups.put(packageInfo.packageName, group);

		if (packageInfo.requestedPermissions != null) {
			String[] perStrs = packageInfo.requestedPermissions;
			for (String per : perStrs) {
				permissions.add(per);
				PermissionInfo permissionInfo = null;
				try {
					// A permission the system does not know throws NameNotFoundException; it stays
					// in the permission set but adds no group.
					permissionInfo = packageManager.getPermissionInfo(per, PackageManager.GET_META_DATA);
					String pgroup = permissionInfo.group;
					if (!TextUtils.isEmpty(pgroup)) {
						group.add(pgroup);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
	}

	/**
	 * On a managed device, a failed home-mode apply restores the old JSON and applies home mode
	 * again, but the failed result is still returned. getInstance runs after the new JSON is
	 * stored, so a first-time instance parses the new profile.
	 */
	public static synchronized AppRestrictionResult applyRestrictAppProfile(Context context, String profileJSON) {
		AppRestrictionResult result = new AppRestrictionResult();
		String old = (String)SharedPreferences2.getPreference(context, "restrict_app_profile", "");
		SharedPreferences2.putPreference(context, "restrict_app_profile", profileJSON);
		AppRestrictionManager manager = getInstance(context);
		if (DeviceOwnerUtil.isDeviceManaged(context)) {
			result = HomeModeManager.applyHomeMode(context);
			if (!result.isSuccess()) {
				SharedPreferences2.putPreference(context, "restrict_app_profile", old);
				HomeModeManager.applyHomeMode(context);
			}
		} else {
			manager.reload();
		}
		return result;
	}

	/**
	 * Uses the last parsed profile. Device owners check the blacklist, while personal-only or
	 * org-owned profile owners check the work blacklist.
	 */
	public void restrictIfNeeded(String packageName) {
		if (DeviceOwnerUtil.isDeviceManaged(context)) {
			if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
				if (isProfileActive()) {
					if (profile.isBlacklisted(packageName)) {
						DeviceOwnerUtil.setApplicationHiddenState(context, packageName, true);
					}
				}
			} else if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
				if (isProfileActive()) {
					if (profile.isWorkBlacklisted(packageName)) {
						DeviceOwnerUtil.setApplicationHiddenState(context, packageName, true);
					}
				}
			}
		}
	}

	/**
	 * packageName must not be null. className is not consulted.
	 */
	protected boolean isExemptPackage(String packageName, String className) {
		if (packageName.equals(context.getPackageName())) {
			return true;
		}

		if (isHomePackage(packageName)) {
			return true;
		}

		if (isSystemUi(packageName)) {
			return true;
		}

		if (packageName.equals("unknown")) {
			return true;
		}

		return false;
	}

	/**
	 * Re-parses the stored JSON each call and returns a copy of the blacklist. On a JSON error,
	 * the earlier profile stays in use.
	 */
	public synchronized List getBlockedPackages() {
		String jsonString = getRestrictAppProfile(context);
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				profile = AppFilterList.parse(new JSONObject(jsonString));
			} else {
				profile = null;
			}
		} catch (JSONException e) {
			Logger.errorWithCause("json parse error", e);
		}
		if (profile != null) {
			return new ArrayList(profile.getBlacklist());
		}
		return new ArrayList();
	}

	protected List queryHomeActivities() {
		Intent launchIntent = new Intent("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.HOME");
		return packageManager.queryIntentActivities(launchIntent, PackageManager.GET_META_DATA);
	}

	/**
	 * Parses the same way as getBlockedPackages but returns a copy of the profile's work
	 * blacklist.
	 */
	public synchronized List getAllowedPackages() {
		String jsonString = getRestrictAppProfile(context);
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				profile = AppFilterList.parse(new JSONObject(jsonString));
			} else {
				profile = null;
			}
		} catch (JSONException e) {
			Logger.errorWithCause("json parse error", e);
		}
		if (profile != null) {
			return new ArrayList(profile.getWorkBlacklist());
		}
		return new ArrayList();
	}

	public boolean isProfileActive() {
		if (profile != null) {
			return profile.hasEntries(context);
		}
		return false;
	}

	/**
	 * Example: a package that is on neither list but requests a permission in a listed group
	 * returns true at the group check, before individual permissions are tried.
	 */
	public boolean isAppRestricted(Context context, String packageName, String className) {
		if (profile != null && profile.hasEntries(context)) {
			if (isRestrictionModeActive(context)) {
				return false;
			}
			if (isExemptPackage(packageName, className)) {
				return false;
			}
			if (profile.isWhitelisted(packageName)) {
				return false;
			}
			if (profile.isBlacklisted(packageName)) {
				Logger.debug("caught! blacklist.");
				return true;
			}
			if (profile.hasGroupsOrPermissions()) {
				Set permissions = (Set)pkgPermissions.get(packageName);
				Set group = (Set)pkgPermissionGroups.get(packageName);
				loadPermissions(permissions, group, packageName);
				permissions = (Set)pkgPermissions.get(packageName);
				group = (Set)pkgPermissionGroups.get(packageName);
				if (group != null && profile.hasAnyGroup(group)) {
					Logger.debug("caught! permission-group:" + profile.findGroup(group) + " at " + packageName);
					return true;
				}
				if (permissions != null && profile.hasAnyPermission(permissions)) {
					String perm = profile.findPermission(permissions);
					Logger.debug("caught! permission:" + perm + " at " + packageName);
					// Only the permission path records the matched permission in preferences.
					PrefsHelper.putString(context, "TMP_RESTRICT_APP_KEY", perm);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Caches are cleared before parsing, so stale permission data never survives a reload. On a
	 * JSON error, the caches stay empty and the previous profile is kept.
	 */
	public void reload() {
		String jsonString = getRestrictAppProfile(context);
		pkgPermissions.clear();
		pkgPermissionGroups.clear();
		homeActivities.clear();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				profile = AppFilterList.parse(new JSONObject(jsonString));
			} else {
				profile = null;
			}
		} catch (JSONException e) {
			Logger.errorWithCause("json parse error", e);
			return;
		}

		if (DeviceOwnerUtil.isDeviceManaged(context)) {
			return;
		} else {
			if (!TextUtils.isEmpty(jsonString)) {
				homeActivities = queryHomeActivities();
			}
		}
	}
}

/*
 * Wipes removable storage under a device policy and reports the SD-card policy status. clearSdCard
 * either hands off to BluetoothAndAdminPolicies.wipeExternalSdCard2 or deletes files itself. To
 * delete them, it lists mounted removable volumes through getSdCardPaths and passes each path to
 * deletePath and deleteMountContents. Every top-level entry on a mount gets its own instance whose
 * rootPath holds the mount path. deleteEntry, cleanDirectory and deleteChildren then recurse
 * depth-first, skip hidden entries, and keep a few named system folders.
 */
package app.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import policy.ExternalMediaPolicy;
import policy.ExternalStorageAction;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SdCardCleaner {
	/**
	 * Mount path for this instance; cleanDirectory keeps a directory whose absolute path equals
	 * it, ignoring case.
	 */
	private String rootPath;

	public static void reportDeviceViolation(Context context) {
		if (!AppUtil.isSetupComplete(context)) {
			return;
		}
		// Any configured control type other than the name of do_nothing counts as a violation.
		boolean hasViolation = !ExternalMediaPolicy.getExternalMediaControlType(context, "").equals(ExternalStorageAction.do_nothing.name());
		Logger.debug("sendDeviceViolationStatus");
		PolicyReporter.sendViolationStatus(context, PolicyReporter.PolicyType.SD_CARD_POLICY, true, hasViolation);
	}

	/**
	 * Being static synchronized, this locks on the class, so it never overlaps with deletePath.
	 * When the permission check passes, the result is success with an empty message.
	 */
	public synchronized static CleanResult clearSdCard(Context context) {
		if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
			BluetoothAndAdminPolicies.wipeExternalSdCard2(context);
			return new CleanResult(true, "");
		}
		// With an empty mount list, isSuccess stays false, so the result is (false, "SDCard
		// doesn't exist").
		String message = "SDCard doesn't exist";
		List<String> mounts = getSdCardPaths(context);
		boolean isSuccess = false;
		if (mounts != null) {
			// Stops at the first mount that fails, so later mounts are left untouched.
			for (String mount : mounts) {
				isSuccess = deletePath(context, mount);
				if (!isSuccess) {
					message = "file can't be deleted";
					isSuccess = false;
					break;
				}
			}
		}
		return new CleanResult(isSuccess, message);
	}

	public synchronized static boolean deletePath(Context context, String path) {
		// A null or empty path gives false; otherwise success means deleteMountContents returned
		// an empty string.
		if (!TextUtils.isEmpty(path)) {
			String errMsg = deleteMountContents(new File(path), path, context);
			if (TextUtils.isEmpty(errMsg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a directory only if it is empty after deleteChildren and is not protected. A hidden
	 * directory is left alone and counts as success. If some children remain, the result is still
	 * true but the directory stays.
	 */
	private boolean cleanDirectory(final File target) {
		if (target == null || !target.isDirectory()) {
			return false;
		}
		String targetPath = target.getAbsolutePath();
		if (target.isHidden()) {
			Logger.debug("target is hidden. :" + targetPath);
			return true;
		}
		boolean lRetValue = deleteChildren(target);
		if (lRetValue) {
			String targetFiles[] = target.list();
			if (targetFiles.length == 0) {
				String filename = target.getName();
				if ("Android".equalsIgnoreCase(filename) || ".android_secure".equalsIgnoreCase(filename) || "LOST.DIR".equalsIgnoreCase(filename)
						|| "DCIM".equalsIgnoreCase(filename) || rootPath.equalsIgnoreCase(targetPath)) {
					// は削除ディレクトリなしため処理を行わない
					Logger.debug("exclude :" + targetPath);
					return true;
				}
				// ディレクトリ削除
				if (target.delete()) {
					Logger.debug("delete success. :" + targetPath);
					return true;
				}
				Logger.debug("delete fail. :" + targetPath);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * A null entry counts as success; the fresh instance carries rootPath into the recursion.
	 */
	private static boolean deleteWithRoot(File targetFile, String path) {
		if (targetFile == null) {
			return true;
		}
		boolean rc = true;
		SdCardCleaner obj = new SdCardCleaner();
		obj.rootPath = path;
		rc = obj.deleteEntry(targetFile);
		return rc;
	}

	/**
	 * Returns an empty string when the mount point is missing or is not a directory, which
	 * deletePath treats as success.
	 */
	private static String deleteMountContents(File mountPoint, String path, Context context) {
		if (!mountPoint.exists()) {
			return "";
		}
		if (mountPoint.isDirectory()) {
			File mntFiles[] = mountPoint.listFiles();
			if (mntFiles == null) {
				Logger.error("SDCard not mounted");
				return "SDCard not mounted";
			}
			Logger.verbose("mntFiles length:" + mntFiles.length);

			boolean r = true;
			boolean lResult;
			// Every entry is attempted even after a failure.
			for (int i = 0; i < mntFiles.length; i++) {
				Logger.debug("delete target file: " + mntFiles[i].getAbsolutePath());
				lResult = deleteWithRoot(mntFiles[i], path);
				// r latches to false: results true, false, true leave r false, giving "file can't
				// be deleted".
				if (r == true && r != lResult) {
					r = lResult;
				}

				Logger.debug("After delete: Mount/Unmount");
			}
			if (r == false) {
				Logger.error("file can't be deleted");
				return "file can't be deleted";
			}
		}
		return "";
	}

	/**
	 * Directories go to cleanDirectory before the hidden check; hidden files are skipped and count
	 * as success.
	 */
	private boolean deleteEntry(File target) {
		if (target == null) {
			return true;
		}

		String targetPath = target.getAbsolutePath();
		if (target.isDirectory()) {
			return cleanDirectory(target);
		}

		if (target.isHidden()) {
			Logger.debug("target is hidden. :" + targetPath);
			return true;
		}

		if (target.delete()) {
			Logger.debug("delete success. :" + targetPath);
			return true;
		}

		Logger.debug("delete fail. :" + targetPath);
		return false;
	}

	public static List<String> getSdCardPaths(Context context) {
		List<String> mountList = new ArrayList<String>();

		// EXTERNAL PATHが指定されている場合、該当パスのみを取得
		String externalPath = PrefsHelper.getString(context, "sdcard_external_path", "");
		// A stored path that DeviceUtils.isExternalStoragePath rejects replaces the volume scan.
		// The list holds that path only if it is mounted, and is empty otherwise.
		if (!TextUtils.isEmpty(externalPath) && !DeviceUtils.isExternalStoragePath(externalPath)) {
			if (DeviceUtils.isExternalStorageMounted(externalPath)) {
				mountList.add(externalPath);
			}
			return mountList;
		}

		boolean isValidSDCard = false;
		try {
			// Reflection on getVolumeList; any exception (a missing method, bad cast or null) ends
			// up as an empty list.
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method method_getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
			Object[] strm = (Object[]) method_getVolumeList.invoke(sm);

			String strPath = null;
			Method method_getPath = null;
			Method method_isRemovable = null;
			Method method_getState = null;

			for (Object strVol : strm) {
				// Newer platforms expose the volume location through getDirectory
				if (DeviceCapabilities.useVolumeDirectory()) {
					File tmpFile = (File)(strVol.getClass().getDeclaredMethod("getDirectory").invoke(strVol));
					strPath = (tmpFile != null) ? tmpFile.getPath() : null;
				} else {
					method_getPath = strVol.getClass().getDeclaredMethod("getPath");
					strPath = (String)method_getPath.invoke(strVol);
				}

				method_isRemovable = strVol.getClass().getDeclaredMethod("isRemovable");
				method_getState = strVol.getClass().getDeclaredMethod("getState");

				boolean blnRemovavle = ((Boolean)method_isRemovable.invoke(strVol)).booleanValue();

				String str2 = (String)method_getState.invoke(strVol);

				// Keeps only removable volumes in state "mounted" that have a non-empty path.
				if (blnRemovavle) {
					if (str2.equals("mounted")) {
						if (!TextUtils.isEmpty(strPath)) {
							mountList.add(strPath);
						}
					}
				}
			}
			isValidSDCard = true;
		} catch(Exception e) {
			Logger.error(e.getMessage());
		}

		// Clears paths collected before an exception.
		if (!isValidSDCard) {
			mountList.clear();
		}
		return mountList;
	}

	public static boolean hasSdCard(Context context) {
		// getSdCardPaths returns a list, possibly empty, never null.
		List<String> mountList = getSdCardPaths(context);
		if (mountList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attempts every child; returns false if the listing fails or any child fails.
	 */
	private boolean deleteChildren(File target) {
		if (target == null || !target.isDirectory()) {
			return false;
		}

		File[] targetFiles = target.listFiles();
		if (targetFiles == null) {
			return false;
		}

		boolean lRetValue = true;
		boolean lBuf = false;

		for (File targetFile : targetFiles) {
			lBuf = deleteEntry(targetFile);
			if (!lBuf) {
				lRetValue = lBuf;
			}
		}
		return lRetValue;
	}

	private SdCardCleaner() {}

	public static class CleanResult {
		private boolean success;
		private String message;

		public CleanResult(boolean result, String message) {
			this.success = result;
			this.message = message;
		}

		public String getMessage() {
			// A null message reads as "".
			return TextUtils.isEmpty(message) ? "" : message;
		}

		public boolean getSuccess() {
			return this.success;
		}
	}
}

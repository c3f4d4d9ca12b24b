/*
 * Maps server error codes to localized message strings by matching only their last four
 * characters, so the same suffix under any prefix yields the same message. getErrorMessage scans
 * the table through getCodeSuffix, and isIgnoredCode uses the same suffix to flag codes the caller
 * should skip.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.R;

import java.util.Arrays;
import java.util.List;

public abstract class ErrorMessages {

	/**
	 * Each suffix occurs once in this table, so at most one entry can match a given code.
	 */
	private static ErrorEntry[] errorEntries = {
		new ErrorEntry("EAND110001", R.string.register_error_110001),
		new ErrorEntry("EAND110002", R.string.register_error_110002),
		new ErrorEntry("EAND110003", R.string.register_error_110003),
		new ErrorEntry("EAND120004", R.string.register_error_120004),
		new ErrorEntry("EAND210005", R.string.register_error_210005),
		new ErrorEntry("EAND110006", R.string.register_error_110006),
		new ErrorEntry("EAND110007", R.string.register_error_110007),
		new ErrorEntry("EAND110008", R.string.register_error_110008),
		new ErrorEntry("EAND110009", R.string.register_error_110009),
		new ErrorEntry("EAND110010", R.string.register_error_110010),
		new ErrorEntry("EAND120011", R.string.register_error_120011),
		new ErrorEntry("EAND120012", R.string.register_error_120012),
		new ErrorEntry("EAND120013", R.string.register_error_120013),
		new ErrorEntry("EAND120014", R.string.register_error_120014),
		new ErrorEntry("EAND110015", R.string.register_error_110015),
		new ErrorEntry("EAND110016", R.string.register_error_110016),
		new ErrorEntry("EAND120017", R.string.register_error_120017),
		new ErrorEntry("EAND210018", R.string.register_error_210018),
		new ErrorEntry("EAND110019", R.string.register_error_110019),
		new ErrorEntry("EAND210020", R.string.register_error_210020),
		new ErrorEntry("EAND110021", R.string.register_error_110021),
		new ErrorEntry("EAND210022", R.string.register_error_210022),
		new ErrorEntry("EAND210052", R.string.register_error_210052),
		new ErrorEntry("EAND110053", R.string.register_error_210053),
		new ErrorEntry("EAND210054", R.string.register_error_210054),
		new ErrorEntry("EAND110055", R.string.register_error_110055),
		new ErrorEntry("EAND210056", R.string.register_error_210056),
	};

	public static String getErrorMessage(Context context, String errorCode) {
		if (!TextUtils.isEmpty(errorCode)) {
			for (ErrorEntry errorEntry : errorEntries) {
				// Example: "XXXX0017" and "EAND120017" both reduce to "0017", so the message of
				// the EAND120017 entry is returned.
				if (getCodeSuffix(errorEntry.getCode()).equals(getCodeSuffix(errorCode))) {
					return context.getString(errorEntry.getMessageResId());
				}
			}
		}
		// Null, empty and unknown codes all give an empty string rather than null.
		return "";
	}

	public static String getCodeSuffix(String code) {
		if (!TextUtils.isEmpty(code)) {
			// A non-empty code shorter than four characters makes the start index negative, and
			// substring throws StringIndexOutOfBoundsException.
			return code.substring(code.length() -4);
		}
		return "";
	}

	/**
	 * Pairs a code with a string resource id; both are set in the constructor and never changed
	 * afterwards.
	 */
	public static class ErrorEntry {
		private String code;
		private int messageResId;

		public ErrorEntry(String code, int messageResId) {
			this.code = code;
			this.messageResId = messageResId;
		}

		public String getCode() {
			return code;
		}

		public int getMessageResId() {
			return messageResId;
		}
	}

	public static boolean isIgnoredCode(String code) {

		List<String> codeList = Arrays.asList("0017", "0021");
		// A null or empty code reduces to "" and so is never ignored.
		return codeList.contains(getCodeSuffix(code));
	}
}

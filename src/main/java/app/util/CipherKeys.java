/*
 * Derives and caches a 32-character key from a caller string plus the device's Android ID, and a
 * 16-byte IV from the first 16 bytes of a fixed constant. Both static fields stay null until
 * initKeys runs, and later calls leave them unchanged.
 */
package app.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;

//==================================================================================================
// class : Cipherkeys
//==================================================================================================
public abstract class CipherKeys {
	// constants
	private static final String IV_STRING = "tpuq8p5mo15n8ospve87hk4r6l8rg3dy";

	// fields
	public static byte[] iv;
	private static byte[] key;

	//------------------------------------------------------------
	// Method for Business information and processing
	//------------------------------------------------------------
	private static String generateKey(Context context, String str) {
		String androidID = DeviceUtils.getAndroidId(context);
		String appendKeyStr = str + androidID;

		// pad to at least 32 characters, then cut to exactly 32
		for (int i = 0; i < 32; i++) {
			appendKeyStr += "*";
		}

		// Example: a 20-character concatenation gets 12 asterisks, while a 40-character one is cut
		// to its first 32 characters and loses all the padding.
		return appendKeyStr.substring(0, 32);
	}

	public static void initKeys(Context context, String string, String aesString) {
		synchronized (CipherKeys.class) {
			// The class lock together with this null check means only the first call computes key
			// and iv, even when callers run concurrently.
			if (CipherKeys.key == null) {
				String tmpString = generateKey(context, aesString);
				CipherKeys.key = tmpString.getBytes();

				try {
					iv = new byte[16];
					String deviceString = IV_STRING;
					byte[] bytes = deviceString.getBytes("UTF-8");
					System.arraycopy(bytes, 0, iv, 0, iv.length);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("encode str error. cause programing", e);
				}
			}
		}
	}
}

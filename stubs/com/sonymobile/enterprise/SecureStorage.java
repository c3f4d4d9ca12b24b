// Stand-in for com.sonymobile.enterprise.SecureStorage from the Sony Xperia Enterprise API, a
// vendor framework class that no Maven artifact serves. Only the member the app calls is here.
// Outside an Xperia device the API is not available, so the call refuses with a
// SecurityException.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class SecureStorage {

    public SecureStorage(Context context) {
    }

    public void wipeExternalSdCard(ComponentName admin) {
        throw new SecurityException("Xperia Enterprise API is not available on this device");
    }
}

/*
 * Clears the kiosk controller's setting and applies the change through update.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;

import kiosk.KioskController;

public class ProfileDataCleaner {

    public void cleanup(Context context) {
        KioskController kiosk = KioskController.getInstance(context);
        kiosk.setSetting(null);
        kiosk.update();
    }
}

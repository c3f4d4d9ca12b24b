/*
 * Supplies a new Android FactoryResetProtectionPolicy.Builder through a static factory method.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.app.admin.FactoryResetProtectionPolicy;

public abstract class FactoryResetProtectionHelper {
    public static FactoryResetProtectionPolicy.Builder createBuilder() {
        return new FactoryResetProtectionPolicy.Builder();
    }
}

/*
 * Provides an abstract holder whose only static method does nothing when called.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

public abstract class EmptyHelper {
    public static void doNothing() {
    }
}

/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

public abstract class DeviceSettingBase {
}

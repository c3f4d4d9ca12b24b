/*
 * Enumerates the device setup steps, including a NONE value.
 */
package com.syneren.android.mdm.syneren.manager;

public enum SetupStep {
    NONE,
    START_ENCRYPTION_SETTINGS,
    SET_NEW_PASSWORD_SETTINGS,
    INSTALL_CERTIFICATE,
    INSTALL_MMS_APP,
    REQUIRED_SETTINGS,
    RESTRICT_EXTERNAL_STORAGE
}

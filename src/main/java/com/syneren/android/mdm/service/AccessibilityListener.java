/*
 * Re-runs the required-settings enforcement each time the system accessibility state changes.
 */
package com.syneren.android.mdm.service;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.util.RequiredSettingsChecker;
import app.util.CurrentAppInfo;

class AccessibilityListener
        implements AccessibilityManager.AccessibilityStateChangeListener
{

    public AccessibilityListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // The enabled argument is not read; a fresh CurrentAppInfo snapshot is taken on every
        // change.
        CurrentAppInfo compEvent = new CurrentAppInfo(context);
        RequiredSettingsChecker.enforceRequiredSettings(context, compEvent);
    }

    private Context context;
}

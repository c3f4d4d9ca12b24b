package com.syneren.android.mdm.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that records which app and window are in front. CurrentAppInfo reads the
 * two fields while the service is enabled.
 */
public class SynerenAccessibilityService extends AccessibilityService {

    public static volatile String currentClassName = "unknown";
    public static volatile String currentPackageName = "unknown";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        if (event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        currentPackageName = event.getPackageName().toString();
        currentClassName = event.getClassName().toString();
    }

    @Override
    public void onInterrupt() {
    }
}

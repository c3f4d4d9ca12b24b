/*
 * Registers a start-activity-for-result launcher for its lifecycle owner when that owner is
 * created, under a fixed key in the owner's ActivityResultRegistry.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class EnterpriseAccountSetup implements DefaultLifecycleObserver {
    private ActivityResultRegistry registry;
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(LifecycleOwner owner) {
        // The registry is taken only from owners that expose one, such as a ComponentActivity.
        if (owner instanceof ActivityResultRegistryOwner) {
            registry = ((ActivityResultRegistryOwner) owner).getActivityResultRegistry();
        }
        // Passing the owner ties the registration to its lifecycle, so the registry drops it when
        // the owner is destroyed.
        launcher =
              registry.register(
                      "com.google.android.apps.work.dpcsupport.WorkAccountAuthenticator.gms_core_activity_start_key",
                      owner,
                      new ActivityResultContracts.StartActivityForResult(),
                      new ActivityResultCallback<ActivityResult>() {
                          @Override
                          public void onActivityResult(ActivityResult o) {
                          }
                      });
    }
}

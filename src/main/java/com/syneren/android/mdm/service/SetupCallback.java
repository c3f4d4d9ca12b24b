package com.syneren.android.mdm.service;

import app.deviceadmin.ManagerCallbackAdapter;

class SetupCallback extends ManagerCallbackAdapter {
    final SynerenWorkSetupService workSetupService;

    SetupCallback(SynerenWorkSetupService setupService) {
        super();
        this.workSetupService = setupService;
    }

    private void runDeviceSetup() {
        workSetupService.requestDeviceSetup();
    }

    private void reportSetupFailure() {
        workSetupService.showSetupError();
    }

    /**
     * Both outcomes run on a new thread, because requestDeviceSetup can block for several minutes
     * with sleeps.
     */
    @Override
    public void onPolicyResult(boolean result, String error) {
        if (result) {
            (new Thread(this::runDeviceSetup)).start();
        } else {
            (new Thread(this::reportSetupFailure)).start();
        }
    }
}

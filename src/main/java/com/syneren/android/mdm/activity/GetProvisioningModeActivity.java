/*
 * Hosts the provisioning-mode choice. The screen is bound through data binding to a
 * ProvisioningModeViewModel. The view model receives the activity in setupView and lets go of it
 * in onDestroy, while Back cancels the selection first.
 */
package com.syneren.android.mdm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.syneren.android.mdm.R;

import mdm.databinding.SettingsBindingBase;
import setup.provisioning.ProvisioningModeViewModel;

/**
 * Screen for choosing the provisioning mode.
 */
public class GetProvisioningModeActivity extends AppCompatActivity {
    ProvisioningModeViewModel viewModel;

    @Override
    public void onBackPressed() {
        // The selection is cancelled before the default Back handling closes the screen.
        viewModel.cancelSelection();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ProvisioningModeViewModel.class);
        SettingsBindingBase binding = (SettingsBindingBase) DataBindingUtil
                .setContentView(this, R.layout.activity_get_provisioning_mode);
        binding.setViewModel(viewModel);
        viewModel.setupView(this);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the view model, which outlives the activity, holds no
        // reference to it.
        viewModel.releaseActivity();
        super.onDestroy();
    }
}

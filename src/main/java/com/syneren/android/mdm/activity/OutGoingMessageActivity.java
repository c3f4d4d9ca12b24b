/*
 * Shows a fixed notice about an outgoing restriction. The BaseDescriptionActivity template takes
 * its message, confirm label, title and layout from the four overriding getters. The header button
 * only closes the screen.
 */
package com.syneren.android.mdm.activity;

import android.os.Bundle;
import android.view.View;

import com.syneren.android.mdm.R;

public class OutGoingMessageActivity extends BaseDescriptionActivity {
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.outgoing_restrict);
    }
    
    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }
    
    @Override
    protected String getTitleLabel() {
        return getString(R.string.Titlebar_Label_OutgoingRestrict);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_outgoing_restrict;
    }

}

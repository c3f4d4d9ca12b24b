/*
 * Blocking screen whose layout, title and message come from fixed manage-space resources through
 * the BaseDescriptionActivity hooks, with a lock mode of 1; onCreate and onResume only defer to
 * the base class.
 */
package com.syneren.android.mdm.activity;

import android.os.Bundle;

import com.syneren.android.mdm.R;

public class ManageSpaceBlockActivity extends BaseDescriptionActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_block_manage_space;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.Titlebar_Label_ManageSpace);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.block_message_manage_space);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLockMode() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

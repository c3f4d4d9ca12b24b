/*
 * Hosts NoteDisplayFragment in the shared container layout. The toolbar home button pops the
 * displayed note while notes remain, and falls through to base handling only when none are left.
 * The back key instead always returns to InformationActivity.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syneren.android.mdm.R;

import app.devicemanagement.NoteDisplayFragment;
import app.devicemanagement.PolicyFragment;

public class UserNoteActivity extends BaseProfileActivity {
    /**
     * getNoteFragment comes from the base class. A count of zero makes the home button fall
     * through to the superclass.
     */
    private boolean hasNotes() {
        return getNoteFragment().getNoteCount() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_container);
        setHomeUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = InformationActivity.createIntentWithState();
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // For example, with two notes, two home presses pop them both and the third press goes
            // to super.onOptionsItemSelected.
            if (hasNotes()) {
                //ナビゲーションボタンで表示中のノートを外す
                getNoteFragment().popNote();
                return true;
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected PolicyFragment createContentFragment() {
        return new NoteDisplayFragment();
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.user_note_title);
    }
}

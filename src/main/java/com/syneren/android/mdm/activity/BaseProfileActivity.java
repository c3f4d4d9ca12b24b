package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.SynerenApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.devicemanagement.NoteDisplayFragment;
import app.devicemanagement.PolicyFragment;

/**
 * Base of the information screens. The subclass sets its layout in onCreate; the content fragment
 * from createContentFragment() is then placed in getContainerId() and the title set through
 * updateTitle(). The Up button opens the home target, by default the information screen.
 */
public abstract class BaseProfileActivity extends AppCompatActivity {

    private static final String STATE_CONTENT_FRAGMENT = "content_fragment";

    private Class<?> homeTarget = InformationActivity.class;

    /**
     * The fragment placed by onPostCreate (kept across recreation through the fragment manager).
     */
    private PolicyFragment contentFragment;

    /**
     * The fragment shown in the container, or null for a screen without one.
     */
    protected abstract PolicyFragment createContentFragment();

    protected abstract void updateTitle();

    /**
     * Tag under which the content fragment is added.
     */
    protected String getContentTag() {
        return null;
    }

    protected int getContainerId() {
        return R.id.container;
    }

    public boolean hasOptionsMenu() {
        return true;
    }

    /**
     * Called in onCreate before the subclass sets its layout.
     */
    protected void onPreCreate() {
    }

    protected void setHomeUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    protected void setHomeTarget(Class<?> target) {
        homeTarget = target;
    }

    protected ActionBar getTitleBar() {
        return getSupportActionBar();
    }

    /**
     * The content fragment of the note screen, whose NoteDisplayFragment counts and closes the
     * note screens opened over it.
     */
    protected NoteDisplayFragment getNoteFragment() {
        return (NoteDisplayFragment) contentFragment;
    }

    protected String formatDate(long epochMilliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(epochMilliseconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PolicyFragment fragment = createContentFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(getContainerId(), fragment, getContentTag())
                        .commit();
            }
            contentFragment = fragment;
        } else {
            contentFragment = (PolicyFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, STATE_CONTENT_FRAGMENT);
        }
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_CONTENT_FRAGMENT, contentFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SynerenApplication) getApplication()).setForegroundActivity(true, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SynerenApplication) getApplication()).setForegroundActivity(false, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return hasOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent;
            if (homeTarget == InformationActivity.class) {
                intent = InformationActivity.createIntentWithState();
            } else {
                intent = new Intent(this, homeTarget);
            }
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Blank activity that closes at once. HomeActivity starts it in a new task before finishing the
 * app's other tasks, so a fresh task stays in front.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

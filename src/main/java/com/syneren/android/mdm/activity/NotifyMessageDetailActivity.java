/*
 * Shows one notification message passed in the launching intent, marking it read on a background
 * task before displaying its time and text. onCreate reads the message and the calling activity
 * class from the intent, chooses the home target from that caller, and starts
 * LoadNotifyMessageTask. The task's background step sets the done flag and stores it through
 * NotifyMessages, and its UI-thread step fills messageView. Both the home target and the back key
 * lead to InformationActivity when that was the caller, and to NotifyMessageActivity otherwise.
 */
package com.syneren.android.mdm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.TaskState;

import app.devicemanagement.PolicyFragment;
import app.prefs.NotifyMessages;
import app.widgets.CustomTextView;

public class NotifyMessageDetailActivity extends BaseProfileActivity {
    private CustomTextView messageView;
    private TaskState notifyMessage;
    private Class<?> beforeActivity;
    private LoadNotifyMessageTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_message_detail);
        setHomeUpEnabled(true);

        this.messageView = (CustomTextView)findViewById(R.id.notifymessage_msg_detail);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are Serializable values. If either is missing, its field stays null. A
            // null caller selects the NotifyMessageActivity branch below, and a null message skips
            // the load task entirely.
            this.notifyMessage = (TaskState)intent.getSerializableExtra("UpdateNotifyMessage");
            this.beforeActivity = (Class<?>)intent.getSerializableExtra("before_activity");
        }
        if (beforeActivity != null && beforeActivity.equals(InformationActivity.class)) {
            setHomeTarget(InformationActivity.class);
        } else {
            setHomeTarget(NotifyMessageActivity.class);
        }
        // The task is always created but runs only when a message exists. An AsyncTask instance
        // can be executed once, so reloading would need a new instance.
        loadTask = new LoadNotifyMessageTask(getApplicationContext());

        if (notifyMessage != null) {
            loadTask.execute(notifyMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class LoadNotifyMessageTask extends AsyncTask<TaskState, Void, TaskState> {
        private Context context;

        private LoadNotifyMessageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TaskState doInBackground(TaskState... params) {
            return (processInBackground(params));
        }

        @Override
        protected void onPostExecute(TaskState result) {
            showMessage(result);
        }

        protected TaskState processInBackground(TaskState... params) {
            TaskState message = params[0];

            // Only an unread message is written back, so reopening an already read message makes
            // no storage call. The flag is set on the object deserialized from the intent, and
            // then its id and new state are stored through NotifyMessages.setRead.
            if (message != null && !message.isDone()) {
                message.setDone(true);
                NotifyMessages.setRead(context, message.getId(), message.isDone());
            }
            return message;
        }

        protected void showMessage(TaskState message) {
            if (message != null) {
                messageView.refresh();
                // The displayed text is the last run time in yyyy/MM/dd HH:mm:ss form, a blank
                // line, then the message name; a null result leaves the view untouched.
                String lastRunTime = formatDate(message.getLastRunTime(), "yyyy/MM/dd HH:mm:ss");
                String msg = lastRunTime + "\n\n" + message.getName();
                messageView.setMessage(msg);
            }
        }
    }

    @Override
    protected PolicyFragment createContentFragment() {
        return null;
    }

    @Override
    protected void updateTitle() {
        getTitleBar().setTitle(R.string.caption_notify_message_detail);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back explicitly starts the screen this one came from and then finishes, rather than
        // unwinding the back stack; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (beforeActivity != null && beforeActivity.equals(InformationActivity.class)) {
                Intent intent = InformationActivity.createIntentWithState();
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, NotifyMessageActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}

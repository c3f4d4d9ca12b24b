/*
 * Shows the command log as a list. onCreateView builds the adapter and starts a background task
 * that queries the log entries, then hands them to the adapter on the UI thread. A receiver
 * registered in onResume and unregistered in onPause reloads the log when an update-info broadcast
 * carries the "UpdateLog" extra. Both load paths read the "display_command_log" policy flag and
 * pass its negation to the query. onDestroy cancels the current task and closes its progress
 * dialog.
 */
package app.devicemanagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Logger;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.CommandLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CommandLogFragment extends PolicyFragment {
    private ListView listView;
    private LogAdapter logAdapter;
    private LogLoadTask loadTask;

    /**
     * onReceive runs on the main thread. The worker thread only posts the real work back to the UI
     * thread, and the activity used for that is the one current when the broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Views can only be updated from the UI thread, so post a Runnable
            final Activity activity = getActivity();
            new Thread() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The posted Runnable runs later, and the fragment may have been
                            // detached by then. Without this check, getResources() and the views
                            // would be used while the fragment is not attached.
                            if (!isAdded()) return;
                            Logger.debug("-----> Receiving Updates...");

                            // Reload log
                            if (intent.hasExtra("UpdateLog")) {
                                // The flag is read again on every reload, so a policy change takes
                                // effect at the next broadcast.
                                boolean favorite = PolicyDispatcher.getPolicyBoolean(context, "display_command_log", false);
                                reloadLog(favorite);
                            }
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * Maps a log status code to an HTML fragment, which getView renders through Html.fromHtml.
     * Code 2 gives the plain start text, 4 gives the failure text in red, and 3 gives the success
     * text in another color. Any other code gives an empty string, so the status cell is blank.
     */
    private String statusText(int status) {
        String text;
        switch (status) {
            case 2:
                text = getResources().getString(R.string.CommandLog_Status_Start);
                break;
            case 4:
                text = "<font color=\"#FF0000\">" + getResources().getString(R.string.CommandLog_Status_Failed) + "</font>";
                break;
            case 3:
                text = "<font color=\"#BFFF00\">" + getResources().getString(R.string.CommandLog_Status_Succes) + "</font>";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Called from onCreateView after rootView is inflated, because it looks up the list there. It
     * also creates the first task, so reloadLog has a non-null task to run.
     */
    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.logs);
        logAdapter = this.new LogAdapter(getActivity());
        listView.setAdapter(logAdapter);
        loadTask = new LogLoadTask();
        boolean favorite = PolicyDispatcher.getPolicyBoolean(getActivity().getApplicationContext(), "display_command_log", false);
        reloadLog(favorite);
    }

    /**
     * An AsyncTask can be executed only once, and execute() on a running or finished task throws
     * IllegalStateException. Such a task is therefore cancelled without interruption and replaced
     * by a new one, while a pending task is executed directly. The display flag is inverted here:
     * a policy value of true makes the query run with false.
     */
    private void reloadLog(boolean display) {
        if (null == loadTask)
            return;
        try {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask.cancel(false);
                loadTask = new LogLoadTask();
            }
            loadTask.execute(!display);
        } catch (IllegalStateException e) {
            // Task is currently running : do nothing
        }
    }

    /**
     * Runs the log query on a worker thread and keeps the result in loadedItems. It delivers that
     * result to the adapter in onPostExecute on the UI thread. A modal progress dialog stays up
     * from onPreExecute until the task finishes or is cancelled.
     */
    private class LogLoadTask extends AsyncTask<Boolean, Void, Void> {
        private ProgressDialog progressDialog;
        private ArrayList loadedItems;

        protected Void loadInBackground(Boolean... flag) {
            loadedItems = app.prefs.CommandLog.queryLogs(getActivity().getApplicationContext(), flag[0]);
            return null;
        }

        /**
         * Called only through onPostExecute, and AsyncTask skips onPostExecute for a cancelled
         * task. The results of a replaced or cancelled task therefore never reach the adapter.
         */
        protected void onLoadFinished(Void data) {
            if (logAdapter != null) {
                logAdapter.setItems(loadedItems);
                logAdapter.notifyDataSetChanged();
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        /**
         * A cancelled task only closes its dialog. Its loaded items are discarded.
         */
        @Override
        protected void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage(getResources().getString(R.string.CommandLog_DlgMessage_Refresh));
            // A non-cancelable dialog keeps the user from using the screen until the query ends.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Boolean... flag) {
            return loadInBackground(flag);
        }

        @Override
        protected void onPostExecute(Void data) {
            onLoadFinished(data);
        }
    }

    /**
     * Starts with an empty list, so getCount is 0 before the first load completes. Each row view
     * keeps a holder in its tag so recycled rows skip the findViewById lookups.
     */
    private class LogAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList items;
        private Resources resources;

        public LogAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList();
            resources = context.getResources();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogItemHolder holder;
            // No recycled row is available, so a new row is inflated and its holder is attached as
            // the tag. Rows that are reused later get their holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_log_item_row, null);
                holder = new LogItemHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.LogItem_Time);
                holder.requestView = (TextView) convertView.findViewById(R.id.LogItem_RequestType);
                holder.statusView = (TextView) convertView.findViewById(R.id.LogItem_Status);
                convertView.setTag(holder);
            } else {
                holder = (LogItemHolder) convertView.getTag();
            }

            CommandLog item = (CommandLog) items.get(position);

            // A formatting failure is logged and the time view's text is left unchanged, so the
            // rest of the row is still filled in.
            try {
                holder.timeView.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(item.time));
            } catch (Exception e) {
                Logger.warn("DateFormat error in getView. " + e.getMessage() + " : " + item.time);
            }
            // CommandLog.getDisplayResId picks a string resource for each item to describe its
            // request type.
            holder.requestView.setText("" + resources.getString(app.prefs.CommandLog.getDisplayResId(item)));
            holder.statusView.setText(Html.fromHtml(statusText(item.status)));

            return convertView;
        }

        @Override
        public CommandLog getItem(int position) {
            return (CommandLog) items.get(position);
        }

        /**
         * Only replaces the list reference. The caller must then call notifyDataSetChanged(), as
         * onLoadFinished does, before the list shows the new data.
         */
        public void setItems(ArrayList itemData) {
            items = itemData;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class LogItemHolder {
            TextView timeView;
            TextView requestView;
            TextView statusView;
        }
    }

    /**
     * Undoes the registration made in onResume. unregisterReceiver throws when the receiver is not
     * registered, and that exception is logged instead of propagated.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Can't unregister receiver", e);
        }
    }

	@Override
	public void onResume() {
		super.onResume();

        // Register a broadcast receiver so that the log is reloaded
        // when updated information is broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. The registration
        // is paired with the unregistration in onPause.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_command_log, container, false);
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // cancel(false) lets a running query finish. The dialog is closed here, before the activity goes away.
        if (loadTask != null) {
            loadTask.cancel(false);
            if (loadTask.progressDialog != null && loadTask.progressDialog.isShowing())
                loadTask.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

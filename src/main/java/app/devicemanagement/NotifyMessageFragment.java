/*
 * Lists notification messages (TaskState items) and opens a detail screen when one is tapped.
 * Loading goes through LoadNotifyTask, an AsyncTask that shows a blocking progress dialog. With no
 * message the task reads up to maxItems stored messages and replaces the list; with a message it
 * puts that one at the top. The initial load from onCreateView and every UPDATE_INFO broadcast
 * with an UpdateNotifyMessage extra both go through startRefreshTask. Once the current task has
 * started, startRefreshTask swaps in a new one, because an AsyncTask executes only once. The
 * receiver is registered only between onResume and onPause.
 */
package app.devicemanagement;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.NotifyMessageDetailActivity;
import com.syneren.android.mdm.syneren.TaskState;

import app.prefs.NotifyMessages;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessageFragment extends PolicyFragment
{
    /**
     * Uses the same hop as a plain receiver: a new thread that posts back to the UI thread. Only
     * intents with the UpdateNotifyMessage extra are handled; the extra is read as a Serializable
     * TaskState and handed to a new task to be prepended.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // 受信待ち受け用スレッドを作成し、受信処理を行う。
            new Thread()
            {
                @Override
                public void run()
                {
                    // UIスレッドへの処理
                    getActivity().runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Logger.debug("-----> Receiving Updates...");
                            // UpdateNotifyMessage
                            if (intent.hasExtra("UpdateNotifyMessage"))
                            {
                                TaskState message = (TaskState) intent
                                        .getSerializableExtra(
                                                "UpdateNotifyMessage");
                                startRefreshTask(message);
                            }
                        }
                    });
                }
            }.start();
        }
    };
    private ListView listView;
    /**
     * Passes the tapped row's TaskState to NotifyMessageDetailActivity under the same
     * UpdateNotifyMessage key the broadcast uses. It then finishes the host activity, so the
     * detail screen replaces this one.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position,
                long id)
        {
            ListView listView = (ListView) parent;

            // クリックされたアイテムを取得します
            TaskState notifyTaskState = (TaskState) listView.getItemAtPosition(position);
            // 詳細画面表示インテントの作成
            Intent intent = new Intent(getActivity().getApplicationContext(), NotifyMessageDetailActivity.class);
            // 値の設定
            intent.putExtra("UpdateNotifyMessage", notifyTaskState);
            // 詳細画面へ遷移
            startActivity(intent);
            getActivity().finish();
        }
    };
    private NotifyMessageAdapter messageAdapter;
    private LoadNotifyTask refreshTask;
    /**
     * Caps both the number of messages loaded from storage and the adapter's size when items are
     * prepended. It is static, so all instances share it.
     */
    private static int maxItems = 100;

    /**
     * rootView must already be inflated. The first task is created here and started through
     * refreshList; a new LoadNotifyTask is PENDING, so startRefreshTask executes it as it is.
     */
    private void setupListView()
    {
        View view = rootView;

        this.listView = (ListView) view.findViewById(R.id.list_view_notify_message);

        messageAdapter = new NotifyMessageAdapter(getActivity());
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshTask = new LoadNotifyTask();
        this.refreshList();
    }

    private void startRefreshTask(TaskState task)
    {
        // refreshTask is null only before setupListView runs, so any refresh requested earlier is
        // dropped.
        if (refreshTask == null)
        {
            return;
        }

        try
        {
            // refreshTaskが実行中または終了済みの場合は一度キャンセルし、再設定する。
            if (refreshTask.getStatus() == AsyncTask.Status.RUNNING ||
                refreshTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                // On a RUNNING task, cancel(false) leaves doInBackground running but replaces
                // onPostExecute with onCancelled, which closes its dialog. On a FINISHED task it
                // has no effect.
                refreshTask.cancel(false);

                // A non-null task makes the new run prepend that message; null makes it reload the
                // whole list.
                if (task != null)
                {
                    refreshTask = new LoadNotifyTask(task);
                }
                else
                {
                    refreshTask = new LoadNotifyTask();
                }
            }
            // A PENDING task is executed without replacement. Calling execute on a task that
            // already started throws IllegalStateException, which is caught below.
            refreshTask.execute();
        }
        catch (IllegalStateException e)
        {
            // すでに終了によりこの例外が発生。とくに処理を行わない
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_notify_message, container, false);
        this.setupListView();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        if (refreshTask != null)
        {
            // Does not interrupt doInBackground, but the list is not notified afterwards. The
            // dialog is closed here, before the activity goes away.
            refreshTask.cancel(false);
            if ((refreshTask.progressDialog != null) && (refreshTask.progressDialog.isShowing()))
            {
                refreshTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // レシーバーの登録解除
        try
        {
            // Pairs with the registration in onResume; the exception thrown for a receiver that is
            // not registered is logged.
            if (updateReceiver != null)
            {
                getActivity().unregisterReceiver(updateReceiver);
            }
        }
        catch (Exception e)
        {
            Logger.errorWithCause("Can't unregister receiver", e);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 受信するメッセージのフィルター作成
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
        // レシーバーの登録
        getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void refreshList()
    {
        // タスクの開始
        this.startRefreshTask(null);
    }

    public class NotifyMessageAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        /**
         * Raw list; getItem and getView cast each element to TaskState, so only TaskState objects
         * may be stored.
         */
        private List items;

        public NotifyMessageAdapter(Context context)
        {
            super();
            inflater = LayoutInflater.from(context);
            items = new ArrayList();
        }

        /**
         * When the list is full, the element at index maxItems - 1 is dropped before the new
         * message goes to index 0. For example, with 100 items the one at index 99, the bottom
         * row, is removed and the count stays 100.
         */
        public void addItem(TaskState taskState)
        {
            if (items.size() >= maxItems)
            {
                items.remove(maxItems - 1);
            }
            items.add(0, taskState);
        }

        /**
         * Items is set in the constructor, so the existing list is cleared and refilled. The
         * adapter therefore keeps the same list object. This is called on the UI thread.
         */
        public void setItems(List notifyMessages)
        {
            if (items == null)
            {
                items = notifyMessages;
            }
            else
            {
                items.clear();
            }
            items.addAll(0, notifyMessages);
        }

        public int getCount()
        {
            return items.size();
        }

        public TaskState getItem(int index)
        {
            return (TaskState) items.get(index);
        }

        /**
         * The position is used as the id, so an id moves to another message whenever an item is
         * prepended.
         */
        public long getItemId(int index)
        {
            return index;
        }

        /**
         * A recycled row brings its ViewHolder in the tag, so findViewById for the text views runs
         * only when a row is inflated.
         */
        public View getView(int index, View view, final ViewGroup parent)
        {
            ViewHolder holder;
            final TaskState message = (TaskState) items.get(index);

            if (view == null)
            {
                view = inflater.inflate(R.layout.view_notify_message_row, null);
                holder = new ViewHolder();
                // 受信日時
                holder.timeText = (TextView) view.findViewById(R.id.NotifyMessageItem_Time);
                // メッセージ
                holder.messageText = (TextView) view.findViewById(R.id.NotifyMessageItem_Message);
                // Returning true lets every draw proceed unchanged.
                holder.messageText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {

                    @Override
                    public boolean onPreDraw()
                    {
                        return true;
                    }
                });
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            // The marker is set in both branches because a recycled row may still show the
            // previous message's state.
            if (message.isDone())
            {
                // 既読にする
                view.findViewById(R.id.NotifyMessageItem_New).setVisibility(View.INVISIBLE);
            }
            else
            {
                // 未読にする
                view.findViewById(R.id.NotifyMessageItem_New).setVisibility(View.VISIBLE);
            }
            // Concatenating with "" turns whatever formatDate returns into text for the row.
            holder.timeText.setText(""
                                    + formatDate(message.getLastRunTime(),
                                                 "yyyy/MM/dd HH:mm:ss"));
            holder.messageText.setText(message.getName());
            return view;
        }

        class ViewHolder
        {
            TextView timeText;
            TextView messageText;
        }
    }

    // AsyncTask<初動のパラメータ, 処理中のパラメータ, 終了時の結果の型（配列で複数指定可）>
    private class LoadNotifyTask extends AsyncTask<Boolean, Void, Void>
    {
        /**
         * The dialog is created in onPreExecute on the UI thread. It is dismissed by
         * onLoadFinished, onCancelled or the fragment's onDestroy. notifyMessage decides in
         * doInBackground whether to reload or to prepend.
         */
        private ProgressDialog progressDialog;
        private TaskState notifyMessage;

        /**
         * 処理開始前処理
         */
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog
                    .setTitle(getResources()
                            .getString(R.string.app_name));
            progressDialog.setMessage(getResources()
                    .getString(R.string
                            .NotifyMessage_DlgMessage_Refresh));
            // Not cancelable, so the dialog blocks input until the task completes or is cancelled.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        public LoadNotifyTask()
        {
            super();
        }

        public LoadNotifyTask(TaskState message)
        {
            super();
            this.notifyMessage = message;
        }

        /**
         * メッセージの読み込み
         */
        @Override
        protected Void doInBackground(Boolean... isStartBoot)
        {
            if (this.notifyMessage == null)
            {
                // The storage read happens on the worker thread and returns at most maxItems
                // messages.
                final List messages = NotifyMessages.getMessages(getActivity().getApplicationContext(), true, maxItems);
                // Adapter data changes only on the main looper, each followed by
                // notifyDataSetChanged, so the ListView never sees its count change without
                // notice.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageAdapter.setItems(messages);
                        messageAdapter.notifyDataSetChanged();
                    }
                });
            }
            else
            {
                // Prepends the single message this task was constructed with.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageAdapter.addItem(notifyMessage);
                        messageAdapter.notifyDataSetChanged();
                    }
                });
            }
            return null;
        }

        /**
         * 処理完了
         */
        @Override
        protected void onPostExecute(Void result)
        {
            this.onLoadFinished(result);
        }

        /**
         * Notifies the adapter again and closes the dialog. Each posted adapter change carries its
         * own notify, so the list is refreshed whatever order these run in.
         */
        protected void onLoadFinished(Void result)
        {
            if (NotifyMessageFragment.this.messageAdapter != null)
            {
                // リスト更新
                NotifyMessageFragment.this.messageAdapter.notifyDataSetChanged();
            }

            if ((progressDialog != null) && (progressDialog.isShowing()))
            {
                // ダイアログを閉じる
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled()
        {
            if ((progressDialog != null) && (progressDialog.isShowing()))
            {
                // ダイアログを閉じる
                progressDialog.dismiss();
            }
        }
    }
}

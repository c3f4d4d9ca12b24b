/*
 * Shows the information home tab: a device card, a schedule card and a list of recent notification
 * messages. refreshAll redraws all three on resume and 100 ms after a configuration change, and a
 * broadcast receiver redraws single cards. onResume registers that receiver for the UPDATE_INFO
 * action, marks a message named in the launching intent as read on a background task, and restores
 * the scroll offset that onPause saved in InformationActivity. onPause unregisters the receiver.
 * Most rows and buttons start another activity through startIntentWithState and then finish the
 * host activity; the all-info button instead switches the parent pager to page 1.
 */
package app.devicemanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.NotifyMessageActivity;
import com.syneren.android.mdm.activity.NotifyMessageDetailActivity;
import com.syneren.android.mdm.activity.WorkSmartScheduleActivity;
import com.syneren.android.mdm.syneren.TaskState;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.command.DeviceInformation;

import app.config.ScheduleRule;
import app.config.ScheduleEntry;
import app.prefs.NotifyMessages;
import app.prefs.SharedPreferences2;

import java.util.List;

import app.util.Logger;

public class InformationHomeFragment extends PolicyFragment {

	/**
	 * Upper bound passed to NotifyMessages.getMessages in showMessages, so the card asks for at
	 * most 5 messages.
	 */
	private static int messageLimit = 5;
	/**
	 * Sentinel position meaning "append at the end". addMessageRow compares against it to choose
	 * between the plain addView and the indexed addView. Every caller here passes it, so rows keep
	 * the order returned by NotifyMessages.
	 */
	private static int appendPosition = -1;

	/**
	 * Inflates one message row and adds it to parent. The row shows the message name, its last run
	 * time as yyyy/MM/dd HH:mm:ss, and a "new" marker that is visible only while the message is
	 * not done. Tapping the row opens the detail activity with the message and finishes the host
	 * activity.
	 */
	private void addMessageRow(ViewGroup parent, final TaskState message, int position) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View row = inflater.inflate(R.layout.view_information_message_row, null);
		final TextView messageView = (TextView) row.findViewById(R.id.information_message_message);
		// showTextLine is called with 1 on every global layout pass, after the TextView has been
		// measured, rather than once at creation.
		messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				showTextLine(messageView, 1);
			}
		});
		messageView.setText(message.getName());

		final TextView timeView = (TextView) row.findViewById(R.id.information_message_time);
		timeView.setText("" + formatDate(message.getLastRunTime(), "yyyy/MM/dd HH:mm:ss"));

		// INVISIBLE, unlike GONE, still reserves the marker's space in the row layout.
		if (message.isDone()) {
			row.findViewById(R.id.information_message_new).setVisibility(View.INVISIBLE);
		} else {
			row.findViewById(R.id.information_message_new).setVisibility(View.VISIBLE);
		}

		// 最初の要素はHorizontalBorderを隠す
		if (parent.getChildCount() == 0) {
			// The check runs before addView, so the count is 0 only for the first row after
			// showMessages has cleared the list.
			row.findViewById(R.id.information_message_line).setVisibility(View.GONE);
		}

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getApplicationContext(), NotifyMessageDetailActivity.class);
				// The whole TaskState is put into the intent as an extra, so the detail activity
				// receives the message object itself rather than an id.
				intent.putExtra("UpdateNotifyMessage", message);
				intent.putExtra("before_activity", InformationActivity.class);
				startIntentWithState(intent);
				getActivity().finish();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (position == appendPosition) {
			parent.addView(row, params);
		} else {
			parent.addView(row, position, params);
		}
	}

	/**
	 * Wires the four card buttons once per view creation. It runs from onCreateView after rootView
	 * is inflated, because every lookup goes through rootView.
	 */
	private void setupButtons() {
		// This button does not leave the activity. It casts the parent fragment to
		// InformationTabsFragment and selects page 1, which is InformationSettingFragment in that
		// pager's list (home is 0).
		rootView.findViewById(R.id.button_all_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InformationTabsFragment)getParentFragment()).setCurrentTab(1);
			}
		});

		rootView.findViewById(R.id.button_all_schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// getActivity can return null if the fragment has been detached before the click
				// is handled; the button then does nothing.
				if (activity != null) {
					Intent intent = new Intent(activity, WorkSmartScheduleActivity.class);
					startIntentWithState(intent);
					activity.finish();
				}
			}
		});

		rootView.findViewById(R.id.button_usage_request).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation dialog. Only the OK button starts the service built by
				// buildUsageIntent; cancel just dismisses the dialog.
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.information_home_worksmartcard_usage_request_dialog_message)
						.setPositiveButton(R.string.information_home_worksmartcard_usage_request_dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The context is read again when OK is pressed, because the
								// fragment may have been detached while the dialog was open.
								Context context = getContext();
								if(context != null) {
									Intent usageIntent = com.syneren.android.mdm.syneren.WorkSmartManager.getInstance()
											.buildUsageIntent(context);
									context.startService(usageIntent);
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});

		rootView.findViewById(R.id.button_all_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NotifyMessageActivity.class);
				startIntentWithState(intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Adds a placeholder row, used by showMessages when there are no messages to list.
	 */
	private void addEmptyRow(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View row = inflater.inflate(R.layout.view_information_message_empty_row, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(row, params);
	}

	/**
	 * Each show method reads fresh data and only touches its own card, so the three calls do not
	 * depend on one another's order.
	 */
	private void refreshAll() {
		showDeviceInfo();
		showWorkSmartCard();
		showMessages();
	}

	@Override
	public void onPause() {
		super.onPause();

		// スクロール位置の保存
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.information_home_scroll_view);
		// The offset is stored in a static on InformationActivity, so it outlives this fragment
		// instance and onResume can read it back.
		InformationActivity.setScrollViewY(scrollView.getScrollY());

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Any failure here is only logged, so pausing never fails because of it.
		try {
			if (updateReceiver != null) {
				getActivity().unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			Logger.errorWithCause("Can't unregister receiver", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syneren.android.mdm.UPDATE_INFO");
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver. The matching
		// unregister is in onPause, so the receiver is live only while the fragment is resumed.
		getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		Intent intent = getActivity().getIntent();

		String message = null;
		// When the launching intent has extras, notifyMessage becomes the dialog text and
		// notifyMessageId is handed to LoadMessageTask to be marked read in the background.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			message = extras.getString("notifyMessage");
			Long id = extras.getLong("notifyMessageId");
			new LoadMessageTask(getActivity().getApplicationContext()).execute(id);
		}
		SynerenApplication application = (SynerenApplication)getActivity().getApplication();
		// message stays null when the intent has no extras; showNotificationDialog is called
		// either way.
		application.showNotificationDialog(message);

		refreshAll();

		// スクロール位置の復元
		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.information_home_scroll_view);
		// Posting defers the restore until after the next layout pass, when the content rebuilt by
		// refreshAll has its height.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.setScrollY(InformationActivity.getScrollViewY());
			}
		});
	}

	/**
	 * Fills the device card from a new DeviceInformation and two stored preferences. Every value
	 * passes through valueOrDash before it is displayed.
	 */
	public void showDeviceInfo() {
		DeviceInformation deviceInfo = new DeviceInformation(getActivity());
		{
			String deviceName = deviceInfo.getDeviceName();
			TextView deviceNameView = (TextView) rootView.findViewById(R.id.infocard_device_name);
			deviceNameView.setText(valueOrDash(deviceName));
		}

		{
			String osVersion = deviceInfo.getOSVersion();
			TextView osVerView = (TextView) rootView.findViewById(R.id.infocard_os_version);
			osVerView.setText(valueOrDash(osVersion));
		}

		{
			String serialNumber = deviceInfo.getSerialNumber();
			TextView serialNumberView = (TextView) rootView.findViewById(R.id.infocard_serial_number);
			serialNumberView.setText(valueOrDash(serialNumber));
		}

		{
			// domain and syneren_account fall back to an empty string when unset.
			String domain = (String) SharedPreferences2.getPreference(getActivity(), "domain", "");
			TextView domainView = (TextView) rootView.findViewById(R.id.infocard_domain);
			domainView.setText(valueOrDash(domain));
		}

		{
			String accountName = (String) SharedPreferences2.getPreference(getActivity(), "syneren_account", "");
			TextView accountNameView = (TextView) rootView.findViewById(R.id.infocard_syneren_account);
			accountNameView.setText(valueOrDash(accountName));
		}
	}

	/**
	 * Clears the message card and rebuilds it with one row per message in returned order, or with
	 * a single empty row when the list has no entries. Because removeAllViews runs first, the
	 * first row added sees a child count of 0 and hides its divider.
	 */
	public void showMessages() {
		ViewGroup parent = (LinearLayout) rootView.findViewById(R.id.messagecard_list);
		parent.removeAllViews();

		List<TaskState> messages = NotifyMessages.getMessages(getActivity().getApplicationContext(), true, messageLimit);
		if (messages.size() > 0) {
			for (TaskState message : messages) {
				addMessageRow(parent, message, appendPosition);
			}
		} else {
			addEmptyRow(parent);
		}
	}

	/**
	 * Shows the schedule card only when isWorkSmartActive is true. Inside the card,
	 * shouldRemindUser chooses between the unlocked and locked status views. In the locked state,
	 * the usage request button is hidden and the restriction message is shown only when settings
	 * exist and disallow usage requests; null settings leave the button visible.
	 */
	public void showWorkSmartCard() {
		if (! WorkSmartManager.isWorkSmartActive(getContext())) {
			rootView.findViewById(R.id.worksmartcard).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.worksmartcard).setVisibility(View.VISIBLE);

			// Today's schedules are formatted into one availability string by ScheduleEntry.
			String todaySchedule = ScheduleEntry
					.formatAvailability(com.syneren.android.mdm.syneren.WorkSmartManager.getInstance().getTodaySchedules(getContext()));
			TextView todayScheduleView = (TextView)rootView.findViewById(R.id.worksmartcard_today_schedule);
			todayScheduleView.setText(todaySchedule);

			if (! com.syneren.android.mdm.syneren.WorkSmartManager.getInstance().shouldRemindUser(getContext())) {
				rootView.findViewById(R.id.worksmartcard_status_unlock).setVisibility(View.GONE);
				rootView.findViewById(R.id.worksmartcard_status_locked).setVisibility(View.VISIBLE);
				ScheduleRule settings = com.syneren.android.mdm.syneren.WorkSmartManager.getInstance().getSettings(getContext());
				if(settings!=null && !settings.isUsageRequestAllowed()) {
					//Use Usage Request Disallowed
					rootView.findViewById(R.id.button_usage_request_layout).setVisibility(View.GONE);
					TextView statusMessage = (TextView)rootView.findViewById(R.id.worksmartcard_status_locked_message);
					statusMessage.setText(R.string.information_home_worksmartcard_locked_restrict_message);
				}
				else{
					//Use Usage Request Allowed
					rootView.findViewById(R.id.button_usage_request_layout).setVisibility(View.VISIBLE);
				}
			} else {
				rootView.findViewById(R.id.worksmartcard_status_unlock).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_usage_request_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.worksmartcard_status_locked).setVisibility(View.GONE);
			}
		}
	}

	// レイアウトをセットしてViewを初期化する
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before setupButtons runs, because every button is found through it.
		rootView = inflater.inflate(R.layout.fragment_information_home, container, false);
		setupButtons();
		return rootView;
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 少し遅らせてから全体を再表示する
		Handler handler = new Handler();
		// new Handler() binds to the calling thread's looper; onConfigurationChanged runs on the
		// main thread, so refreshAll also runs there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshAll();
			}
		}, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Loads one message by id in the background and marks it read. When the stored message is not
	 * done, it is set done and NotifyMessages.setRead records that state. Ids of -1 or below are
	 * skipped and yield null. onPostExecute passes the result to onMessageLoaded on the UI thread.
	 */
	private class LoadMessageTask extends AsyncTask<Long, Void, TaskState> {

		/**
		 * Holds the application context passed from onResume, so the task does not refer to the
		 * activity.
		 */
		private Context appContext;

		private LoadMessageTask(Context context) {
			appContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected TaskState doInBackground(Long... params) {
			return loadMessage(params);
		}

		protected TaskState loadMessage(Long... params) {
			TaskState task = null;
			// Only the first argument is used; onResume executes the task with a single id.
			Long messageId = params[0];

			if (messageId > -1L) {
				task = NotifyMessages.getMessage(appContext, messageId);
				if (task != null) {
					// Messages that are already done are not written again.
					if (!task.isDone()) {
						task.setDone(true);
						NotifyMessages.setRead(appContext, task.getId(),  task.isDone());
					}
				}
			}
			return task;
		}

		protected void onMessageLoaded(TaskState task) {

		}

		@Override
		protected void onPostExecute(TaskState task) {
			onMessageLoaded(task);
		}
	}

	/**
	 * Handles com.syneren.android.mdm.UPDATE_INFO broadcasts. UpdateNotifyMessage is checked first,
	 * so an intent with both extras refreshes only the messages.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The activity is captured when the broadcast arrives, and the update is posted to its
			// UI thread. isAdded drops the update if the fragment has been detached by then,
			// because showMessages and showWorkSmartCard use rootView and getActivity.
			final Activity activity = getActivity();
			new Thread() {
				public void run() {
					//UiThread でアップデートを行う
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) return;
							Logger.debug("-----> Receiving Updates...");
							if (intent.hasExtra("UpdateNotifyMessage")) {
								showMessages();
							} else if (intent.hasExtra("UPDATE_WORKSMART_SETTINGS")){
								showWorkSmartCard();
							}
						}
					});
				}
			}.start();
		}
	};

}

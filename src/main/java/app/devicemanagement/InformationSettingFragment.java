/*
 * Builds the settings tab as a ListView of entries. Each entry is a map whose "key" selects the
 * target activity and whose "value" is the label shown. buildSettingList runs from onCreateView,
 * decides which optional entries appear from policy, preference and device-ownership checks, and
 * then binds the list to a SettingListAdapter and a click listener. A click reads the key at the
 * clicked position from the same settingItems list, starts the matching activity with
 * startIntentWithState and finishes the host activity.
 */
package app.devicemanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.AppInfoActivity;
import com.syneren.android.mdm.activity.CommandLogActivity;
import com.syneren.android.mdm.activity.DeviceCertActivity;
import com.syneren.android.mdm.activity.DeviceInfoActivity;
import com.syneren.android.mdm.activity.DeviceLimitActivity;
import com.syneren.android.mdm.activity.DeviceManagementActivity;
import com.syneren.android.mdm.activity.DiagnosticsActivity;
import com.syneren.android.mdm.activity.GeoFenceSettingActivity;
import com.syneren.android.mdm.activity.MmsSettingActivity;
import com.syneren.android.mdm.activity.ServiceSettingsActivity;
import com.syneren.android.mdm.activity.UserNoteActivity;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.config.MmsSettings;

public class InformationSettingFragment extends PolicyFragment {

	/**
	 * Entries in display order. The adapter and the click listener share this list, so a position
	 * maps to the same key in both. It is rebuilt on every onCreateView.
	 */
	private ArrayList settingItems;

	/**
	 * Adapter over the entry maps: an item's id is its position, and each row shows only the
	 * "value" string in text1.
	 */
	private class SettingListAdapter extends BaseAdapter {

		ArrayList items;
		LayoutInflater inflater = null;
		Context context;

		private SettingListAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private void setItems(ArrayList items) {
			this.items = items;
		}

		@Override
		public Map getItem(int position) {
			return (Map) items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused with only its text reset, so every row is expected to use
			// the same layout.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.view_list_layout_simple_1, parent, false);
			}
			Map item = getItem(position);
			TextView text = (TextView)view.findViewById(android.R.id.text1);
			text.setText((CharSequence)item.get("value"));
			return view;
		}
	}

	/**
	 * Six entries are always added (device_info, app_info, device_cert, user_note, diagnostics,
	 * command_log) and up to four conditionally, so the list holds 6 to 10 items. For example,
	 * with the device-profile entry restricted, no vendor key, a personal-profile-only device and
	 * geo fence off, device_cert sits at position 2 and command_log at 5.
	 */
	private void buildSettingList() {
		settingItems = new ArrayList();

		{
			Map item = new HashMap();
			item.put("key", "device_info");
			item.put("value", getString(R.string.information_setting_list_device_info));
			settingItems.add(item);
		}

		{
			Map item = new HashMap();
			item.put("key", "app_info");
			item.put("value", getString(R.string.information_setting_list_app_info));
			settingItems.add(item);
		}

		// When the display_device_profile_restrict policy is true, neither device_management nor
		// device_limit is listed; the policy defaults to false.
		boolean displayDeviceProfile = PolicyDispatcher.getPolicyBoolean(getActivity().getApplicationContext(), "display_device_profile_restrict", false);

		if (!displayDeviceProfile) {
			Map item = new HashMap();
			// 端末の管理状態によって表示する項目を切り替える
			if (ProfileStateTracker.isManaged(getContext()) || !ProfileStateTracker.isDeviceSettingOrOwner(getContext())) {
				// A managed device, or one that fails isDeviceSettingOrOwner, gets
				// device_management; otherwise device_limit takes the same slot.
				item.put("key", "device_management");
				item.put("value", getString(R.string.information_setting_list_device_management));
			} else {
				item.put("key", "device_limit");
				item.put("value", getString(R.string.information_setting_list_device_limit));

			}
			settingItems.add(item);
		}

		String vendor = MmsSettings.loadVendorKey(getActivity().getApplicationContext());
		// TextUtils.isEmpty is true for both null and empty strings, so either hides the MMS
		// entry.
		if (!TextUtils.isEmpty(vendor)) {
			Map item = new HashMap();
			item.put("key", "mms_setting");
			item.put("value", getString(R.string.information_setting_list_mms_setting));
			settingItems.add(item);
		}

		{
			Map item = new HashMap();
			item.put("key", "device_cert");
			item.put("value", getString(R.string.information_setting_list_device_cert));
			settingItems.add(item);
		}

		// The service settings entry is left out when either ownership check returns true.
		boolean isPurelyBYOD = DeviceOwnerUtil.isPersonalProfileOnly(getContext()) ||
				DeviceOwnerUtil.isOrgOwnedProfileOwner(getContext());
		if (!isPurelyBYOD) {
			Map item = new HashMap();
			item.put("key", "service_settings");
			item.put("value", getString(R.string.information_setting_list_service_settings));
			settingItems.add(item);
		}

		// The geo fence entry follows the geo_fence_enabled preference, which defaults to off.
		boolean geoFenceEnabled = PrefsHelper.getBoolean(getActivity().getApplicationContext(), "geo_fence_enabled", false);
		if (geoFenceEnabled) {
			Map item = new HashMap();
			item.put("key", "geo_fence_settings");
			item.put("value", getString(R.string.information_setting_list_geo_fence_settings));
			settingItems.add(item);
		}

		{
			Map item = new HashMap();
			item.put("key", "user_note");
			item.put("value", getString(R.string.user_note_title));
			settingItems.add(item);
		}

		{
			Map item = new HashMap();
			item.put("key", "diagnostics");
			item.put("value", getString(R.string.diagnostics_setting));
			settingItems.add(item);
		}

		{
			Map item = new HashMap();
			item.put("key", "command_log");
			item.put("value", getString(R.string.information_setting_list_command_log));
			settingItems.add(item);
		}

		SettingListAdapter itemsAdapter = new SettingListAdapter(getActivity());
		itemsAdapter.setItems(settingItems);

		ListView listView = (ListView) rootView.findViewById(R.id.list_view_information_setting);
		listView.setAdapter(itemsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key is read from settingItems rather than from the adapter; both hold the
				// same list, so positions agree. Each of the eleven keys that can be added has a
				// matching case.
				String key = (String) ((Map) settingItems.get(position)).get("key");

				switch (key) {
					case "device_management":
						// Every case follows the same pattern: start the target through
						// startIntentWithState, then finish the host activity so it leaves the
						// back stack.
						startIntentWithState(new Intent(getActivity(), DeviceManagementActivity.class));
						getActivity().finish();
						break;
					case "device_limit":
						startIntentWithState(new Intent(getActivity(), DeviceLimitActivity.class));
						getActivity().finish();
						break;
					case "mms_setting":
						startIntentWithState(new Intent(getActivity(), MmsSettingActivity.class));
						getActivity().finish();
						break;
					case "device_cert":
						startIntentWithState(new Intent(getActivity(), DeviceCertActivity.class));
						getActivity().finish();
						break;
					case "service_settings":
						startIntentWithState(new Intent(getActivity(), ServiceSettingsActivity.class));
						getActivity().finish();
						break;
					case "user_note":
						startIntentWithState(new Intent(getActivity(), UserNoteActivity.class));
						getActivity().finish();
						break;
					case "device_info":
						startIntentWithState(new Intent(getActivity(), DeviceInfoActivity.class));
						getActivity().finish();
						break;
					case "app_info":
						startIntentWithState(new Intent(getActivity(), AppInfoActivity.class));
						getActivity().finish();
						break;
					case "geo_fence_settings":
						startIntentWithState(new Intent(getActivity(), GeoFenceSettingActivity.class));
						getActivity().finish();
						break;
					case "diagnostics":
						startIntentWithState(new Intent(getActivity(), DiagnosticsActivity.class));
						getActivity().finish();
						break;
					case "command_log":
						startIntentWithState(new Intent(getActivity(), CommandLogActivity.class));
						getActivity().finish();
						break;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must exist before buildSettingList runs, because the ListView is found through
		// it.
		rootView = inflater.inflate(R.layout.fragment_information_setting, container, false);
		buildSettingList();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

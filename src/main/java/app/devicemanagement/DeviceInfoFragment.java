/*
 * Shows a read-only list of device properties as name/value rows. onCreateView inflates the layout
 * into rootView and then calls showDeviceInfo, which reads each value from a DeviceInformation
 * built on the host activity and binds the rows to a ListView through a SimpleAdapter. When the
 * context is personal-profile-only, the MAC address and phone number rows are left out. The list
 * is built only when the view is created, so it shows the values as of that moment.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.util.DeviceOwnerUtil;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.command.DeviceInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoFragment extends PolicyFragment {

    /**
     * Builds two parallel label/value pairs of arrays: a seven-entry pair for the full list and a
     * five-entry pair without the MAC address and phone number. A label and a value at the same
     * index form one row. An added item must therefore go into both arrays of a pair at the same
     * position, or a label will be paired with the wrong value.
     */
    private void showDeviceInfo() {

        String[] itemAll = new String[7];
        String[] itemName = new String[5];

        itemAll[0] = getString(R.string.DeviceInfo_Item_Name);
        itemAll[1] = getString(R.string.DeviceInfo_Item_Version);
        itemAll[2] = getString(R.string.DeviceInfo_Item_Model_Name);
        itemAll[3] = getString(R.string.DeviceInfo_Item_Serialnumber);
        itemAll[4] = getString(R.string.DeviceInfo_Item_Mac);
        itemAll[5] = getString(R.string.DeviceInfo_Item_PhoneNumber);
        itemAll[6] = getString(R.string.DeviceInfo_Item_Career);

        itemName[0] = getString(R.string.DeviceInfo_Item_Name);
        itemName[1] = getString(R.string.DeviceInfo_Item_Version);
        itemName[2] = getString(R.string.DeviceInfo_Item_Model_Name);
        itemName[3] = getString(R.string.DeviceInfo_Item_Serialnumber);
        itemName[4] = getString(R.string.DeviceInfo_Item_Career);

        DeviceInformation deviceInfo = new DeviceInformation(getActivity());
        String[] valueAll = new String[7];
        String[] valueName = new String[5];

        // The device name is stored as returned, while every other value goes through valueOrDash.
        valueAll[0] = deviceInfo.getDeviceName();
        valueAll[1] = valueOrDash(deviceInfo.getOSVersion());
        valueAll[2] = valueOrDash(deviceInfo.getModelName());
        valueAll[3] = valueOrDash(deviceInfo.getSerialNumber());
        valueAll[4] = valueOrDash(deviceInfo.getMacAddressFromWifi());
        valueAll[5] = valueOrDash(deviceInfo.getPhoneNumber());
        valueAll[6] = valueOrDash(deviceInfo.getCurrentCarrierNetwork());

        valueName[0] = deviceInfo.getDeviceName();
        valueName[1] = valueOrDash(deviceInfo.getOSVersion());
        valueName[2] = valueOrDash(deviceInfo.getModelName());
        valueName[3] = valueOrDash(deviceInfo.getSerialNumber());
        valueName[4] = valueOrDash(deviceInfo.getCurrentCarrierNetwork());

        // Picks which pair to show. In the personal-profile-only case five rows come out, ending
        // with the carrier, and the MAC address and phone number never reach the adapter.
        boolean isPersonalProfileOnly = DeviceOwnerUtil.isPersonalProfileOnly(getContext());
        List< Map<String,String> > listMaps = new ArrayList< Map<String,String> >();
        if (!isPersonalProfileOnly) {
            for (int nameCnt = 0; nameCnt < itemAll.length; nameCnt++) {
                // Each row is its own map keyed "Name" and "Value"; these keys must match the
                // from-array given to the adapter below.
                Map<String, String> data = new HashMap<String, String>();
                data.put("Name", itemAll[nameCnt]);
                data.put("Value", valueAll[nameCnt]);
                listMaps.add(data);
            }
        } else {
            //itemNameの数だけ処理を繰り返す
            for (int nameCnt = 0; nameCnt < itemName.length; nameCnt++) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("Name", itemName[nameCnt]);
                data.put("Value", valueName[nameCnt]);
                listMaps.add(data);
            }
        }

        // SimpleAdapter copies "Name" into android.R.id.text1 and "Value" into text2 of each
        // two-line row, matching the key and id arrays by position.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(), // context
                listMaps, // list<map>
                R.layout.view_list_layout_simple_2, // 行のレイアウト
                new String[]{"Name", "Value"}, // mapのkey
                new int[]{android.R.id.text1, android.R.id.text2} // view id
        );

        ListView listView = (ListView)rootView.findViewById(R.id.list_view_device_info);
        listView.setAdapter(adapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // rootView must be set before showDeviceInfo runs, because that method finds the ListView
        // through it.
        rootView = inflater.inflate(R.layout.fragment_device_info, container,
            false);

        showDeviceInfo();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

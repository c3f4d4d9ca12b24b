/*
 * Backs the screen where the user chooses between a fully managed device and a work profile, and
 * hands the choice back as the activity result. setupView must run first: it stores the activity,
 * fills the header texts, shows debug details on dev builds and builds resultIntent holding the
 * incoming admin extras. selectDeviceOwner and selectWorkProfile update modeLiveData, which starts
 * as device owner, and confirmSelection maps it to the platform provisioning mode, returns
 * RESULT_OK and finishes. releaseActivity drops the activity reference.
 */
package setup.provisioning;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PersistableBundle;
import android.widget.TextView;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.GetProvisioningModeActivity;

import app.core.PackageChecker;

import app.util.BundleJson;

import org.json.JSONObject;

public class ProvisioningModeViewModel extends AndroidViewModel {

  /**
   * Set by setupView and cleared by releaseActivity; confirmSelection and cancelSelection
   * dereference it, so they only work in between.
   */
  public GetProvisioningModeActivity mActivity;
  /**
   * String tags held in modeLiveData; confirmSelection compares against them to pick the
   * DevicePolicyManager provisioning mode constant.
   */
  abstract static class ProvisioningModes {
    static String deviceOwnerMode = "DEVICE_OWNER";
    static String workProfileMode = "WORK_PROFILE";
  }

  public Intent resultIntent;

  /* The selected mode */
  public MutableLiveData<String> modeLiveData = new MutableLiveData<>();

  public ProvisioningModeViewModel(Application app) {
    super(app);
    /* Set initial mode as device owner. */
    modeLiveData.setValue(ProvisioningModes.deviceOwnerMode);
  }

  private void finishWithResult(Intent intent) {
    // The intent carries the chosen mode and the admin extras; finish follows so the caller
    // receives this result.
    mActivity.setResult(Activity.RESULT_OK, intent);
    mActivity.finish();
  }

  /**
   * Debug info. Show IMEI, serial number and the provisioning admin extras as JSON.
   * @param intent the launched intent
   * @return String - debug info
   */
  private String buildDebugInfo(Intent intent) {
    StringBuilder debugInfo = new StringBuilder();
    // Either extra may be absent, and StringBuilder then appends the text null in its place.
    String imei = intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_IMEI);
    String serialNumber = intent.getStringExtra(
        DevicePolicyManager.EXTRA_PROVISIONING_SERIAL_NUMBER);

    debugInfo.append("----- IMEI -----\n");
    debugInfo.append(imei);
    debugInfo.append("\n");
    debugInfo.append("----- SERIAL NUMBER -----\n");
    debugInfo.append(serialNumber);
    debugInfo.append("\n");

    PersistableBundle inExtras = intent.getParcelableExtra(
        DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
    // The JSON section is added only when admin extras were supplied; IMEI and serial sections
    // always appear.
    if (inExtras != null) {
      JSONObject adminExtras = BundleJson.persistableBundleToJson(inExtras);
      debugInfo.append("----- Extra(JSON) -----\n");
      debugInfo.append(adminExtras.toString());
    }
    return debugInfo.toString();
  }

  /**
   * Set text and debug info view.
   * @param activity The activity
   */
  public void setupView(GetProvisioningModeActivity activity) {
    mActivity = activity;
    activity.getSupportActionBar().hide();
    TextView header = mActivity.findViewById(R.id.base_view_header);
    header.setText(getApplication().getString(R.string.select_mode_fragment_header_text));

    TextView secondaryText = mActivity.findViewById(R.id.base_view_secondary);
    secondaryText.setText(getApplication().getString(R.string.select_mode_fragment_secondary_text));

    final Intent intent = mActivity.getIntent();

    // The debug text, which shows device identifiers, is filled in only when PackageChecker
    // reports a dev build.
    if (PackageChecker.isDevBuild(getApplication())) {
      String debugText = buildDebugInfo(intent);
      TextView debugInfo = mActivity.findViewById(R.id.text_view_debug_extra_bundle);
      debugInfo.setText(debugText);
    }

    PersistableBundle inExtras = intent.getParcelableExtra(
        DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
    // A new result intent on each setupView call; the incoming admin extras are put into it so
    // they return to the caller together with the mode.
    this.resultIntent = new Intent();
    this.resultIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, inExtras);
  }

  /**
   * Return the selected mode as the activity result and finish.
   */
  public void confirmSelection() {
    // Only the two known tags set a mode extra; a value matching neither leaves
    // EXTRA_PROVISIONING_MODE unset, yet the activity still finishes with RESULT_OK.
    if (((String) modeLiveData.getValue()).equals(ProvisioningModes.deviceOwnerMode)) {
      resultIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE,
          DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
    }
    if (((String) modeLiveData.getValue()).equals(ProvisioningModes.workProfileMode)) {
      resultIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE,
          DevicePolicyManager.PROVISIONING_MODE_MANAGED_PROFILE);
    }
    finishWithResult(resultIntent);
  }

  /**
   * Set the cancelled result.
   */
  public void cancelSelection() {
    // Only sets the result; unlike confirmSelection, it does not finish the activity.
    mActivity.setResult(Activity.RESULT_CANCELED);
  }

  /**
   * Select device owner mode.
   */
  public void selectDeviceOwner() {
    // MutableLiveData.setValue has to be called on the main thread, so both select methods belong
    // to UI callbacks.
    modeLiveData.setValue(ProvisioningModes.deviceOwnerMode);
  }

  /**
   * Select work profile mode.
   */
  public void selectWorkProfile() {
    modeLiveData.setValue(ProvisioningModes.workProfileMode);
  }

  /**
   * Release the activity reference.
   */
  public void releaseActivity() {
    // The ViewModel can outlive its activity, so the reference is dropped here; confirm or cancel
    // calls after this would throw NullPointerException.
    mActivity = null;
  }
}

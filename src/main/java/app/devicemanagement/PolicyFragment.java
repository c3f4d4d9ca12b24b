/*
 * Abstract base for the information-screen fragments. It holds the root view that subclasses
 * inflate and the helpers they share. The password helpers query DevicePolicyManager for this
 * app's admin component and turn complexity levels or quality constants into localized strings.
 * For a managed profile they switch to the parent-profile instance when the caller asks for the
 * parent. Other helpers format dates, ellipsize text to a line limit, swap fragments in the
 * information container and map values to display text. Every helper that uses getActivity() or
 * getString() needs the fragment to be attached.
 */
package app.devicemanagement;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.policy.PasswordPolicy2;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.TextEllipsizer;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class PolicyFragment extends Fragment {

    /**
     * Null until a subclass assigns it in onCreateView. The subclasses' refresh code looks up its
     * views through this field.
     */
    protected View rootView;

    /**
     * Formats epoch milliseconds in the device's default time zone, using US locale month and day
     * names.
     */
    protected String formatDate(long epochMilliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(epochMilliseconds);
    }

    /**
     * The parentProfile argument chooses the flag that decides the branch. For the parent,
     * DevicePolicyUtil.isComplexityRequired is used; otherwise PasswordPolicy2's isPolicyActive is
     * used. When complexity is supported and that flag is true, the required complexity level is
     * described. In every other case the admin's password quality is described, and any value not
     * matched gives an empty string.
     */
    protected String describePasswordPolicy(boolean parentProfile) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(getActivity(), DeviceAdminEventReceiver.class);
        // The parent instance is used only when all three conditions hold. Otherwise the manager
        // for the calling user's own profile answers the queries below.
        if (DeviceOwnerUtil.isManagedProfile(getContext()) && parentProfile && DeviceCapabilities.supportsParentProfileInstance()) {
            devicePolicyManager = devicePolicyManager.getParentProfileInstance(adminComponent);
        }

        String descriptionString;
        boolean policyActive = parentProfile ? DevicePolicyUtil.isComplexityRequired(getContext()) : PasswordPolicy2.getInstance(getContext()).isPolicyActive();
        /**
         * If active policy is Complexity, call getRequiredPasswordComplexity API.
         */
        if (DeviceCapabilities.supportsPasswordComplexity() && policyActive) {
            switch (devicePolicyManager.getRequiredPasswordComplexity()) {
                case DevicePolicyManager.PASSWORD_COMPLEXITY_LOW:
                    descriptionString = getString(R.string.password_complexity_low);
                    break;
                case DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM:
                    descriptionString = getString(R.string.password_complexity_medium);
                    break;
                case DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH:
                    descriptionString = getString(R.string.password_complexity_high);
                    break;
                case DevicePolicyManager.PASSWORD_COMPLEXITY_NONE:
                    descriptionString = getString(R.string.password_complexity_none);
                    break;
                default:
                    descriptionString = "";
                    break;
            }
        } else {
            /**
             * Password Quality : PASSWORD_QUALITY_UNSPECIFIED = 0;
             *                    PASSWORD_QUALITY_BIOMETRIC_WEAK = 32768 （0x8000）;
             *                    PASSWORD_QUALITY_SOMETHING = 65536 （0x10000）;
             *                    PASSWORD_QUALITY_NUMERIC = 131072 （0x20000）;
             *                    PASSWORD_QUALITY_NUMERIC_COMPLEX = 196608 （0x30000）;
             *                    PASSWORD_QUALITY_ALPHABETIC = 262144 （0x40000）;
             *                    PASSWORD_QUALITY_ALPHANUMERIC = 327680 （0x50000）;
             *                    PASSWORD_QUALITY_COMPLEX = 393216 （0x60000）;
             */
            switch (devicePolicyManager.getPasswordQuality(adminComponent)) {
                case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                    descriptionString = getString(R.string.password_quality_something);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    descriptionString = getString(R.string.password_quality_numeric);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                    descriptionString = getString(R.string.password_quality_numeric_complex);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    descriptionString = getString(R.string.password_quality_alphabetic);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    descriptionString = getString(R.string.password_quality_alphanumeric);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                    descriptionString = getString(R.string.password_quality_complex);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
                    descriptionString = getString(R.string.password_quality_biometric_weak);
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
                    descriptionString = getString(R.string.password_quality_unspecified);
                    break;
                // A quality value not matched by any case gives an empty string, so the caller
                // shows a blank entry.
                default:
                    descriptionString = "";
                    break;
            }
        }
        return descriptionString;
    }

    /**
     * Applies the same quality-to-string mapping as the fallback branch of describePasswordPolicy.
     * The difference is that the caller supplies the value instead of having it read from
     * DevicePolicyManager.
     */
    protected String describePasswordQuality(Context context, int passwordQuality) {
        String descriptionString;
        switch (passwordQuality) {
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                descriptionString = getString(R.string.password_quality_something);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                descriptionString = getString(R.string.password_quality_numeric);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                descriptionString = getString(R.string.password_quality_numeric_complex);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                descriptionString = getString(R.string.password_quality_alphabetic);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                descriptionString = getString(R.string.password_quality_alphanumeric);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                descriptionString = getString(R.string.password_quality_complex);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
                descriptionString = getString(R.string.password_quality_biometric_weak);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
                descriptionString = getString(R.string.password_quality_unspecified);
                break;
            default:
                descriptionString = "";
                break;
        }
        return descriptionString;
    }

    /**
     * Returns false at once when password complexity is unsupported. Otherwise it reads the
     * required complexity from the parent instance whenever the device is a managed profile and
     * parentProfile is true.
     */
    protected boolean hasPasswordComplexity(boolean parentProfile) {
        if (!DeviceCapabilities.supportsPasswordComplexity()) {
            return false;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(getActivity(), DeviceAdminEventReceiver.class);
        if (DeviceOwnerUtil.isManagedProfile(getContext()) && parentProfile) {
            devicePolicyManager = devicePolicyManager.getParentProfileInstance(adminComponent);
        }
        boolean hasPasswordComplexity;
        switch (devicePolicyManager.getRequiredPasswordComplexity()) {
            case DevicePolicyManager.PASSWORD_COMPLEXITY_NONE:
                hasPasswordComplexity = false;
                break;
            case DevicePolicyManager.PASSWORD_COMPLEXITY_LOW:
            case DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM:
            case DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH:
            // Only NONE counts as "no complexity". LOW, MEDIUM, HIGH and any value not listed all
            // return true.
            default:
                hasPasswordComplexity = true;
                break;
        }
        return hasPasswordComplexity;
    }

    /**
     * Opens another screen from the information screen. The tab and scroll position stay in
     * InformationActivity's statics, so InformationActivity.createIntentWithState() restores them
     * when that screen returns.
     */
    protected void startIntentWithState(Intent intent) {
        startActivity(intent);
    }

    /**
     * Replaces whatever fragment is in information_root and adds the change to the back stack, so
     * Back returns to the previous fragment. commit() schedules the change and throws if the
     * activity has already saved its state.
     */
    protected void replaceInformationFragment(Fragment next) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.information_root, next);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void showTextLine(TextView textView, int maxLine) {
        // getLineCount() returns 0 before the view has been laid out, so an early call does
        // nothing. After layout, a text of five lines with maxLine 2 is cut to two lines by
        // TextEllipsizer.
        if (maxLine >= textView.getLineCount()) {
            return;
        }
        CharSequence text = TextEllipsizer.ellipsize(textView, maxLine);
        textView.setText(text);
    }

    /**
     * Describes the policy for the calling user's own profile, not the parent profile.
     */
    protected String describeCurrentPasswordPolicy() {
        return describePasswordPolicy(false);
    }

    protected String valueOrDash(String value) {
        // Both null and the empty string display as "-".
        return TextUtils.isEmpty(value) ? "-" : value;
    }

    /**
     * The Boolean is unboxed, so callers of these state helpers must pass a non-null value.
     */
    protected String describeBanState(Boolean value) {
        return getString(value ? R.string.profile_ban : R.string.profile_allow);
    }

    protected String describeRestrictionState(Boolean value) {
        return getString(value ? R.string.restricted : R.string.unrestricted);
    }

    protected String describeRetrievingState(Boolean value) {
        return getString(value ? R.string.profile_retrieving : R.string.profile_unset);
    }

    protected String describeSetState(Boolean value) {
        return getString(value ? R.string.profile_set : R.string.profile_unset);
    }
}

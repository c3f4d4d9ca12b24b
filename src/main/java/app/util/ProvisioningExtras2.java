/*
 * Reads and writes the admin-extras bundle that device-owner provisioning intents carry under
 * PROVISIONING_ADMIN_EXTRAS_BUNDLE. putAdminExtras builds a new bundle with an affiliation ID and
 * two flags. The readers fetch it back and fall back to false or null when the bundle or a key is
 * missing. copyExtrasToBundle moves the setup-wizard flag and account name from a plain intent
 * into an existing bundle, where hasSetupWizardExtra(PersistableBundle) and getAccountName can
 * find them later.
 */
package app.util;

import android.accounts.Account;
import android.content.Intent;
import android.os.PersistableBundle;

public abstract class ProvisioningExtras2 {
    public static Account getAccount(Intent intent) {
        return intent != null ? (Account) intent.getParcelableExtra("account") : null;
    }

    public static String getAccountName(PersistableBundle bundle) {
        return bundle != null ? bundle.getString("account_name", (String) null) : null;
    }

    /**
     * Unlike getAccount, a null intent throws here. A bundle that lacks the key yields null, not
     * "".
     */
    public static String getAffiliationId(Intent intent) {
        PersistableBundle adminExtras = (PersistableBundle) intent.getParcelableExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE");
        return adminExtras != null ? adminExtras.getString("comp_mode_affiliation_id") : "";
    }

    public static boolean isRegistering(Intent intent) {
        PersistableBundle adminExtras = (PersistableBundle) intent.getParcelableExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE");
        return adminExtras != null ? adminExtras.getBoolean("isRegistering") : false;
    }

    /**
     * True whenever the extra is present, even if its value is false.
     */
    public static boolean hasSetupWizardExtra(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().get("is_setup_wizard") != null;
    }

    public static boolean hasSetupWizardExtra(PersistableBundle adminExtras) {
        return adminExtras != null && adminExtras.get("is_setup_wizard") != null;
    }

    public static boolean isSystemAppVisible(Intent intent) {
        PersistableBundle adminExtras = (PersistableBundle) intent.getParcelableExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE");
        return adminExtras != null ? adminExtras.getBoolean("is_system_app_visible") : false;
    }

    public static void copyExtrasToBundle(Intent intent, PersistableBundle adminExtras) {
        if (hasSetupWizardExtra(intent)) {
            // The flag is stored as the string "true" or "false", not as a boolean. The bundle
            // overload of hasSetupWizardExtra only tests whether the key is present, so either
            // value counts. adminExtras must not be null when the intent carries the flag.
            adminExtras.putString("is_setup_wizard", Boolean.toString(intent.getBooleanExtra("is_setup_wizard", false)));
            Account account = getAccount(intent);
            if (account != null) {
                adminExtras.putString("account_name", account.name);
            }
        }

    }

    /**
     * A null affiliationId throws. An empty one is left out of the bundle, so getAffiliationId
     * later reads null. Any admin extras already on the intent are replaced by the new bundle.
     */
    public static Intent putAdminExtras(Intent intent, String affiliationId, boolean isRegistering, boolean is_system_app_visible) {
        PersistableBundle adminExtras = new PersistableBundle();
        if (!affiliationId.isEmpty()) {
            adminExtras.putString("comp_mode_affiliation_id", affiliationId);
        }

        adminExtras.putBoolean("isRegistering", isRegistering);
        adminExtras.putBoolean("is_system_app_visible", is_system_app_visible);
        intent.putExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", adminExtras);
        return intent;
    }
}

package policy;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.AccountRestrictionApplier;
import com.google.android.apps.work.dpcsupport.AuthenticatorTypeReader;
import com.google.android.apps.work.dpcsupport.HandlerThreadExecutor;

import java.util.HashSet;
import java.util.List;

/**
 * Records the admin component and the account-management package whitelist in the preferences
 * that the dpcsupport AccountManagementWhitelistEnforcer$ContinuousEnforcer reads and enforces.
 */
public class PolicyAdminRegistry {

    private static final String PREFS_NAME =
            "com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer";

    private final Context context;
    private final ComponentName adminComponent;

    public PolicyAdminRegistry(Context context, ComponentName adminComponent) {
        this.context = context;
        this.adminComponent = adminComponent;
    }

    /**
     * Stores the admin and the packages whose authenticators stay manageable; commit writes before
     * this returns. Then enforces the whitelist once on a background thread, as the receiver does
     * when a package is added or changed, for the apps installed before.
     */
    public void register(List<String> packageWhitelist) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("key_admin_component", adminComponent.flattenToString())
                .putStringSet("key_package_whitelist", new HashSet<>(packageWhitelist))
                .commit();
        Log.i("dpcsupport", "Account management whitelist registered: " + packageWhitelist);
        new HandlerThreadExecutor().execute(
                new AccountRestrictionApplier(context).createEnforcementTask(new AuthenticatorTypeReader()));
    }
}

package com.syneren.android.mdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.text.TextUtils;

import com.google.android.gms.auth.account.WorkAccountClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the work-account service of the Google Play services app, which this host lacks:
 * the served client's WorkAccountClient calls land here instead of on the device's service. The
 * work authenticator ("com.google.work") is registered when enabled; an account of that type is
 * added for a token only once it is registered, and removed again on request.
 * Use with {@code @Config(shadows = HostWorkAccountService.class)}.
 */
@Implements(WorkAccountClient.class)
public class HostWorkAccountService {

    static final String TYPE = "com.google.work";

    private static AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    private static boolean authenticatorEnabled() {
        for (AuthenticatorDescription description : accounts().getAuthenticatorTypes()) {
            if (TYPE.equals(description.type)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected Task<Void> setWorkAuthenticatorEnabled(boolean enabled) {
        if (enabled && !authenticatorEnabled()) {
            shadowOf(accounts()).addAuthenticator(TYPE);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Account> addWorkAccount(String token) {
        if (TextUtils.isEmpty(token) || !authenticatorEnabled()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        Account account = new Account("managed-" + token.substring(0, Math.min(8, token.length())), TYPE);
        shadowOf(accounts()).addAccount(account);
        return Tasks.forResult(account);
    }

    @Implementation
    protected Task<Void> removeWorkAccount(Account account) {
        accounts().removeAccountExplicitly(account);
        return Tasks.forResult(null);
    }
}

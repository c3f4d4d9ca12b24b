/*
 * Re-runs account restriction enforcement whenever a package is added or changed, so a newly
 * installed or updated authenticator is allowed or blocked at once. onReceive builds a fresh task
 * from AccountRestrictionApplier and hands it to the executor, and goAsync keeps the broadcast
 * open until that task ends.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * BroadcastReceiver to be registered to continuously enforce the account management whitelist.
 *
 * <p>This is used to re-enforce the account management whitelist when a package is added or
 * changed.
 */
public final class AccountManagementWhitelistEnforcer$ContinuousEnforcer extends BroadcastReceiver{
    private final Executor executor;
    private final AuthenticatorTypeReader typeLoader;

    public AccountManagementWhitelistEnforcer$ContinuousEnforcer() {
        // The public no-argument constructor lets the system instantiate the receiver; the
        // package-private one lets the executor and type reader be supplied directly.
        this(new HandlerThreadExecutor(), new AuthenticatorTypeReader());
    }

    AccountManagementWhitelistEnforcer$ContinuousEnforcer(
            Executor executor, AuthenticatorTypeReader typeLoader) {
        this.executor = executor;
        this.typeLoader = typeLoader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isPackageChange = Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action);

        // Other actions, and package intents whose data scheme is not package, are ignored.
        if (isPackageChange
                && "package".equals(intent.getScheme())) {
            final PendingResult pendingResult = goAsync();
            AccountRestrictionApplier applier = new AccountRestrictionApplier(context);
            Runnable enforcementTask = applier.createEnforcementTask(typeLoader);
            FutureTask<Void> futureTask =
                    new FutureTask<Void>(enforcementTask, /* result= */ null) {
                        @Override
                        protected void done() {
                            // FutureTask calls done() whether the task completes, throws or is
                            // cancelled, so in each of these cases the pending broadcast is
                            // finished and not left open.
                            pendingResult.finish();
                        }
                    };
            executor.execute(futureTask);
        }
    }
}

/*
 * Extracts the Account from an AccountHolder result for WorkAccountClient.getAccount; any other
 * Result type fails the cast with ClassCastException. The client argument is ignored.
 */
package workaccount;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

final class WorkAccountResultConverter implements PendingResultUtil.ResultConverter {
    @Override
    public final Object convert(Result result) {
        return ((WorkAccountApi.AccountHolder) result).getAccount();
    }

    WorkAccountResultConverter(WorkAccountClient client) {}
}

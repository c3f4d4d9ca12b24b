package com.syneren.android.mdm.syneren.command;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

/**
 * Common base for queued commands. onInit stores the query and listener, and the no-argument
 * execute checks the query's lifetime before delegating.
 */
public abstract class BaseCommand implements ICommand {

    protected Context context;
    protected Query query = null;
    protected CallBackListener listener = null;

    public BaseCommand(Context context) {
        this.context = context;
    }

    // The operation is finished.
    public void onEnd() {
    }

    // The parameter passing of API result notification and the preparation at
    // the time of invocation
    public void onInit(Query query, CallBackListener listener) {
        this.query = query;
        this.listener = listener;
    }

    public abstract void execute(Query query, CallBackListener listener);

    private Boolean isNotExpired() {
        // Judgment of whether the time limit elapsed
        // createdAt is assumed to be set to epoch. it is same as unrestricted when not specified
        if (query.getCreatedAt() == 0 || query.getLifeTime() == 0) {
            return true;
        }
        // Expiry is createdAt + lifeTime, compared against currentTimeMillis. For example,
        // createdAt 1000000 and lifeTime 60000 expire once the clock passes 1060000.
        long queryElapsedTime = System.currentTimeMillis();
        long queryExpiredTime = query.getCreatedAt() + query.getLifeTime();
        // Strictly greater, so a query is still run at exactly its expiry instant.
        if (queryElapsedTime > queryExpiredTime) {
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        // onInit must run first, because query and listener start out null.
        if (!isNotExpired()) {
            listener.onResult(Result.Builder.makeFailedResult(query,
                    "Life time is expired."));
        } else {
            execute(query, listener);
        }
    }
}

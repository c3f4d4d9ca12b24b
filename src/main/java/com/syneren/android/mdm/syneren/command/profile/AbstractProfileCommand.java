/*
 * Base for profile commands that run in two steps: onInit stores the profile, its content item and
 * an Action, and execute then sends that Action to exec, reset or reapply. By default reapply
 * simply runs exec again on the same item.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.IProfileCommand;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.config.ProfileData;

public abstract class AbstractProfileCommand implements IProfileCommand {

    public enum Action {
        EXECUTE,
        RESET,
        REAPPLY
    }

    public abstract void exec(ProfileContentItem item);
    public abstract void reset();

    protected Context context;
    protected ProfileData profile;
    protected ProfileContentItem contentItem = null;
    protected Action action = null;

    public AbstractProfileCommand(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        // onInit must run first, because switching on a null action throws NullPointerException.
        switch (this.action) {
            case EXECUTE:
                exec(this.contentItem);
                break;
            case RESET:
                reset();
                break;
            case REAPPLY:
                reapply(this.contentItem);
            default:
                break;
        }
    }

    public void onInit(ProfileData profile, ProfileContentItem contentItem, Action action) {
        this.profile = profile;
        this.contentItem = contentItem;
        this.action = action;
    }

    public void onEnd() {

    }

    public ProfileData getProfile() {
        return this.profile;
    }

    /**
     * Subclasses override this when reapplying must differ from a first apply.
     */
    public void reapply(ProfileContentItem item) {
        exec(item);
    }
}

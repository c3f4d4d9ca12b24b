package profile;

import android.content.Context;

import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.model.UnprocessedProfileTable;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.ProfileExecuter;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.List;

import app.config.ProfileData;
import app.prefs.CommandResultDao;
import app.util.Logger;

/**
 * Finishes profile installs that were interrupted (InstallProfile keeps a record in
 * UnprocessedProfileTable while it applies the items). Each such profile is applied again; the
 * result of its install command is stored for the next send of unsent results. A profile whose
 * apply was already tried MAX_ATTEMPTS times is reported as failed without another try.
 */
public class UnprocessedProfileHandler {

    private static final int MAX_ATTEMPTS = 3;

    private final Context context;

    public UnprocessedProfileHandler(Context context) {
        this.context = context;
    }

    public void process() {
        List<ProfileData> profiles = UnprocessedProfileTable.getAllUnprocessedProfiles(context);
        for (ProfileData profile : profiles) {
            Result result;
            if (profile.getState() >= MAX_ATTEMPTS) {
                Logger.warn("unprocessed profile given up: " + profile.getUuid());
                result = Result.Builder.makeReapplyFailedResult(profile, "Error in applying profile");
            } else {
                // The attempt is counted before applying, so an apply that stops the process
                // again still counts.
                profile.setState(profile.getState() + 1);
                UnprocessedProfileTable.saveUnprocessedProfile(context, profile, profile.getType());
                result = apply(profile);
            }
            UnprocessedProfileTable.deleteByUuidAndVersion(context, profile.getUuid(), profile.getVersion());
            CommandResultDao.insertResult(context, result);
        }
    }

    private Result apply(ProfileData profile) {
        Logger.debug("apply unprocessed profile: " + profile.getUuid());
        ProfileExecuter executer = new ProfileExecuter(context, profile);
        List<ProfileContentItem> items = profile.getContents();
        for (ProfileContentItem item : items) {
            executer.exec(item);
        }
        if (profile.isAllSucceeded()) {
            ProfileTable.saveProfile(context, profile, profile.getType());
            JSONObject value = new JSONObject();
            try {
                value.put("profile_uuid", profile.getUuid());
                value.put("profile_version", profile.getVersion());
            } catch (JSONException e) {
                Logger.errorWithCause("parse json ex", e);
            }
            return Result.Builder.makeReapplySuccessResult(profile, value);
        }
        String errorMessages = null;
        JSONStringer json = new JSONStringer();
        try {
            json.array();
            for (ProfileContentItem item : items) {
                json.object();
                json.key("type").value(item.getType())
                        .key("status").value(item.getStatus())
                        .key("msg").value(item.getErrorMsg());
                json.endObject();
            }
            json.endArray();
            errorMessages = json.toString();
        } catch (JSONException e) {
            Logger.errorWithCause("parse json ex", e);
        }
        return Result.Builder.makeReapplyFailedResult(profile, errorMessages);
    }
}

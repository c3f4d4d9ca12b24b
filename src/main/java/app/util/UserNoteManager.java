package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syneren.android.mdm.syneren.ApiResponse;

import java.text.DateFormat;
import java.util.Date;

/**
 * The user's free-text note about the device: stored locally with its time and sent to the
 * server when saved.
 */
public class UserNoteManager {
    private static final String KEY_CONTENT = "user_note_content";
    private static final String KEY_UPDATED_AT = "user_note_updated_at";

    /**
     * Told on the main thread whether the saved note reached the server.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Context context;
    private Callback listener;

    public UserNoteManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * The stored note, "" when there is none.
     */
    public String loadNoteContent() {
        return PrefsHelper.getString(context, KEY_CONTENT, "");
    }

    public String getNoteIfAny() {
        return loadNoteContent();
    }

    public boolean hasNote() {
        return !loadNoteContent().isEmpty();
    }

    /**
     * Stores the note with the current time, then sends it on a worker thread.
     */
    public void saveNote(String content) {
        PrefsHelper.putString(context, KEY_CONTENT, content == null ? "" : content);
        PrefsHelper.putLong(context, KEY_UPDATED_AT, System.currentTimeMillis());
        new Thread(this::sendNote).start();
    }

    private void sendNote() {
        ApiResponse response = new DeviceRegistrar(context).updateUserNote();
        final boolean sent = response != null && (response.isOk() || response.isNoContent());
        Logger.debug("UserNoteManager", "updateUserNote sent=" + sent);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (sent) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        });
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The save time in the device's date and time format, "" before the first save.
     */
    public String getFormattedTimestamp() {
        long time = PrefsHelper.getLong(context, KEY_UPDATED_AT, 0L);
        if (time == 0L) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The save time as ISO 8601, "" before the first save.
     */
    public String getIsoTimestamp() {
        long time = PrefsHelper.getLong(context, KEY_UPDATED_AT, 0L);
        if (time == 0L) {
            return "";
        }
        return TimeFormats.formatIso8601(time);
    }
}

/*
 * Models one schedule entry parsed from a server response and turns lists of entries into display
 * text. parseSchedules builds entries from the response's schedules array. formatAvailability
 * joins the workable entries into time-range text, and shortWeekdayName maps the weekday number to
 * a localized short name. Both display methods read string resources through the application
 * context held by SynerenApplication.AppStatus.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.TimeFormats;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry implements Serializable, Cloneable {
    private boolean workable;
    private String scheduleType;
    private String reason;
    private String date;
    private int weekday;
    private String shortenStartAt;
    private String shortenEndAt;
    private long startAt;
    private long endAt;
    private int position;

    /**
     * Returns an empty string for a null list and the default availability text when no entry is
     * workable. Otherwise it returns one "start - end" line per workable entry. An entry from
     * 00:00 to 24:00 replaces whatever has built up so far with the all-day text, and later
     * workable entries still append after it. Example: workable entries 09:00–12:00 and
     * 13:00–18:00 give "09:00 - 12:00\n13:00 - 18:00\n".
     */
    public static String formatAvailability(List<ScheduleEntry> availabilities) {
        // Resources are fetched before the null check, so the app context must be available even
        // when the list is null.
        Resources res = SynerenApplication.AppStatus.getAppContext().getResources();
        String defaultAvailability = res.getString(R.string.worksmart_schedule_availability);
        String allDayAvailability = res.getString(R.string.worksmart_schedule_availability_all);
        if (availabilities == null) {
            return "";
        }
        String availability = "";
        boolean available = false;
        for (int i = 0; i < availabilities.size(); i++) {
            ScheduleEntry entry = availabilities.get(i);
            if (entry.isWorkable()) {
                available = true;
                // equals is called on the shortened strings, so a workable entry needs both of
                // them set. Entries from parseSchedules get them from optString, which returns an
                // empty string rather than null.
                if (entry.getShortenStartAt().equals("00:00") && entry.getShortenEndAt().equals("24:00")) {
                    availability = allDayAvailability;
                } else {
                    availability += entry.getShortenStartAt() + " - " + entry.getShortenEndAt() + "\n";
                }
            }
        }
        if (available) {
            return availability;
        } else {
            return defaultAvailability;
        }
    }

    /**
     * Returns an empty list, never null, when the schedules array is absent. Each object element
     * becomes one entry, and missing keys take org.json defaults: false, 0 or an empty string.
     */
    public static List<ScheduleEntry> parseSchedules(JSONObject respObj) {
        JSONArray jsonArray = respObj.optJSONArray("schedules");
        List<ScheduleEntry> schedules = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        ScheduleEntry scheduleEntry = new ScheduleEntry();
                        scheduleEntry.setWorkable(obj.optBoolean("workable"));
                        scheduleEntry.setScheduleType(obj.optString("schedule_type"));
                        scheduleEntry.setReason(obj.optString("reason"));
                        scheduleEntry.setDate(obj.optString("date"));
                        scheduleEntry.setWeekday(obj.optInt("weekday"));
                        scheduleEntry.setShortenStartAt(obj.optString("shorten_start_at"));
                        scheduleEntry.setShortenEndAt(obj.optString("shorten_end_at"));
                        // The ISO 8601 start and end are stored only as parsed longs; the original
                        // text is not kept on the entry.
                        scheduleEntry.setStartAt(TimeFormats.parseIso8601(obj.optString("start_at")));
                        scheduleEntry.setEndAt(TimeFormats.parseIso8601(obj.optString("end_at")));
                        schedules.add(scheduleEntry);
                    }
                } catch (JSONException e) {
                    // An element that is not an object makes getJSONObject throw. The exception is
                    // printed and that element is skipped, so the remaining elements are still
                    // parsed.
                    e.printStackTrace();
                }
            }
        }
        return schedules;
    }

    /**
     * Maps weekday 0 (Sunday) through 6 (Saturday) to a short-name string resource. Any other
     * value, or a missing app context, gives an empty string. Example: weekday 3 resolves
     * short_wednesday.
     */
    public String shortWeekdayName() {
        String weekdayName;
        // -1 means no resource was chosen, and the check below refuses to look it up.
        int weekdayId = -1;
        switch (weekday) {
            case 0: weekdayId = R.string.short_sunday; break;
            case 1: weekdayId = R.string.short_monday; break;
            case 2: weekdayId = R.string.short_tuesday; break;
            case 3: weekdayId = R.string.short_wednesday; break;
            case 4: weekdayId = R.string.short_thursday; break;
            case 5: weekdayId = R.string.short_friday; break;
            case 6: weekdayId = R.string.short_saturday; break;
        }
        Context context = SynerenApplication.AppStatus.getAppContext();
        if (context != null && weekdayId != -1) {
            weekdayName = context.getString(weekdayId);
        } else {
            weekdayName = "";
        }
        return weekdayName;
    }

    public String getDate() {
        return date;
    }

    public long getEndAt() {
        return endAt;
    }

    public String getReason() {
        return reason;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public String getShortenEndAt() {
        return shortenEndAt;
    }

    public String getShortenStartAt() {
        return shortenStartAt;
    }

    public long getStartAt() {
        return startAt;
    }

    public int getWeekday() {
        return weekday;
    }

    public boolean isWorkable() {
        return workable;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setShortenEndAt(String shortenEndAt) {
        this.shortenEndAt = shortenEndAt;
    }

    public void setShortenStartAt(String shortenStartAt) {
        this.shortenStartAt = shortenStartAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public void setWorkable(boolean workable) {
        this.workable = workable;
    }

}

package app.mms;

/**
 * A McAfee MMS scan or update schedule as stored by ScheduledScanSetting / UpdateSetting:
 * interval (0 daily, 1 weekly), weekday (0-6) and start time ("H:MM").
 */
public class MmsSchedule {
    private int interval;
    private int weekday;
    private String startTime;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

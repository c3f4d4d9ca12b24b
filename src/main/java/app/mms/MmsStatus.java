package app.mms;

/**
 * State of the McAfee MMS app as MmsManager.getStatus collects it: whether it is installed, its
 * version, the virus definition (signature) version and update time, which of realtime scan,
 * scheduled scan and definition auto-update are on, and the two schedules. Values MmsManager could
 * not read stay at their defaults (false, null).
 */
public class MmsStatus {
    private boolean installed;
    private String version;
    private String signatureVersion;
    private String lastUpdateTime;
    private boolean realtimeScanEnabled;
    private boolean scheduleScanEnabled;
    private boolean updateEnabled;
    private MmsSchedule scanSchedule;
    private MmsSchedule updateSchedule;

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * Version of the MMS app.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Version of the virus definitions.
     */
    public String getSignatureVersion() {
        return signatureVersion;
    }

    public void setSignatureVersion(String signatureVersion) {
        this.signatureVersion = signatureVersion;
    }

    /**
     * When the virus definitions were last updated, as a UTC date-time string.
     */
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isRealtimeScanEnabled() {
        return realtimeScanEnabled;
    }

    public void setRealtimeScanEnabled(boolean realtimeScanEnabled) {
        this.realtimeScanEnabled = realtimeScanEnabled;
    }

    public boolean isScheduleScanEnabled() {
        return scheduleScanEnabled;
    }

    public void setScheduleScanEnabled(boolean scheduleScanEnabled) {
        this.scheduleScanEnabled = scheduleScanEnabled;
    }

    /**
     * Whether the virus definitions are updated automatically.
     */
    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    public MmsSchedule getScanSchedule() {
        return scanSchedule;
    }

    public void setScanSchedule(MmsSchedule scanSchedule) {
        this.scanSchedule = scanSchedule;
    }

    public MmsSchedule getUpdateSchedule() {
        return updateSchedule;
    }

    public void setUpdateSchedule(MmsSchedule updateSchedule) {
        this.updateSchedule = updateSchedule;
    }
}

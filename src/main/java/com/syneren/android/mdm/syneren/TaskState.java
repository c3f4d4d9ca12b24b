/*
 * Serializable record of one task's id, name, completion flag and last run time, read and written
 * only through plain getters and setters.
 */
package com.syneren.android.mdm.syneren;

import java.io.Serializable;

public class TaskState implements Serializable {

    private long id;
    private String name;
    private boolean done;
    private long lastRunTime;

    /**
     * A new instance starts with -1 for id and last run time, an empty name and done false, all
     * set through the setters.
     */
    public TaskState() {
        this.setId(-1);
        this.setName("");
        this.setDone(false);
        this.setLastRunTime(-1);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    public boolean isDone() {
        return done;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}

/*
 * LitePal row for one call log entry: state, number, count, day_time and full_time. The static
 * strings name those columns for use in queries. full_time is non-null and unique, and it is the
 * only field that equals compares.
 */
package com.calvofen.beauty.video.callflash.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class CallLogsBean extends LitePalSupport {
    public static String STATE = "state";
    public static String NUMBER = "number";
    public static String COUNT = "count";
    public static String DAY_TIME = "day_time";
    public static String FULL_TIME = "full_time";
    @Column
    int state;
    @Column
    String number;
    int count;
    @Column
    long day_time;
    /**
     * The unique constraint makes the database refuse a second row with the same full_time value.
     */
    @Column(nullable = false, unique = true)
    long full_time;
    private boolean shouldCount;

    public int getCount() {
        return count;
    }

    public long getDay_time() {
        return day_time;
    }

    public long getFull_time() {
        return full_time;
    }

    public String getNumber() {
        return number;
    }

    public int getState() {
        return state;
    }

    public boolean isShouldCount() {
        return shouldCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDay_time(long day_time) {
        this.day_time = day_time;
    }

    public void setFull_time(long full_time) {
        this.full_time = full_time;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setShouldCount(boolean shouldCount) {
        this.shouldCount = shouldCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallLogsBean that = (CallLogsBean) o;
        // Two entries are equal when their full_time matches, whatever their state, number or
        // count.
        return full_time == that.full_time;

    }

}

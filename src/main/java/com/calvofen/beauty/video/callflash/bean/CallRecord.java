package com.calvofen.beauty.video.callflash.bean;

public class CallRecord {
    int count;

    String name;
    long time;

    /**
     * The number is stored as name, and count starts at 1 for the occurrence being recorded.
     */
    public CallRecord(String number) {
        this.name = number;
        this.count = 1;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || CallRecord.class != obj.getClass()) {
            return false;
        }
        CallRecord fc = (CallRecord) obj;
        // Equality uses name alone, so name must be non-null. Count and time are ignored.
        return name.equals(fc.name);
    }
}

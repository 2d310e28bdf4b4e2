package com.calvofen.beauty.video.callflash.bean;

public class CallRecord {
    int count;

    String number;
    long time;

    /**
     * count starts at 1 for the occurrence being recorded.
     */
    public CallRecord(String number) {
        this.number = number;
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

    public String getNumber() {
        return number;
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
        CallRecord other = (CallRecord) obj;
        // Equality uses number alone, so number must be non-null. Count and time are ignored.
        return number.equals(other.number);
    }
}

/*
 * LitePal row holding per-number caller settings: name, photo URI string, video URI, a block flag
 * and a caller-volume flag. number is a unique column with an empty-string default, so the table
 * keeps one row per number, and equals compares only number.
 */
package com.calvofen.beauty.video.callflash.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PhoneInfoBean2 extends LitePalSupport {
    String photoUriStr;
    String videoUri;
    String name;
    /**
     * Saving a second row with a number that is already stored is refused by the unique
     * constraint.
     */
    @Column(defaultValue = "", unique = true)
    String number;
    boolean block;
    boolean disableCallerVolume;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUriStr() {
        return photoUriStr;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isDisableCallerVolume() {
        return disableCallerVolume;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setDisableCallerVolume(boolean disableCallerVolume) {
        this.disableCallerVolume = disableCallerVolume;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoUriStr(String photoUriStr) {
        this.photoUriStr = photoUriStr;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhoneInfoBean2 that = (PhoneInfoBean2) o;
        // Equality is by number alone, so this object's number must be non-null; a null number on
        // the other object gives false.
        return number.equals(that.number);
    }
}

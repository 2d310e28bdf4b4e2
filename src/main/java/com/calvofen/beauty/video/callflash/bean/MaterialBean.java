/*
 * Builds a MaterialBean from one JSON entry. Display fields (name, small and big image URLs, video
 * URL, outside flag, outer big image, description) come from the nested "material" object. Index,
 * lock, sort, hot, new, bat_id and voice ints come from the top-level object. A key is read only
 * when present and not JSON null, so missing keys leave the field at its default of null or 0.
 */
package com.calvofen.beauty.video.callflash.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialBean {

    private int batId;
    private String desc;
    private int index;
    private int isHot;
    private int isLock;
    private int isNew;
    private int isOutside;
    private int isVoice;
    private String itemName;
    private String outBigImage;
    private String smallImageUrl;
    private int sortNum;
    private String videoUrl;
    private String bigImageUrl;

    /**
     * Example: {"index":3,"material":{"item_name":"A"}} yields itemName "A" and index 3, with the
     * other strings null and the other ints 0. A null input returns null.
     */
    public static MaterialBean fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            MaterialBean materialBean = new MaterialBean();
            // isNull is true both for an absent key and for JSON null, so neither case throws. A
            // "material" value that is not an object makes getJSONObject throw, which is handled
            // below.
            if (!jsonObject.isNull("material")) {
                JSONObject material = jsonObject.getJSONObject("material");
                if (!material.isNull("item_name")) {
                    materialBean.setItemName(material.getString("item_name"));
                }
                if (!material.isNull("small_image_url")) {
                    materialBean.setSmallImageUrl(material.getString("small_image_url"));
                }
                if (!material.isNull("big_image_url")) {
                    materialBean.setBigImageUrl(material.getString("big_image_url"));
                }
                if (!material.isNull("video_url")) {
                    materialBean.setVideoUrl(material.getString("video_url"));
                }
                if (!material.isNull("is_outside")) {
                    // getInt throws JSONException when the value cannot be read as an int, and
                    // that makes the whole parse return null.
                    materialBean.setOutside(material.getInt("is_outside"));
                }
                if (!material.isNull("out_big_image")) {
                    materialBean.setOutBigImage(material.getString("out_big_image"));
                }
                if (!material.isNull("desc")) {
                    materialBean.setDesc(material.getString("desc"));
                }
            }
            // The top-level fields are read outside the "material" block, so an entry without
            // "material" still gives a bean with only these ints set.
            if (!jsonObject.isNull("index")) {
                materialBean.setIndex(jsonObject.getInt("index"));
            }
            if (!jsonObject.isNull("is_lock")) {
                materialBean.setLock(jsonObject.getInt("is_lock"));
            }
            if (!jsonObject.isNull("sort_num")) {
                materialBean.setSortNum(jsonObject.getInt("sort_num"));
            }
            if (!jsonObject.isNull("is_hot")) {
                materialBean.setHot(jsonObject.getInt("is_hot"));
            }
            if (!jsonObject.isNull("is_new")) {
                materialBean.setNew(jsonObject.getInt("is_new"));
            }
            if (!jsonObject.isNull("bat_id")) {
                materialBean.setBatId(jsonObject.getInt("bat_id"));
            }
            if (!jsonObject.isNull("is_voice")) {
                materialBean.setVoice(jsonObject.getInt("is_voice"));
            }
            return materialBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getBigImageUrl() {
        return this.bigImageUrl;
    }

    public String getOutBigImage() {
        return this.outBigImage;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getIsHot() {
        return this.isHot;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public int getIsOutside() {
        return this.isOutside;
    }

    public int getIsVoice() {
        return this.isVoice;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getSmallImageUrl() {
        return this.smallImageUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setBatId(int batId) {
        this.batId = batId;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setOutBigImage(String outBigImage) {
        this.outBigImage = outBigImage;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Like setLock, setNew, setOutside and setVoice, this writes the matching is-prefixed int
     * field.
     */
    public void setHot(int isHot) {
        this.isHot = isHot;
    }

    public void setLock(int isLock) {
        this.isLock = isLock;
    }

    public void setNew(int isNew) {
        this.isNew = isNew;
    }

    public void setOutside(int isOutside) {
        this.isOutside = isOutside;
    }

    public void setVoice(int isVoice) {
        this.isVoice = isVoice;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

/*
 * Parses the stored rate JSON into one AdRateItem per array entry, holding the page type and
 * fourteen provider rates. parseList is the only code here that sets these fields, and the getters
 * only return them, so each item is fixed once parsed.
 */
package org.obvivex.libnativemanager.rate.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Show rates (0 to 100) of each ad provider for one page. The stored rate JSON holds them as
 * {"rates":[{"type":"HomeTop","fb":30,"admob":60,...},...]}: "type" is an AdRateType name and
 * each provider key its rate; a missing rate reads 0.
 */
public class AdRateItem {

    /**
     * Matched against the entry's "type" string by exact, case-sensitive name, so "hometop"
     * matches no constant.
     */
    public enum AdRateType {
        HomeTop, ExitApp, SharePage, MainPage
    }

    /**
     * Stays null when the entry's type names no constant or is missing.
     */
    private AdRateType rateType;
    /**
     * Each rate is read with optInt, so a key that is absent or cannot be read as a number gives
     * 0.
     */
    private int fbRate;
    private int dapRate;
    private int kikaRate;
    private int batmobiRate;
    private int pingstartRate;
    private int altamobRate;
    private int mobjoyRate;
    private int pubnativeRate;
    private int mobvistaRate;
    private int yeahmobiRate;
    private int mobpowerRate;
    private int selfRate;
    private int mopubRate;
    private int admobRate;

    /**
     * Items in stored order; an unknown type gives an item whose getRateType() is null.
     */
    public static List<AdRateItem> parseList(JSONObject json) throws JSONException {
        List<AdRateItem> list = new ArrayList<AdRateItem>();
        // getJSONArray throws JSONException when "rates" is missing or is not an array, so a bad
        // blob fails the whole parse instead of giving an empty list.
        JSONArray rates = json.getJSONArray("rates");
        for (int i = 0; i < rates.length(); i++) {
            // Throws JSONException if an element is not an object.
            JSONObject obj = rates.getJSONObject(i);
            AdRateItem item = new AdRateItem();
            // Linear search over the four names; optString gives "" for a missing type, which
            // matches none, so rateType keeps its null default.
            for (AdRateType type : AdRateType.values()) {
                if (type.name().equals(obj.optString("type"))) {
                    item.rateType = type;
                }
            }
            // For {"type":"SharePage","fb":30} this gives rateType SharePage, fbRate 30 and every
            // other rate 0.
            item.fbRate = obj.optInt("fb");
            item.dapRate = obj.optInt("dap");
            item.kikaRate = obj.optInt("kika");
            item.batmobiRate = obj.optInt("batmobi");
            item.pingstartRate = obj.optInt("pingstart");
            item.altamobRate = obj.optInt("altamob");
            item.mobjoyRate = obj.optInt("mobjoy");
            item.pubnativeRate = obj.optInt("pubnative");
            item.mobvistaRate = obj.optInt("mobvista");
            item.yeahmobiRate = obj.optInt("yeahmobi");
            item.mobpowerRate = obj.optInt("mobpower");
            item.selfRate = obj.optInt("self");
            item.mopubRate = obj.optInt("mopub");
            item.admobRate = obj.optInt("admob");
            // One item per element, in array order, even when the type is unknown.
            list.add(item);
        }
        return list;
    }

    public AdRateType getRateType() {
        return rateType;
    }

    public int getFbRate() {
        return fbRate;
    }

    public int getDapRate() {
        return dapRate;
    }

    public int getKikaRate() {
        return kikaRate;
    }

    public int getBatmobiRate() {
        return batmobiRate;
    }

    public int getPingstartRate() {
        return pingstartRate;
    }

    public int getAltamobRate() {
        return altamobRate;
    }

    public int getMobjoyRate() {
        return mobjoyRate;
    }

    public int getPubnativeRate() {
        return pubnativeRate;
    }

    public int getMobvistaRate() {
        return mobvistaRate;
    }

    public int getYeahmobiRate() {
        return yeahmobiRate;
    }

    public int getMobpowerRate() {
        return mobpowerRate;
    }

    public int getSelfRate() {
        return selfRate;
    }

    public int getMopubRate() {
        return mopubRate;
    }

    public int getAdmobRate() {
        return admobRate;
    }
}

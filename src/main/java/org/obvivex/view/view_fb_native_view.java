/*
 * A RelativeLayout that inflates a native-ad card, caches its child views and answers the
 * NativeAdManager calls that view_native_layout uses to rotate ads. show and hide toggle
 * visibility, getIsSuccess reports the load flag, getClassName gives the key that selects this
 * view's Facebook rate, and getNextButtonAdManager returns the next link in the rotation chain. A
 * static AdCache is shared by all instances and is created by the first view built or the first
 * getAdCache call.
 */
package org.obvivex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;

import common.lib.core.util.AppLog;

import org.obvivex.libnativemanager.NativeAdLoadSuccessListener;
import org.obvivex.libnativemanager.NativeAdManager;
import org.obvivex.libnativemanager.R;
import org.obvivex.libnativemanager.cache.AdCache;

public class view_fb_native_view extends RelativeLayout implements NativeAdManager {

    private Context context;
    private TextView cardName;
    private AdIconView adIconView;
    private ImageView cardIcon;
    private TextView cardDes;
    private ImageView cardImage;
    private TextView cardBtn;
    private RelativeLayout bigAdLayout;
    private View cardLabel;
    /**
     * Starts false; view_native_layout shows this view only while getIsSuccess returns true, so
     * this flag also decides whether the rotation walk stops here.
     */
    private boolean success = false;
    private boolean canAllViewClick = false;
    private String placementId = "";
    /**
     * Field initializers run before the constructor body, so initViews sees this initial HOMETOP
     * value and inflates view_home_common_native.
     */
    private NativeAdManager.NativeAdPosition adType = NativeAdPosition.HOMETOP;
    private boolean bigImageLightShow = false;
    boolean canReload = true;
    Handler handler = new Handler();
    private MediaView mediaView;
    private View lyMediaView;

    public view_fb_native_view(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public view_fb_native_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public view_fb_native_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * If inflating or any lookup throws, the error is logged and the later lookups are skipped, so
     * those fields stay null; the shared AdCache is still created after the try.
     */
    private void initViews() {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.adType == NativeAdPosition.HOMETOP) {
                inflater.inflate(R.layout.view_home_common_native, this, true);
            } else if (this.adType == NativeAdPosition.SHARE) {
                inflater.inflate(R.layout.view_share_common_native, this, true);
            } else if (this.adType == NativeAdPosition.SAVE) {
                inflater.inflate(R.layout.view_save_common_native, this, true);
            } else if (this.adType == NativeAdPosition.BACK) {
                inflater.inflate(R.layout.view_back_common_native, this, true);
            } else if (this.adType == NativeAdPosition.BANNER) {
                inflater.inflate(R.layout.view_banner_common_native, this, true);
            } else if (this.adType == NativeAdPosition.CHARGE) {
                inflater.inflate(R.layout.view_charge_common_native, this, true);
            } else if (this.adType == NativeAdPosition.EXIT) {
                inflater.inflate(R.layout.view_exit_common_native, this, true);
            } else {
                inflater.inflate(R.layout.view_home_common_native, this, true);
            }
            bigAdLayout = findViewById(R.id.big_ad);
            // Setting a listener makes the container clickable, so taps on it are consumed here
            // and do not reach parent views.
            bigAdLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swallow clicks on the ad container
                }
            });
            cardName = findViewById(R.id.card_name);
            adIconView = findViewById(R.id.fb_card_icon);
            // The Facebook icon view is shown and the plain image icon is taken out of the layout;
            // the null checks let a layout without either id pass.
            if (adIconView != null) {
                adIconView.setVisibility(View.VISIBLE);
            }
            cardIcon = findViewById(R.id.card_icon);
            if (cardIcon != null) {
                cardIcon.setVisibility(GONE);
            }
            cardDes = findViewById(R.id.card__des);
            cardImage = findViewById(R.id.card_image);
            cardBtn = findViewById(R.id.card_btn);
            cardLabel = findViewById(R.id.card_label);
            mediaView = findViewById(R.id.fb_ad);
            lyMediaView = findViewById(R.id.ly_mediaview);
        } catch (Exception e) {
            AppLog.error("FaceBookAdActivity",e.toString());
        } catch (Throwable e) {
            AppLog.error("FaceBookAdActivity",e.toString());
        }
        // Runs even when inflation failed, so any constructed view leaves the static cache
        // non-null.
        if (adCache == null) {
            adCache = new AdCache();
        }
    }

    /**
     * Static, so one cache serves every instance; it stays null until a view is constructed or
     * getAdCache is called.
     */
    static AdCache adCache;

    public static AdCache getAdCache() {
        if (adCache == null) {
            adCache = new AdCache();
        }
        return adCache;
    }

    /**
     * Unlike getAdCache, this never creates the cache, so it returns null before any view or
     * getAdCache call has made one.
     */
    public static AdCache getADCache() {
        return adCache;
    }

    /**
     * Links this view into the chain that view_native_layout walks through getNextButtonAdManager;
     * that walk needs the chain to reach a loaded, eligible manager.
     */
    public void setNextButtonAdManager(NativeAdManager manager) {
        this.nextButtonAdManager = manager;
    }

    NativeAdManager nextButtonAdManager;

    public void setIsCanAllViewClick(boolean isCanClick) {
        this.canAllViewClick = isCanClick;
    }

    @Override
    public boolean getIsShow() {
        // Only VISIBLE counts; hide uses INVISIBLE, which keeps the card's space in the layout but
        // reports false here.
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean getIsSuccess() {
        return success;
    }

    public void setIsCanReload(boolean canReload) {
        this.canReload = canReload;
    }

    public void setPLACEMENT_ID(String id) {
        this.placementId = id;
    }

    @Override
    public void show() {

        setVisibility(View.VISIBLE);

    }

    @Override
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBigImageLightShow(boolean isShow) {
        this.bigImageLightShow = isShow;
    }

    public boolean getBigImageLightShow() {
        return bigImageLightShow;
    }

    public TextView getBtnView() {
        return cardBtn;
    }

    @Override
    public String getClassName() {
        // Must equal the literal that canShowAd compares against, or this view never becomes
        // eligible.
        return "view_fb_native_view";
    }

    private NativeAdLoadSuccessListener nativeAdLoadSuccessListener;
    private NativeAdLoadSuccessListener nativeAdLoadSuccessListenerForLayout;

    public void setNativeAdLoadSuccessListener(NativeAdLoadSuccessListener listener) {
        this.nativeAdLoadSuccessListener = listener;
    }

    @Override
    public NativeAdManager getNextButtonAdManager() {
        return nextButtonAdManager;
    }

    public void setNativeAdLoadSuccessListener_forLayout(NativeAdLoadSuccessListener listener) {
        this.nativeAdLoadSuccessListenerForLayout = listener;
    }

}

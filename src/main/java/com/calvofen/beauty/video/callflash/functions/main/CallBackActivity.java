/*
 * After a call ends, shows the call's number, contact photo and outcome (accepted, missed or
 * outgoing), with its time and duration, above a promotional gift tile. initData fills the call
 * details, puts a preset image in the tile, then chooses a featured item from FlashVideoManager.
 * It does so at once if the list is already filled, otherwise when a registered load listener
 * fires. showGiftFromList rotates through the featured items using a position stored in
 * ConfigPrefs, so each visit offers the next item. giftListener holds the pending listener so that
 * onNewIntent and onDestroy can remove it.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.InAppLaunchActivity;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.callback.FindCallback;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CallBackActivity extends BaseActivity<CallBackActivity, BasePresenter> {

    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.state)
    TextView state;
    @BindView(R.id.number)
    TextView number;
    @BindView(R.id.detail)
    TextView detail;
    @BindView(R.id.button)
    TextView button;
    @BindView(R.id.detailLayout)
    View detailLayout;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.iv_callback_gift)
    GifImageView ivCallbackGift;
    @BindView(R.id.tv_callback_gift_desc)
    TextView tvCallbackGiftDesc;
    @BindView(R.id.gift_content)
    View gift_content;

    private boolean isAccepted;
    private long firstCallTime;
    private long answerTime;
    private long endTime;
    private String phoneNumber;
    /**
     * The GIF currently in ivCallbackGift, recycled when a newer one replaces it or when the
     * screen is destroyed.
     */
    private GifDrawable gifDrawable;
    /**
     * Stays null until showGiftFromList picks an item. The tile's click handler reads it at click
     * time to choose where to go.
     */
    private MaterialBean gift;
    /**
     * Decided once per screen in initView and passed on to InAppLaunchActivity when the online
     * gift is tapped.
     */
    private boolean allowLaunchAd = false;
    /**
     * Bound to the thread that creates the activity; used to move loader callbacks onto the UI
     * thread before they touch views.
     */
    private Handler handler = new Handler();
    // The listener waiting on the loader, removed when the screen closes or a new call comes.
    private FlashVideoManager.LoadListener giftListener;

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_back;
    }

    @Override
    protected void initView() {
        Log.e("CallBackActivity", "initView: ");
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (OverlayConfig.getInstance().roll(BaseApplication.getAppContext(), "launch_inter2")) {
            allowLaunchAd = true;
        }
        // Must run before the listener below is set, because close is null until bound.
        ButterKnife.bind(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The preset image goes in first so the tile has content even if no featured item ever
        // arrives.
        showCallInfo();
        showPresetGift();
        List<MaterialBean> featuredItems = FlashVideoManager.getInstance(BaseApplication.getAppContext()).getFeaturedItems();
        if (featuredItems != null && featuredItems.size() > 0) {
            showGiftFromList();
        } else {
            FlashVideoManager flashVideoManager = FlashVideoManager.getInstance(BaseApplication.getAppContext());
            // While a load is in progress, the listener is attached through load. Otherwise
            // retryGiftLoad only registers a listener with addListener; nothing shown here starts
            // a new load.
            if (flashVideoManager.isLoading()) {
                flashVideoManager.load(giftListener = new FlashVideoManager.LoadListener() {
                    @Override
                    public void onSuccess() {
                        // Each listener removes itself before posting, so it fires at most once.
                        FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(this);
                        //在UI线程中调用showGiftFromList()
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showGiftFromList();
                            }
                        });

                    }

                    @Override
                    public void onFailure() {
                        FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(this);
                        // Falls back to a second listener, which also replaces giftListener so
                        // later removals target it.
                        retryGiftLoad();
                    }
                });
            } else {
                retryGiftLoad();
            }


        }
    }

    private void showCallInfo() {
        Intent intent = getIntent();
        // Kept in a field so the button's click handler can pass the same number on.
        phoneNumber = intent.getStringExtra("phoneNum");
        number.setText(phoneNumber);
        // The result can arrive after the screen has closed, hence the destroyed and finishing
        // check. Any exception thrown here, for example from a null phoneInfo, is swallowed and
        // leaves the placeholder avatar.
        CallUtil.queryPhoneInfoAsync(this, phoneNumber, new FindCallback<PhoneInfoBean2>() {
            @Override
            public void onFinish(PhoneInfoBean2 phoneInfo) {
                try {

                    if (!isDestroyed()&&!isFinishing())
                        Glide.with(CallBackActivity.this).load(phoneInfo.getPhotoUriStr()).apply(new RequestOptions().placeholder
                                (R.mipmap.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)).into(head);
                } catch (Exception unused) {
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(CallBackActivity.this, Main2Activity.class);

                callIntent.putExtra("action", "toCallLogDetail");
                callIntent.putExtra("number", phoneNumber);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(callIntent);
                finish();
            }
        });
        // Clicks already run on the UI thread, so runOnUiThread executes the body immediately.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent callIntent = new Intent(CallBackActivity.this, Main2Activity.class);
                        callIntent.putExtra("action", "toCallLog");
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(callIntent);
                        finish();
                    }
                });

            }
        });


        // A missing isIncomingCall extra is treated as incoming. Each missing time extra defaults
        // to now, which makes that duration about 0 seconds.
        if (intent.getBooleanExtra("isIncomingCall", true)) {
            isAccepted = intent.getBooleanExtra("isAcceptCall", false);
            firstCallTime = intent.getLongExtra("mFirstCallTime", System.currentTimeMillis());
            answerTime = intent.getLongExtra("mAnswerCallTime", System.currentTimeMillis());
            endTime = intent.getLongExtra("mEndCallTime", System.currentTimeMillis());
            if (isAccepted) {
                state.setText("Accepted call");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(answerTime);
                // HOUR is on a 12-hour clock from 0 to 11, so 0 shows as 12: "12:05 PM".
                // Duration is truncated: 65,900 ms shows 65 seconds.
                detail.setText(String.format("%d:%02d %s,Calling %d seconds",
                        calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                        (endTime - answerTime) / 1000
                ));
            } else {
                state.setText("Missed call");
                // Logged each time a missed call is shown, including reruns from onNewIntent.
                LaunchTracker.logEvent("call_miss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(firstCallTime);
                // Ring time runs from the first ring to the end. A call first ringing at 3:07 PM
                // and ending 12,400 ms later shows "3:07 PM,Ring 12 seconds".
                detail.setText(String.format("%d:%02d %s,Ring %d seconds",
                        calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                        (endTime - firstCallTime) / 1000
                ));
            }
        } else {
            state.setText("Outgoing call");
            // Outgoing calls get no time or duration line.
            detail.setVisibility(View.GONE);
        }
    }

    /**
     * Both outcomes end in showGiftFromList. After a failure the featured list may still be empty,
     * in which case nothing changes and the preset image stays. No further retry is registered
     * from here.
     */
    private void retryGiftLoad() {
        FlashVideoManager.getInstance(BaseApplication.getAppContext()).addListener(giftListener = new FlashVideoManager.LoadListener() {
            @Override
            public void onSuccess() {
                FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        showGiftFromList();
                    }
                });
            }

            @Override
            public void onFailure() {
                FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        showGiftFromList();
                    }
                });
            }
        });
    }

    /**
     * The click handler reads gift when the tile is tapped, not when it is set, so an item picked
     * later still changes where the tap leads.
     */
    private void showPresetGift() {
        ivCallbackGift.setImageResource(R.mipmap.call_splash);
        LaunchTracker.addParam("result_page_even", "result_page_even", "preset_gif_show");
        gift_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchTracker.addParam("call_event", "call_event", "callflash_inapp");
                // No online item chosen yet: the tap opens the splash screen instead.
                if (gift == null) {
                    LaunchTracker.addParam("result_page_even", "result_page_even", "preset_gif_click");
                    Intent intent = new Intent(CallBackActivity.this, LaunchActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    LaunchTracker.addParam("result_page_even", "result_page_even", "online_gif_click");
                    // The position is looked up by item name at click time and passed on as is.
                    int jumpPosition = FlashVideoManager.getInstance(BaseApplication.getAppContext()).indexOfItem(gift.getItemName());
                    Intent intent = new Intent(CallBackActivity.this, InAppLaunchActivity.class);
                    intent.putExtra("action", "jumpDiversionPosition");
                    intent.putExtra("jump_position", jumpPosition);
                    intent.putExtra("allowShowLaunch2", allowLaunchAd);
                    // SINGLE_TOP reuses an InAppLaunchActivity already at the top of the task
                    // instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes showCallInfo read the new call's extras; initData then reruns in full,
        // registering a new listener in place of the earlier one.
        setIntent(intent);
        FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(giftListener);
        // initData never reads its Bundle, so passing null is harmless.
        initData(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps the loader from calling back into this finished screen;
        // recycle releases the GIF's bitmap.
        FlashVideoManager.getInstance(BaseApplication.getAppContext()).removeListener(giftListener);
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    @Override
    public void setFullScreen() {
    }

    /**
     * Reached from posted runnables that can run after the screen has closed, hence the two early
     * returns.
     */
    private void showGiftFromList() {
        if (isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }

        int lastIndex;
        List<MaterialBean> featuredItems = FlashVideoManager.getInstance(BaseApplication.getAppContext()).getFeaturedItems();
        if (featuredItems != null && featuredItems.size() > 0) {
            // Move on to the next featured item, skipping it when its video is the one already applied
            int lastPosition = ConfigPrefs.getInstance(BaseApplication.getAppContext()).getInt(FlashVideoManager.lastDiversionPositionKey, -1);
            // A never-saved position reads -1, giving index 0. With 3 items and a saved 2, the
            // index becomes 3, which is not below the size, so it wraps to item 0.
            lastIndex = lastPosition + 1;
            if (lastIndex < featuredItems.size()) {
                MaterialBean nextItem = featuredItems.get(lastIndex);
                String applyingPath = BaseApplication.getApplyingUriPath();
                String cachePath = FlashVideoManager.getCachePath(nextItem.getVideoUrl());
                // When the next item's video is the one being applied, gift keeps whatever it held
                // before, which is null unless an earlier pass in this instance set it.
                if (!applyingPath.equals(cachePath)) {
                    gift = nextItem;
                }
            } else {
                lastIndex = 0;
                gift = featuredItems.get(0);
            }
            // Saved even when the item was skipped, so the next visit moves past it.
            ConfigPrefs.getInstance(BaseApplication.getAppContext()).putInt(FlashVideoManager.lastDiversionPositionKey, lastIndex);
            if (gift != null) {
                LaunchTracker.addParam("result_page_even", "result_page_even", "online_gif_show");
                RequestOptions requestOptions = new RequestOptions().placeholder
                        (R.mipmap.call_splash);
                // The app context ties this load to no activity, so the callback can run after
                // this screen is gone, and then shows nothing. It receives a File that is decoded
                // as a GIF; a failed decode keeps the preset image. An earlier GIF is recycled.
                Glide.with(BaseApplication.getAppContext()).downloadOnly().load(gift.getOutBigImage()).apply(requestOptions).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, Transition<? super File> transition) {
                        if (isDestroyed()) {
                            return;
                        }
                        try {
                            // The new drawable is set before the old one is recycled, so the view
                            // never holds a recycled drawable.
                            GifDrawable shown = gifDrawable;
                            gifDrawable = new GifDrawable(file);
                            ivCallbackGift.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                            if (shown != null) {
                                shown.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // An empty or null description falls back to the default gift title.
                if (!TextUtils.isEmpty(gift.getDesc())) {
                    tvCallbackGiftDesc.setText(gift.getDesc());
                } else {
                    tvCallbackGiftDesc.setText(R.string.call_gift_title);
                }
            }
        }
    }
}

/*
 * Shows a full-screen incoming-call screen over the lock screen, with the caller's number, name
 * and photo over a looping video. onCreate checks the phone state before super.onCreate. If the
 * phone is not ringing, the screen finishes at once. Otherwise it may start a torch-blinking
 * thread, and in every case a thread polls once a second to close the screen when ringing stops.
 * The contact lookup from the intent fills in the name and photo and then builds the player. The
 * answer and hang-up buttons and the call broadcasts clear the shared callActive flag that stops
 * the torch.
 */
package com.calvofen.beauty.video.callflash.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.util.AudioUtil;
import com.calvofen.beauty.video.callflash.util.BounceAnimationUtil;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.FlashlightUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.litepal.crud.callback.FindCallback;

/**
 * The presenter type is the plain BasePresenter returned by createPresenter.
 */
public class OverLayActivity extends  BaseActivity <OverLayActivity, BasePresenter> implements View.OnClickListener {
    /**
     * Static and shared by all instances. The UI thread writes it while the torch thread reads it,
     * and setting it false is what ends the loop in startRingLoop; volatile, so the torch thread
     * sees it.
     */
    private static volatile boolean callActive=false;

    private RelativeLayout rootLayout;
    private ImageView answerButton;
    private ImageView hangupButton;
    private PlayerView videoView;
    private String phoneNum;
    private SimpleExoPlayer player;
    // Set while the video plays with its own sound and AudioUtil holds the audio.
    private boolean audioFocusHeld;
    /**
     * Set true in initData only when the remote config roll for "detial_ad_show" succeeds.
     */
    private boolean showAd = false;
    /**
     * Result of the latest contact lookup; initPlayer reads it to choose between the contact's own
     * video and the app-wide one.
     */
    private PhoneInfoBean2 contactInfo;
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The event name carries the time slot from LaunchTracker, so the same screen is counted
        // separately per slot.
        LaunchTracker.logEvent("call_theme_show_"+LaunchTracker.getTimeSlot(this));

        if(OverlayConfig.getInstance().roll(this,"detial_ad_show")){
            showAd = true;
        }
        // The launch intent supplies the number; onNewIntent repeats this with each later intent.
        loadContactInfo(getIntent());
    }
    @Override
    public void initView() {
        FlashVideoManager.getInstance(this).loadDefaults();
        LaunchTracker.logScreen("callflash_show");
        IntentFilter callfilter = new IntentFilter();
        callfilter.addAction("ACTION_END_CALL");
        callfilter.addAction("ACTION_OFFHOOK_CALL");
        // The actions are plain strings, so only broadcasts sent with exactly these names reach
        // callReceiver; onDestroy unregisters it.
        registerReceiver(callReceiver,callfilter);
        rootLayout = findViewById(R.id.rootLayout);
        answerButton = findViewById(R.id.answerButton);
        answerButton.startAnimation(BounceAnimationUtil.createBounceAnimation(true));
        answerButton.setOnClickListener(this);
        hangupButton = findViewById(R.id.hangupButton);
        hangupButton.setOnClickListener(this);
        LaunchTracker.logEvent("call_theme_show");
    }
    @Override
    protected int getLayoutId() {
        // The flags are set here, before the layout is returned, so that they apply when the
        // window first shows. They let the screen appear over the keyguard, wake the display and
        // stay on while ringing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        return R.layout.activity_overlay;
    }

    @Override
    public void finish() {
        // Releasing here stops the video and returns audio focus as soon as the screen starts
        // closing, without waiting for onDestroy. The later call from onDestroy finds player null
        // and audioFocusHeld false and does nothing.
        super.finish();
        releasePlayer();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }


    /**
     * The view is detached first so it no longer renders a player that is about to be released.
     * Any exception is swallowed because this runs from both finish and onDestroy.
     */
    public void releasePlayer() {
        try {
            if (videoView!=null){
                videoView.setPlayer(null);
                videoView.setPlaybackPreparer(null);
            }
            if (player != null) {
                player.setPlayWhenReady(false);
                // Muting before stop keeps any buffered sound from being heard while the player
                // shuts down.
                player.setVolume(0.0f);
                player.stop();
                player.release();
                player = null;
            }
            // Focus is given back only if initPlayer requested it, that is, when the video played
            // with sound.
            if (audioFocusHeld) {
                audioFocusHeld = false;
                AudioUtil.getInstance(this).release();
            }
        }catch (Exception ignored){}
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.hangupButton) {
            try {
                // callActive is cleared before the call action so the torch loop stops even if
                // endCall throws. On an exception the screen finishes instead of going to the
                // back.
                callActive=false;
                CallUtil.endCall(this);
                LaunchTracker.logEvent("call_hangup");
                // Only a visible screen is sent back. moveTaskToBack(true) hides the whole task
                // without finishing it, so the activity lives on until the end-call broadcast or
                // the polling thread closes it.
                if (!inForeground) return;
                try {
                    moveTaskToBack(true);
                } catch (Exception ignored) {
                }
            }catch (Exception ignored){
                if (!isFinishing()){
                    finish();
                }
            }
        }else if (view.getId()==R.id.answerButton) {
            try {
                // Cleared before answering for the same reason as on hang-up: the torch must stop
                // even if answerCall throws.
                callActive=false;
                CallUtil.answerCall(this);
                LaunchTracker.logEvent("call_answer");
                if (!inForeground) return;
                try {
                    moveTaskToBack(true);
                } catch (Exception ignored) {
                }
            }catch (Exception ignored){
                if (!isFinishing()){
                    finish();
                }
            }

        }
    }
    /**
     * Also read by the polling thread started in onCreate.
     */
    private TelephonyManager telephonyManager;
    @Override
    public void onCreate(Bundle bundle) {

        telephonyManager = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE));
        // A null TelephonyManager counts as ringing. When the call was already answered or ended
        // before the screen opened, monitoringCall is cleared, so the polling thread exits on its
        // first check.
        if (telephonyManager!=null&&telephonyManager.getCallState()!=TelephonyManager.CALL_STATE_RINGING){
            finish();
            monitoringCall = false;
        } else {
            try {
                // The torch blinks only when the "enable" preference is true; it defaults to
                // false.
                if (ConfigPrefs.getInstance(this).getBoolean("enable",false)){
                    callActive = true;
                    startRingLoop();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Closes the screen once the phone is no longer ringing
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After a finish is posted, the loop keeps running until that UI runnable clears
                // monitoringCall.
                while (monitoringCall) {
                    SystemClock.sleep(1000);
                    if (telephonyManager!=null&&telephonyManager.getCallState()!=TelephonyManager.CALL_STATE_RINGING&&!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                }catch (Exception ignored){}
                                monitoringCall = false;
                            }
                        });
                    }
                }
            }
        }).start();
        super.onCreate(bundle);

    }
    /**
     * True between onStart and onStop; the buttons and callReceiver read it to decide whether to
     * move the task back.
     */
    private boolean inForeground;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also ends the torch loop if the screen is destroyed while ringing, and the polling thread
        // however the screen closed.
        callActive = false;
        monitoringCall = false;
        unregisterReceiver(callReceiver);
        releasePlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new number triggers a new lookup, whose callback rebuilds the player for the new
        // contact.
        loadContactInfo(intent);
    }

    @Override
    protected void onStart() {
        inForeground = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        inForeground = false;
        super.onStop();
        // Stops the torch as soon as the screen leaves view, for example after moveTaskToBack.
        callActive = false;
    }

    // Blinks the flashlight while the call is active
    private void startRingLoop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each cycle is on for 10 ms and then off for 200 ms, about 210 ms in all, so the
                // torch flashes roughly 4.8 times a second. When setTorch reports failure, nothing
                // sleeps and the state just flips for the next try.
                boolean torchOn = true;
                try {
                    while (callActive) {
                        if (FlashlightUtil.getInstance(OverLayActivity.this).setTorch(torchOn)){
                            if (torchOn){
                                SystemClock.sleep(10);
                            } else {
                                SystemClock.sleep(200);
                            }
                        }
                        torchOn =!torchOn;
                    }
                    // The torch is released both on a normal exit and in the catch, so the camera
                    // light is not left held.
                    FlashlightUtil.getInstance(OverLayActivity.this).release();
                } catch (Exception e){
                    try {
                        FlashlightUtil.getInstance(OverLayActivity.this).release();
                    } catch (Exception ignored){}
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void loadContactInfo(Intent intent) {
        phoneNum = intent.getStringExtra("phoneNum");
        TextView phoneNumText = findViewById(R.id.textPhoneNumber);
        // A null or empty number leaves the text view with its layout default.
        if (!TextUtils.isEmpty(phoneNum)){
            phoneNumText.setText(phoneNum);
        }
        CallUtil.queryPhoneInfoAsync(this, phoneNum, new FindCallback<PhoneInfoBean2>() {
            @Override
            public void onFinish(final PhoneInfoBean2 phoneInfo) {
                // The result is stored before the isDestroyed check, and the view updates are
                // skipped once the activity is gone.
                contactInfo =phoneInfo;
                if (isDestroyed()) return;
                String name = phoneInfo.getName();
                String photoUri = phoneInfo.getPhotoUriStr();

                TextView nameText = findViewById(R.id.textName);

                if (!TextUtils.isEmpty(name)){
                    nameText.setText(name);
                } else {
                    nameText.setText("Unknown contact");
                }
                // The player is built only after the lookup, because the video choice depends on
                // contactInfo.
                initPlayer();
                ImageView photoView = findViewById(R.id.imageUser);
                // The application context keeps the load independent of this activity's lifecycle;
                // the avatar placeholder shows until the photo loads.
                Glide.with(getApplicationContext()).load(photoUri).apply(new RequestOptions().placeholder(R.drawable.avatar)).into(photoView);

            }
        });
    }
    private void initPlayer() {
        videoView = findViewById(R.id.videoView);
        // A new intent's lookup builds a new player, so the one of the earlier lookup goes first.
        releasePlayer();
        try {
            String videoUri;
            boolean playVideoSound;
            // A contact with its own video uses it together with its own sound setting. Any other
            // contact falls back to the video and sound setting applied app-wide in
            // BaseApplication.
            if (contactInfo != null && ! TextUtils.isEmpty(contactInfo.getVideoUri())) {
                videoUri = contactInfo.getVideoUri();
                playVideoSound = contactInfo.isDisableCallerVolume();
            } else {
                videoUri = BaseApplication.getApplyingUriPath();
                playVideoSound = BaseApplication.isUseVideoVoice();
            }

            // Any exception while building the player, including a null path here, is caught below
            // and leaves the screen without video.
            Uri uri = Uri.parse(videoUri);


            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);


            // The same bandwidth meter is handed to the player and to the data source factory
            // below.
            player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector)
                    .setBandwidthMeter(bandwidthMeter).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "BaseApplication"),
                    bandwidthMeter);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
            player.setPlayWhenReady(true);
            // REPEAT_MODE_ALL loops the clip for as long as the phone rings.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Without the controller, nothing on the video reacts to taps apart from the two call
            // buttons.
            videoView.setUseController(false);
            // A true playVideoSound plays at volume 1 (audible), while false mutes the video.
            if(playVideoSound){
                player.setVolume(1f);
                AudioUtil.getInstance(this).requestFocus();
                audioFocusHeld = true;
            }else{
                player.setVolume(0f);
            }
            player.prepare(mediaSource);
            // The sound goes to the alarm stream, where AudioUtil puts the ring volume.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(Util.getAudioUsageForStreamType(C.STREAM_TYPE_ALARM)).build(), false);
            videoView.setPlayer(player);

            videoView.setBackgroundColor(Color.TRANSPARENT);
            // Zoom mode fills the whole view and crops the video's edges instead of letterboxing
            // it.
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * ACTION_OFFHOOK_CALL (answered) stops the torch and hides the screen but keeps it alive.
     * ACTION_END_CALL stops the torch and closes the screen, and the finish override also releases
     * the player.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_OFFHOOK_CALL":
                        callActive=false;
                        if (inForeground){
                            try {
                                moveTaskToBack(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "ACTION_END_CALL":
                        callActive = false;
                        finish();
                        break;
                }
            }

        }
    };

    /**
     * Cleared whenever the ringing check finishes the screen, and in onDestroy; the polling thread
     * exits on its next pass.
     */
    private volatile boolean monitoringCall = true;
}

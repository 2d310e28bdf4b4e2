/*
 * Shows a full-screen splash image and, about two seconds later, closes itself, first showing an
 * ad through AdManager when this is the first launch or the remote roll allows it. onCreate
 * decides once whether an ad is allowed, stores that in adEnabled, asks AdManager to load the next
 * ad and posts a delayed task. The finished flag is shared between that task and the back key, so
 * only the first of them acts.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ad.AdManager;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

/**
 * Splash screen: after delayMillis it asks AdManager to show an ad (for a new user, or when the
 * remote roll hits), then closes itself.
 */
public class AdLoadActivity extends AppCompatActivity {

    /**
     * Created on the UI thread, so the posted task runs on the main thread alongside onKeyDown.
     */
    Handler handler = new Handler();
    int delayMillis =2000;
    private boolean adEnabled = false;

    private ImageView splashImage;

    /**
     * Set by whichever of the delayed task or the back key acts first; the delayed task checks it
     * so it doesn't show an ad or call finish again.
     */
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adload);
        splashImage = findViewById(R.id.splash_image);
        // The first launch marks the user as new
        boolean newUser;
        // A stored -1 counts as never launched; writing 1 makes every later launch take the else
        // branch.
        if (ConfigPrefs.getInstance(AdLoadActivity.this).getLong("TriggerNewUserTag")== -1){
            ConfigPrefs.getInstance(AdLoadActivity.this).putLong("TriggerNewUserTag", 1L);
            newUser = true;
        }else {
            newUser = false;
        }
        // The roll is only evaluated for returning users, because the || short-circuits when
        // newUser is true.
        if (newUser || OverlayConfig.getInstance().roll(this, "trigger_ad_show")){
            adEnabled = true;
        }
        // Requested whether or not an ad will be shown here.
        AdManager.getInstance().loadNext();
        Glide.with(this).asDrawable().load(R.drawable.splash).into(splashImage);
        handler.postDelayed(new Runnable(){
            public void run(){
                if (!finished){
                    if (adEnabled) {
                        AdManager.getInstance().showAd(AdLoadActivity.this);
                    }
                    finished = true;
                    finish();
                }
            }
        }, delayMillis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen before the delay ends and sets finished, so the pending task
        // neither shows the ad nor finishes again.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finished = true;
            finish();
        }
        return false;
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}

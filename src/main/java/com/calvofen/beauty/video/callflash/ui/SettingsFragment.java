/*
 * Drives the settings screen. The switch stores the flash setting under the preference key
 * "enable". Other buttons share the app, open the privacy and block-list screens, show the
 * permission-settings dialog, open the terms page, or return to the themes tab. The background
 * shows the applied theme's small image with a blurred copy behind it. Setup runs in order:
 * onAttach keeps the context, onCreateView binds views and caches the theme key, and
 * onActivityCreated wires the listeners and loads the background. onResume then syncs the switch
 * from preferences and reloads the background when the theme key has changed. A switch change goes
 * onFlashToggled → CameraPermissionHelper → enableFlash.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.functions.main.PrivacyPolicyActivity;
import com.calvofen.beauty.video.callflash.util.BlurUtil;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.FlashlightUtil;

import share.common.intent.util.ShareUtil;

public class SettingsFragment extends Fragment {
    /**
     * Set from the "enable" preference in onResume and read by enableFlash to decide whether to
     * blink. enableFlash sets it back to false at its end.
     */
    private boolean enabled = true;
    private ToggleButton enableToggle;
    private View backToThemesButton;
    private Context context;
    private ImageView backgroundImage, blurredBackground;
    /**
     * Theme key whose background is currently shown. It is compared with BaseApplication's key in
     * onResume.
     */
    private String cachedThemePath;
    private View shareButton, privacyButton, permissionSettingsButton, blockListButton, termsButton;
    /**
     * Records that the camera permission was not held when the switch was used. While it is true,
     * enableFlash logs two extra events on each switch-on. It is only ever assigned true.
     */
    private boolean cameraPermissionMissing = false;
    private View bannerContainer;

    private void openTermsOfService(Fragment fragment) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri termsUri = Uri.parse("http://app-terms.example/TermsofService/");
            intent.setData(termsUri);
            fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // any other failure is ignored
        }


    }

    private void loadBackgroundImage() {
        // A null or empty key hides bannerContainer. The two image views keep whatever they showed
        // before.
        if (TextUtils.isEmpty(cachedThemePath)) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            final MaterialBean selectMaterial = FlashVideoManager.getInstance(getActivity())
                    .findItem(cachedThemePath);
            // Glide decodes the bitmap off the main thread and calls onResourceReady later,
            // possibly after the fragment has left its activity.
            com.bumptech.glide.Glide.with(this).asBitmap().load(selectMaterial.getSmallImageUrl()).into(
                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                            // Guards the views and the getActivity call used for blurring. A
                            // result that arrives after detachment is dropped.
                            if (SettingsFragment.this.isAdded()) {
                                // The sharp copy fits inside its view. The blurred copy is cropped
                                // to fill its view and acts as a backdrop.
                                backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                backgroundImage.setImageBitmap(resource);
                                blurredBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                blurredBackground.setImageBitmap(
                                        BlurUtil.blurBitmap(SettingsFragment.this.getActivity(), resource, 10, 0.5f));
                            }
                        }
                    });


        }

    }

    public static void shareApp(Activity activity) {
        // The app's own package name is appended, so the shared store link points to whichever
        // package is running this code.
        String shareText = ":Bring you most super cool call effects. get it from Google play: https://play.google.com/store/apps/details?id="
                + activity.getApplicationInfo().packageName;
        ShareUtil.share(activity, null, "Call Flash", shareText);
    }

    /**
     * Runs on its own thread so the sleeps do not block the caller. release is always attempted
     * at the end, on success or failure.
     */
    public void blinkFlashLed() {
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            boolean torchOn = true;
                            // Four passes alternate the torch: on for 10 ms, off for 50 ms, on for
                            // 10 ms, off for 50 ms, giving two short flashes when every call
                            // succeeds.
                            for (int i = 0; i < 4; i++) {
                                // When setTorch returns false, no sleep happens and torchOn is not
                                // flipped. The pass is still used, so the next pass retries the
                                // same state.
                                if (FlashlightUtil.getInstance(getContext()).setTorch(torchOn)) {
                                    if (torchOn) {
                                        SystemClock.sleep(10);
                                    } else {
                                        SystemClock.sleep(50);
                                    }
                                    torchOn = !torchOn;
                                }
                            }
                            FlashlightUtil.getInstance(getContext()).release();
                        } catch (Exception e) {
                            try {
                                FlashlightUtil.getInstance(getContext()).release();
                            } catch (Exception ignored) {
                                //ignore
                            }
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that results for code 11 reach the pending camera request.
        CameraPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    public void onFlashToggled(boolean isOn) {
        // Checked before the helper asks, so the flag reflects the state at the moment the switch
        // was used.
        if (!permissions.dispatcher.PermissionUtils.hasSelfPermissions(getContext(), Manifest.permission.CAMERA)) {
            cameraPermissionMissing = true;
        }
        // Uses the context kept in onAttach. The helper reaches enableFlash only once the
        // permission is held or has just been granted.
        CameraPermissionHelper.withCameraPermission(this, context, isOn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires the listener set in onActivityCreated whenever the checked state
        // actually changes, which runs onFlashToggled.
        enabled = ConfigPrefs.getInstance(getContext()).getBoolean("enable");
        enableToggle.setChecked(enabled);
        // The background reloads only when the current theme key differs from the one cached in
        // onCreateView or in an earlier pass.
        if (!BaseApplication.getApplyingUriPath().equals(cachedThemePath)) {
            cachedThemePath = BaseApplication.getApplyingUriPath();
            loadBackgroundImage();
        }

    }

    public void enableFlash(Context context, boolean isChecked) {
        // Runs for both states, so the preference always matches the last value that made it past
        // the permission check.
        saveEnabledState(isChecked);
        if (isChecked) {
            // The blink and the "on" parameter happen only when the field was false on entry.
            if (!this.enabled) {
                LaunchTracker.addParam("callflash_turn_on", "df", "on");
                blinkFlashLed();
            }
            LaunchTracker.logEvent("open_set_led_flash");
            if (cameraPermissionMissing) {
                LaunchTracker.logEvent("open_set_led_flash_show");
                LaunchTracker.logEvent("permissions_open_camera");
            }
        } else {
            LaunchTracker.addParam("callflash_turn_on", "df", "off");
        }
        // Leaves the field false in every case. Until onResume reloads it from preferences, each
        // further switch-on blinks again.
        this.enabled = false;
    }

    public void saveEnabledState(Boolean enabled) {
        ConfigPrefs.getInstance(getContext()).putBoolean("enable", enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached before onResume runs, so onResume's setChecked goes through onFlashToggled
        // whenever the stored value differs from the switch.
        enableToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {
                        onFlashToggled(isChecked);
                    }
                });
        shareButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareApp(getActivity());
                    }
                });


        privacyButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent privacy = new Intent(getActivity(), PrivacyPolicyActivity.class);
                        SettingsFragment.this.startActivity(privacy);
                    }
                });


        permissionSettingsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same class-name string is used for the lookup and for show; a new
                        // instance is created only when the lookup returns null, so repeated taps
                        // add no second copy.
                        PermissionSettingsFragment permissionSettingsFragment = (PermissionSettingsFragment) getFragmentManager().findFragmentByTag(PermissionSettingsFragment.class.getName());
                        if (permissionSettingsFragment == null) {
                            new PermissionSettingsFragment().show(getFragmentManager(), PermissionSettingsFragment.class.getName());
                        }
                    }
                });

        blockListButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent blockListIntent = new Intent(getActivity(), BlockListActivity.class);
                        SettingsFragment.this.startActivity(blockListIntent);
                    }
                });


        termsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openTermsOfService(SettingsFragment.this);
                    }
                });


        backToThemesButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Does nothing when the host activity is of any other type.
                        if (getActivity() instanceof Main2Activity) {
                            ((Main2Activity) getActivity()).resetToFirstTab();
                        }

                    }
                });

        // Uses the key cached in onCreateView.
        loadBackgroundImage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the camera helper, which passes it back into enableFlash.
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        backToThemesButton = rootView.findViewById(R.id.menu_button);
        bannerContainer = rootView.findViewById(R.id.banner_container);
        shareButton = rootView.findViewById(R.id.button_share);
        privacyButton = rootView.findViewById(R.id.button_privacy);
        // The view with id button_feedback opens the permission-settings dialog; see its click
        // listener.
        permissionSettingsButton = rootView.findViewById(R.id.button_feedback);
        blockListButton = rootView.findViewById(R.id.button_block_list);
        termsButton = rootView.findViewById(R.id.button_terms);
        backgroundImage = rootView.findViewById(R.id.background_image);
        blurredBackground = rootView.findViewById(R.id.blurred_background);

        enableToggle = rootView.findViewById(R.id.enable_toggle);
        // Cached so onResume reloads the background only after the theme key changes.
        cachedThemePath = BaseApplication.getApplyingUriPath();
        return rootView;
    }


}

/*
 * Home screen. It holds three fixed tabs (theme list, contacts, settings) with custom icon tabs
 * and routes launch intents by their "action" extra. It logs launch-count and permission analytics
 * and preloads the exit ad. When an applying URI path is set, pressing back first shows
 * full-screen prompts for missing call permissions or notification-listener access. Exit goes
 * through ExitActivity. The prompt flags record what was shown and what the user tapped through.
 * onBackPressed reads them to decide whether to leave, and finish() reads them to log success
 * events.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ad.AdManager;
import com.calvofen.beauty.video.callflash.ad.ExitActivity;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.rate.BaseRateDialog;
import com.calvofen.beauty.video.callflash.rate.RateDialog;
import com.calvofen.beauty.video.callflash.rate.RateTracker;
import com.calvofen.beauty.video.callflash.consent.PrivacyFlow;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.NavigationBarUtil;
import com.calvofen.beauty.video.callflash.util.PermissionSettingsUtil;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.base.FeatureFlags;
import com.calvofen.beauty.video.callflash.functions.main.PermissionGuideActivity;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import pref.store.util.core.PreferenceUtil;

import permissions.dispatcher.PermissionUtils;
import pl.droidsonroids.gif.GifImageView;

public class Main2Activity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    /**
     * The *Shown flags mean a prompt was displayed in this activity instance; the *Clicked flags
     * mean the user tapped it and was sent to settings.
     */
    private boolean notificationSettingClicked;
    private boolean notificationPromptShown;
    private boolean permissionSettingClicked;
    private boolean permissionPromptShown;
    private PrivacyFlow privacyFlow;
    private boolean showExitAd = false;
    /**
     * Set in onCreate when storage permission is missing and never reset, so every later status
     * report logs the storage grant again.
     */
    private boolean storagePermissionPending = false;
    /**
     * Sticky: once call permissions are seen missing this stays true, and each later report where
     * they are held logs the grant events.
     */
    private boolean callPermissionsMissing = false;
    private Dialog dialog;
    private View adView;
    private GifImageView loadingGif;
    private View backView;
    private boolean hasCallPermissions() {
        return PermissionUtils.hasSelfPermissions(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }
    private boolean hasStoragePermissions() {
        return PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A fixed three-page mapping: 0 is the theme list, 1 is contacts, and any other position is
     * settings. createTabView must keep the same order so each icon matches its page.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new ThemeListFragment();
            } else if (position == 1) {
                fragment = new ContactsFragment();
            }else {
                fragment = new SettingsFragment();
            }
            return fragment;
        }

        public View createTabView(int position, ViewGroup tabLayout) {
            View tabView = LayoutInflater.from(context).inflate(R.layout.tab_custom, tabLayout, false);
            ImageView imageView = tabView.findViewById(R.id.image);
            if (position == 0) {
                imageView.setBackgroundResource(R.drawable.call_theme_tab);
            } else if (position == 1) {
                imageView.setBackgroundResource(R.drawable.contact_tab);
            }else {
                imageView.setBackgroundResource(R.drawable.settings_tab);
            }
            return tabView;
        }
    }
    /**
     * ANSWER_PHONE_CALLS exists only from API 26 (O), so older devices are checked without it. The
     * result is false whenever FeatureFlags reports the feature unsupported, even with every
     * permission granted.
     */
    private boolean hasAllPermissions() {
        boolean basicPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                PermissionUtils.hasSelfPermissions(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.ANSWER_PHONE_CALLS
                ) :
                PermissionUtils.hasSelfPermissions(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS
                );
        return basicPermissions && FeatureFlags.isActive();
    }
    /**
     * Unknown or missing actions are ignored. When called from onCreate, viewPager is still null,
     * so the two tab-switch actions only take effect through onNewIntent.
     */
    private void handleLaunchAction(Intent intent) {
        String action = intent.getStringExtra("action");
        // Both "toCallScreen" and "toCallLog" select tab 0.
        if ("toCallScreen".equals(action)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if ("toCallLog".equals(action)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if ("toCallLogDetail".equals(action)) {
            String number = intent.getStringExtra("number");
            Intent detailIntent = new Intent(this, CallLogDetailActivity.class);
            detailIntent.putExtra("number", number);
            // showDialog tells the detail screen this launch came through the home routing.
            detailIntent.putExtra("showDialog", true);
            startActivity(detailIntent);
        } else if ("jumpDiversionPosition".equals(action)) {
            // -1 is the default for a missing extra, and the preview screen is only opened for a
            // real position.
            int position = intent.getIntExtra("jump_position", -1);
            if (position != -1) {
                Intent previewIntent = new Intent(this, ThemePreviewActivity.class);
                previewIntent.putExtra("position", position);
                previewIntent.putExtra("form", "result_page");
                startActivity(previewIntent);
            }
        }
    }
    /**
     * Keeps a launch counter stored as a string under "inapp"/"times". Trace: first run finds
     * nothing and stores "1". The next run reads 1, logs permission_first_open_all if
     * hasAllPermissions(), and stores "2". A non-numeric value throws, is caught, and leaves the
     * counter unchanged; permission_all is still checked after the try.
     */
    private void countAppOpen() {
        LaunchTracker.logEvent("Inapp_all");
        try {
            String times = PreferenceUtil.getString(this, "inapp", "times");
            if (times != null && times.length() >= 0) {
                int launchTimes = Integer.parseInt(times);
                if (launchTimes == 1) {
                    if (hasAllPermissions()) {
                        LaunchTracker.logEvent("permission_first_open_all");
                    }
                }
                PreferenceUtil.putString(this, "inapp", "times", (launchTimes + 1) + "");
            } else {
                PreferenceUtil.putString(this, "inapp", "times", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasAllPermissions()) {
            LaunchTracker.logEvent("permission_all");
        }
    }
    /**
     * Called from the public recheck/refresh methods. While call permissions are missing, the
     * three *_show events are logged on every call. After that, each call with them granted logs
     * the three grant events.
     */
    private void reportPermissionStatus() {
        if (storagePermissionPending && hasStoragePermissions()) {
            LaunchTracker.logEvent("permissions_open_storage");
        }
        if (!hasCallPermissions()) {
            LaunchTracker.logEvent("permissions_open_contacts_show");
            LaunchTracker.logEvent("permissions_open_device_show");
            LaunchTracker.logEvent("permissions_open_phone_show");
            callPermissionsMissing = true;
        }
        if (callPermissionsMissing && hasCallPermissions()) {
            LaunchTracker.logEvent("permissions_open_contacts");
            LaunchTracker.logEvent("permissions_open_device");
            LaunchTracker.logEvent("permissions_open_phone");
        }
    }
    /**
     * The secure setting holds the enabled listener components as one string. A substring match on
     * the package name counts as enabled, and a missing setting counts as disabled.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = BaseApplication.getAppContext().getPackageName();
        final String enabledListeners = Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(),
                "enabled_notification_listeners");
        if (enabledListeners != null) {
            return enabledListeners.contains(pkgName);
        }
        return false;
    }
    /**
     * This activity finishes right after ExitActivity starts, which also runs the success logging
     * in finish().
     */
    private void startExitActivity() {
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }
    private Dialog permissionDialog;
    private Dialog notificationDialog;
    /**
     * Type 0 prompts for call permissions and type 1 for notification access; other values show
     * nothing. Both use the same full-screen layout, where a tap anywhere opens settings.
     * Dismissing with back leaves the *Clicked flag false.
     */
    public void showPermissionDialog(int type) {
        if (type == 0) {
            permissionPromptShown = true;
            permissionDialog = new Dialog(this, R.style.CallFlashDialogTheme);
            View view = View.inflate(this, R.layout.fullscreen_permission_dialog, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPermissionSettings();
                    permissionSettingClicked = true;
                    permissionDialog.cancel();
                }
            });
            permissionDialog.setContentView(view);
            Window dialogWindow = permissionDialog.getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        } else if (type == 1) {
            notificationPromptShown = true;
            notificationDialog = new Dialog(this, R.style.CallFlashDialogTheme);
            View view = View.inflate(this, R.layout.fullscreen_permission_dialog, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationSettings();
                    notificationSettingClicked = true;
                    notificationDialog.cancel();
                }
            });
            notificationDialog.setContentView(view);
            Window dialogWindow = notificationDialog.getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            notificationDialog.setCanceledOnTouchOutside(false);
            notificationDialog.show();
        }
    }
    /**
     * Settings are opened from the application context, and the guide activity is started on top
     * 200 ms later.
     */
    private void openPermissionSettings() {
        LaunchTracker.addParam("callflash_open_setting", "callflash_open_setting", "permission");
        PermissionSettingsUtil.openSettings(BaseApplication.getAppContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Main2Activity.this, PermissionGuideActivity.class);
                startActivity(intent);
            }
        }, 200);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because both intents start from the application context,
     * not an activity. The guide activity is scheduled after 500 ms even if neither settings
     * intent could be started.
     */
    private void openNotificationSettings() {
        LaunchTracker.addParam("callflash_open_setting", "callflash_open_setting", "notification");
        Intent intent = null;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().startActivity(intent);
        } catch (Exception ex) {
            // Fall back to the explicit settings screen used by some devices
            try {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                BaseApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Main2Activity.this, PermissionGuideActivity.class);
                startActivity(intent);
            }
        }, 500);
    }
    /**
     * Public entry points for other components; both simply rerun reportPermissionStatus.
     */
    public void recheckPermissionStatus() {
        reportPermissionStatus();
    }
    public void refreshPermissionStatus() {
        reportPermissionStatus();
    }
    /**
     * Success is logged only for a prompt shown in this instance whose permission is now held.
     * Because every exit path calls finish(), this runs once per departure.
     */
    @Override
    public void finish() {
        if (permissionPromptShown) {
            if (CallUtil.hasCallPermissions()) {
                LaunchTracker.addParam("callflash_open_setting", "callflash_open_setting_success", "permission");
            }
        }
        if (notificationPromptShown) {
            if (isNotificationListenerEnabled()) {
                LaunchTracker.addParam("callflash_open_setting", "callflash_open_setting_success", "notification");
            }
        }
        super.finish();
    }
    private void exitApp() {
        goToExit();
    }


    /**
     * Each prompt is shown at most once per instance. Trace: back is pressed with call permissions
     * missing and notifications enabled. Dialog 0 appears, and the shown-but-not-clicked check
     * returns without leaving. A second back raises no new prompt, so the app exits. If the user
     * tapped the dialog instead, the clicked flag skips that check and the app exits.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(BaseApplication.getApplyingUriPath())) {
            exitApp();
        } else {
            // Ask once for each missing permission before leaving
            boolean noNewPermissionPrompt = true;
            boolean noNewNotificationPrompt = true;
            if (!permissionPromptShown) {
                if (!CallUtil.hasCallPermissions()) {
                    showPermissionDialog(0);
                    noNewPermissionPrompt = false;
                }
            }
            // Notification-listener access is only prompted for from Lollipop on.
            if (!notificationPromptShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!isNotificationListenerEnabled()) {
                    showPermissionDialog(1);
                    noNewNotificationPrompt = false;
                }
            }

            if (permissionPromptShown && !permissionSettingClicked) {
                if (noNewPermissionPrompt && noNewNotificationPrompt){
                    exitApp();
                }
                return;
            }
            if (notificationPromptShown && !notificationSettingClicked) {
                if (noNewPermissionPrompt && noNewNotificationPrompt){
                    exitApp();
                }
                return;
            }
            exitApp();
        }
    }
    /**
     * The window is set fullscreen before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_2);

        handleLaunchAction(getIntent());

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // 4 is more than the 3 pages, so every tab fragment stays alive once created.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        backView = findViewById(R.id.back_to_tab1);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager has created one tab per page, so getTabAt returns a tab for each
        // index here.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            tab.setCustomView(pagerAdapter.createTabView(index, tabLayout));
        }

        Intent intent = getIntent();
        // The exit ad is flagged only when the intent does not carry show_home_back_ad=true and
        // the remote "exit_ad_show" roll passes.
        if (!intent.getBooleanExtra("show_home_back_ad", false)
                && OverlayConfig.getInstance().roll(this, "exit_ad_show")) {
            showExitAd = true;
        }
        loadingGif = findViewById(R.id.loading_gif);
        adView = findViewById(R.id.exit_ad_view);
        loadingGif.setImageResource(R.drawable.loading_bigger);
        adView.setVisibility(View.VISIBLE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Main2Activity.this, AdLoadActivity.class);
                startActivityForResult(it, 111);
            }
        });
        AdManager.getInstance().loadNext();
        LaunchTracker.logScreen("callflash_home");

        // Records that storage was missing at launch, so reportPermissionStatus can later log the
        // grant.
        if (!hasStoragePermissions()) {
            LaunchTracker.logEvent("permissions_open_storage_show");
            storagePermissionPending = true;
        }
        countAppOpen();
        privacyFlow = new PrivacyFlow(this, "Call Blocker");
    }


    /**
     * Dialogs still showing are dismissed first, so their windows are not leaked when the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Intents delivered to a running instance get the same action routing. This time viewPager
     * exists, so tab switches apply.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchAction(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultHandler.dispatchResult(this, requestCode, grantResults);
    }
    /**
     * The navigation bar is hidden again on every resume, since it can come back while the
     * activity is away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.hideNavigationBar(this.getWindow());
        }
        // The rate dialog and its analytics event fire once per set flag. The event name carries
        // RateTracker's variant suffix, and the flag is cleared afterwards.
        if (BaseRateDialog.showOnNextResume) {
            RateDialog.showIfAllowed(this, new BaseRateDialog.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(BaseApplication.getAppContext());
            analytics.logEvent("rate_like_show" + RateTracker.getVariantSuffix(), null);
            BaseRateDialog.showOnNextResume = false;
        }
    }
    /**
     * Writes show_home_back_ad=false into this activity's current intent before handing off to
     * ExitActivity.
     */
    public void goToExit() {
        synchronized (this) {
            Intent intent = getIntent();
            intent.putExtra("show_home_back_ad", false);
            setIntent(intent);
            startExitActivity();
        }
    }
    public void resetToFirstTab() {
        viewPager.setCurrentItem(0);
    }
}

/*
 * Inflates the permission dialog and wires its three buttons; each one leaves the app for a system
 * settings page and nothing comes back to this fragment. The grants made on the
 * notification-access and overlay pages are what ThemePreviewPresenter reads back through
 * isNotificationGranted and isOverlayGranted.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.util.PermissionSettingsUtil;

/**
 * Dialog of the settings tab that opens the system pages this app needs: its own permission
 * page, notification access and the overlay permission.
 */
public class PermissionSettingsFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_permission_settings, container, false);
        rootView.findViewById(R.id.permission_settings_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionSettingsUtil.openSettings(requireContext().getApplicationContext());
            }
        });
        rootView.findViewById(R.id.permission_settings_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action takes no package, so it opens the list of all notification listeners
                // and the user has to find this app in it.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        rootView.findViewById(R.id.permission_settings_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI opens the overlay page on this app's own entry instead of the
                // list of all apps.
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                startActivity(intent);
            }
        });
        return rootView;
    }
}

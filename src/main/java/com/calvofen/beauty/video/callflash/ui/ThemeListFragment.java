/*
 * Builds the theme grid from FlashVideoManager's items, listens to the manager while the view
 * exists, and redraws the grid whenever a load ends. A tap goes through StoragePermissionHelper
 * with the item's position, and the system's answer to any request comes back through
 * onRequestPermissionsResult to the same helper. Playback is paused in onPause and the player
 * released in onPause or onStop, by API level.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.ThemeAdapter;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;

/**
 * Tab 0 of Main2Activity: every theme of the catalog in a two-column grid. A tap opens the theme's
 * preview after the storage check.
 */
public class ThemeListFragment extends Fragment implements FlashVideoManager.LoadListener {
    private RecyclerView themeList;
    private ThemeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        themeList = rootView.findViewById(R.id.theme_recycler_view);
        adapter = new ThemeAdapter(getContext(), FlashVideoManager.getInstance(getContext()).getItems());
        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.addItemDecoration(new ThemeGridFragment.GridSpacingDecoration(getContext()));
        adapter.setOnThemeRecyclerViewItemClickListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClick(int position) {
                // The position doubles as the request code and comes back in openTheme.
                StoragePermissionHelper.withStoragePermission(ThemeListFragment.this, position);
            }
        });
        themeList.setAdapter(adapter);
        // Added here and removed in onDestroyView, so the manager only reports while this grid
        // exists.
        FlashVideoManager.getInstance(getContext()).addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the manager would keep a reference to a fragment whose view is gone and
        // still post redraws for it.
        FlashVideoManager.getInstance(getContext()).removeListener(this);
    }

    public void openTheme(int position) {
        // Once the fragment has left its activity there is nothing to start from, so the tap is
        // dropped.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ThemePreviewActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded with its code; since the code is the tapped position, the
        // helper gets the theme back from it.
        StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /** The catalog reports from the network thread; the grid is refreshed on the main thread. */
    private void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSuccess() {
        refresh();
    }

    @Override
    public void onFailure() {
        // A failed load redraws too, so the grid shows whatever the list holds after the attempt.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return to pick up changes to the items made while this screen was not in
        // front.
        adapter.notifyDataSetChanged();
    }

    /** As in ThemeGridFragment: pause here, release here on API 23 and below, else in onStop. */
    @Override
    public void onPause() {
        super.onPause();
        adapter.setPlaybackActive(false);
        // From API 24 a paused activity can still be on screen in multi-window mode, so only older
        // versions release here; newer ones wait for onStop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            adapter.releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            adapter.releasePlayer();
        }
    }
}

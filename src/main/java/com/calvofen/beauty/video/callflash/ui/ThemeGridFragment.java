/*
 * Shows every theme in a two-column grid for one phone number, with a bottom marker once the list
 * is scrolled to its end. onActivityCreated loads the theme list, then builds the adapter and
 * starts an async lookup of the number's phone record. The adapter marks the record's own video as
 * applied once the record arrives. Tapping a theme goes through ThemeStoragePermissionHelper to
 * openThemePreview. The preview's result is written back to the record and saved. Lifecycle
 * callbacks stop playback on pause and release the player on pause or stop, depending on API
 * level.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.ThemeAdapter;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.DensityUtils;

import java.util.List;

import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.SaveCallback;

public class ThemeGridFragment extends Fragment {
    /**
     * Same list object handed to ThemeAdapter. Filled by loadThemes, which must run before
     * setupAdapter.
     */
    private List<MaterialBean> themes;
    private String number;
    private RecyclerView themeList;
    private RecyclerView.Adapter adapter;
    /**
     * Null until the async query finishes. Preview and result handling do nothing while it is
     * null.
     */
    private PhoneInfoBean2 phoneInfo;
    private Context context;

    private void setupAdapter() {

        adapter = new ThemeAdapter(getContext(),
                                   themes) {
            @Override
            public String getAppliedVideoPath() {
                // Falls back to the adapter's own path when the record has not loaded or has no
                // video URI. Once the record holds a URI, that URI is reported as the applied one.
                if (ThemeGridFragment.this.phoneInfo == null) {
                    return super.getAppliedVideoPath();
                }
                String uri = ThemeGridFragment.this.phoneInfo.getVideoUri();
                if (TextUtils.isEmpty(uri)) {
                    return super.getAppliedVideoPath();
                }
                return uri;
            }
        };
        // Two columns. GridSpacingDecoration relies on this through its even/odd position tests.
        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.addItemDecoration(new ThemeGridFragment.GridSpacingDecoration(getContext()));
        ((ThemeAdapter) adapter).setOnThemeRecyclerViewItemClickListener(
                new ThemeAdapter.OnThemeClickListener() {
                    @Override
                    public void onThemeClick(int position) {
                        // The clicked position travels through the helper unchanged and reaches
                        // openThemePreview as its argument.
                        ThemeStoragePermissionHelper.withStoragePermission(ThemeGridFragment.this, position);
                    }
                });

        themeList.setAdapter(adapter);
        CallUtil.queryPhoneInfoAsyncInternal(getContext(), number, true,
                                             new FindCallback<PhoneInfoBean2>() {
                                                 @Override
                                                 public void onFinish(PhoneInfoBean2 result) {
                                                     // Skips the update when the fragment has been
                                                     // detached before the query returned.
                                                     if (getContext() != null) {
                                                         phoneInfo = result;
                                                         // Redraws so the applied marking switches to the
                                                         // contact's own video.
                                                         adapter.notifyDataSetChanged();
                                                     }
                                                 }
                                             });

    }

    private void loadThemes() {
        this.themes = FlashVideoManager.getInstance(getContext()).getItems();
    }

    /**
     * The number is trimmed before it is stored; a null number is stored as null.
     */
    public static ThemeGridFragment newInstance(String number) {
        Bundle arguments = new Bundle();
        arguments.putString("number", number == null ? null : number.trim());
        ThemeGridFragment themeGridFragment = new ThemeGridFragment();
        themeGridFragment.setArguments(arguments);
        return themeGridFragment;
    }

    /**
     * Playback stops here. On API 23 and below the player is also released here; above 23 that
     * happens in onStop instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.themeList != null) {
            ThemeAdapter themeAdapter = (ThemeAdapter) this.themeList.getAdapter();
            if (themeAdapter != null) {
                themeAdapter.setPlaybackActive(false);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    themeAdapter.releasePlayer();
                }
            }
        }
    }

    public void openThemePreview(int position) {
        // Does nothing until the phone record has loaded. Request code 0 is the one
        // onActivityResult checks for. currentUriStr is the contact's own theme video.
        if (getContext() != null && this.phoneInfo != null) {
            Intent intent = new Intent(getContext(), ThemePreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("special_mode", true);
            intent.putExtra("currentUriStr", this.phoneInfo.getVideoUri());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ThemeStoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.themeList != null && this.themeList.getAdapter() != null) {
            // Redraws on return, for example from the preview, so the applied marking reflects any
            // newly saved URI.
            this.themeList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counterpart of onPause: above API 23 the player is released here only.
        if (this.themeList != null && this.themeList.getAdapter() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ((ThemeAdapter) this.themeList.getAdapter()).releasePlayer();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupAdapter passes the themes field to ThemeAdapter, so the list must be
        // loaded first.
        this.loadThemes();
        setupAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the one openThemePreview starts the preview with. A cancelled preview changes
        // nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final String result = data.getStringExtra("result_uri");
            boolean useVoice = data.getBooleanExtra("use_voice", false);
            // Without a loaded record, the returned URI and voice flag are discarded.
            if (this.phoneInfo != null) {
                this.phoneInfo.setVideoUri(result);
                this.phoneInfo.setDisableCallerVolume(useVoice);
                SaveCallback saveCallback = new SaveCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                // LitePal's saveOrUpdate updates rows whose number matches, or inserts the record
                // if none match. The callback then redraws the grid.
                this.phoneInfo.saveOrUpdateAsync(
                        "number = ?", String.valueOf(this.phoneInfo.getNumber())).listen(
                        saveCallback);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, number stays null and is passed that way to the phone lookup.
        if (bundle != null) {
            this.number = bundle.getString("number");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        this.themeList = rootView.findViewById(R.id.theme_recycler_view);
        return rootView;
    }

    /**
     * Spaces grid cells for two columns: 10 dp at the outer edges, 5 dp on each side of an inner
     * seam, and a 55 dp strip under the last row where onDrawOver centres the marker bitmap.
     */
    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        Context context;
        Bitmap marker;
        Paint paint = new Paint();
        Rect markerBounds;

        public GridSpacingDecoration(Context context) {
            this.context = context;
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAntiAlias(true);
            this.marker = BitmapFactory.decodeResource(this.context.getResources(),
                                                       R.drawable.mark_youtube);
            this.markerBounds = new Rect(0, 0, this.marker.getWidth(), this.marker.getHeight());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Both gaps are 10 dp, so halfGap is 5 dp. Each cell starts at 5 dp on all sides, and
            // the tests below widen specific edges.
            int outerGap = DensityUtils.dpToPx(this.context, 10);
            int gap = DensityUtils.dpToPx(this.context, 10);
            int halfGap = gap / 2;
            outRect.set(halfGap, halfGap, halfGap, halfGap);
            // Positions 0 and 1 form the first row and get the full 10 dp on top.
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = outerGap;
            }
            // Covers the last row. With 6 items, positions 5 and 4 both get it. With 5 items, only
            // position 4 does, because position 3 sits in the row above.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 || (
                    parent.getAdapter().getItemCount() % 2 == 0
                    && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2)) {
                outRect.bottom = outerGap;
            }
            // Even positions are in the left column: outer 10 dp on the left, 5 dp toward the
            // seam. Odd positions mirror this.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = outerGap;
                outRect.right = halfGap;
            } else {
                outRect.right = outerGap;
                outRect.left = halfGap;
            }
            // leave room below the last row for the marker drawn in onDrawOver()
            int count = parent.getAdapter().getItemCount();
            // With more than three items, the last row's bottom grows from 10 dp to 55 dp. For 6
            // items that is positions 4 and 5; for 5 items only position 4.
            if (count > 3) {
                if (count - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.bottom = DensityUtils.dpToPx(this.context, 55);
                } else if (count % 2 == 0 && (count - 2) == parent.getChildAdapterPosition(view)) {
                    outRect.bottom = DensityUtils.dpToPx(this.context, 55);
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int count = parent.getAdapter().getItemCount();
            if (count > 3) {
                // Last child currently laid out. The marker is drawn only when this child is the
                // adapter's final item, that is, when the list is scrolled to its end.
                View lastView = parent.getChildAt(parent.getChildCount() - 1);
                if (count - 1 == parent.getChildAdapterPosition(lastView) && lastView != null) {
                    // Decodes the bitmap again if it is missing or has been recycled, and rebuilds
                    // its bounds to match.
                    if (this.marker == null || this.marker.isRecycled()) {
                        this.marker = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.mark_youtube);
                        this.markerBounds = new Rect(0, 0, this.marker.getWidth(), this.marker.getHeight());
                    }
                    // x centres the bitmap across the list, using integer division before the
                    // cast: width 1080 with a 200 px marker gives 440. y places it midway down the
                    // 55 dp strip below the last child.
                    c.drawBitmap(this.marker,
                                 (float) ((parent.getWidth() - this.markerBounds.width()) / 2),
                                 ((float) lastView.getBottom()) + ((float) (
                                         (DensityUtils.dpToPx(this.context, 55)
                                          - this.markerBounds.height()) / 2)),
                                 this.paint);
                }
            }
        }
    }


}

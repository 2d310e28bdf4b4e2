/*
 * Shows themes as fixed-size cards with a thumbnail background, a new or hot tag, a voice icon and
 * a status icon, and plays the applied theme's downloaded video on its card. A theme counts as
 * applied when its local file exists and its local path equals
 * BaseApplication.getApplyingUriPath(). One SimpleExoPlayer serves the whole adapter.
 * startPlayback creates it on first use and records the card view and URI; replay and
 * preparePlayback restart from those; setPlaybackActive pauses or resumes; and releasePlayer frees
 * it so that the next startPlayback builds a new one. Card clicks log tracking events and report
 * the adapter position.
 */
package com.calvofen.beauty.video.callflash.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.util.DensityUtils;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.magicvideo.librate.RateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> implements PlaybackPreparer {

    /**
     * Receives the clicked position. When it is null, clicks still log the CallFlashUse parameter
     * but skip the click events.
     */
    private OnThemeClickListener listener;
    private Context context;
    private List<MaterialBean> themes = new ArrayList<MaterialBean>();
    /**
     * Indexed by position % 4, so positions 0, 4 and 8 share a color and position 6 uses index 2.
     */
    private ColorDrawable[] placeholderColors = new ColorDrawable[4];
    /**
     * The card view most recently passed to startPlayback. It is kept after releasePlayer so that
     * replay can rebuild playback there.
     */
    private PlayerView playerView;
    /**
     * Created lazily in startPlayback and set to null by releasePlayer.
     */
    private SimpleExoPlayer player;
    /**
     * URI of the video last started; replay reuses it.
     */
    private Uri videoUri;
    private int itemHeight;
    private int itemWidth;


    public ThemeAdapter(Context context, List<MaterialBean> themes) {
        this.context = context;
        // Two columns span the screen less 30dp of spacing, and the height is 1.81 times the
        // width. For example, a 1080 px screen where dip2px(context, 30) gives 90 yields a width
        // of (1080 - 90) / 2 = 495 and a height of (int) 895.95 = 895.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(context, 30)) / 2;
        itemHeight = (int) (itemWidth * 1.81);
        this.themes = themes;
        // placeholder backgrounds shown while thumbnails load
        this.placeholderColors[0] = new ColorDrawable(0xfffac6dd);
        this.placeholderColors[1] = new ColorDrawable(0xffffd74a);
        this.placeholderColors[2] = new ColorDrawable(0xff44d3db);
        this.placeholderColors[3] = new ColorDrawable(0xffea88ff);
    }

    /**
     * Every call builds a new media source from videoUri and re-applies autoplay, repeat-all and
     * zero volume, so a reused player goes back to muted looping playback of the latest URI.
     */
    private void startPlayback(PlayerView playerView, Uri videoUri) {
        this.playerView = playerView;
        this.playerView.setVisibility(View.VISIBLE);
        this.playerView.setUseController(false);
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        this.playerView.setPlaybackPreparer(this);
        this.videoUri = videoUri;
        boolean needNewPlayer = player == null;
        try {
            if (needNewPlayer) {
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(context.getApplicationContext(), trackSelectionFactory);
                player = new SimpleExoPlayer.Builder(context.getApplicationContext()).setTrackSelector(trackSelector).build();
            }

            // DefaultDataSourceFactory reads file URIs such as the local path from PathUtil; the
            // user agent is only sent on HTTP requests.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(),
                    Util.getUserAgent(context.getApplicationContext(), "BaseApplication"), null);

            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            ProgressiveMediaSource videoSource = factory.createMediaSource(MediaItem.fromUri(videoUri));

            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setVolume(0);
            // Only errors caused by BehindLiveWindowException restart playback. Every other error
            // is ignored. The listener goes on a new player only, so a reused one keeps just one.
            if (needNewPlayer) player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    if (isBehindLiveWindowError(e)) {
                        replay();
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }
            });

            playerView.setPlayer(player);
            // setMediaSource replaces whatever the player held, and prepare starts loading it.
            player.setMediaSource(videoSource);
            player.prepare();
        } catch (Exception e) {
        }
    }


    /**
     * Walks the source exception's cause chain. For example, a source error wrapping an
     * IOException that wraps a BehindLiveWindowException returns true, while a renderer or any
     * other non-source error returns false at once.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Downloaded means the file at PathUtil's local path for the video URL exists; no size or
     * content check is made.
     */
    private boolean isThemeDownloaded(MaterialBean theme) {
        String videoUrl = theme.getVideoUrl();
        File downloadFile = new File(PathUtil.getLocalFilePath(videoUrl));
        return downloadFile.exists();
    }

    public String getAppliedVideoPath() {
        return BaseApplication.getApplyingUriPath();
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        // The click listener is replaced on each bind and reads getAdapterPosition at click time,
        // so it reports the card's current position rather than the one it was bound at.
        holder.bind(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // -1 is NO_POSITION; the bounds check also guards against a list that has shrunk.
                if (-1 < position && position < themes.size()) {
                    RateHelper.onUserAction(context.getApplicationContext());
                    MaterialBean theme = themes.get(position);
                    LaunchTracker.addParam("CallFlashUse", "CallFlashUse", theme.getItemName());
                    if (ThemeAdapter.this.listener != null) {
                        ThemeAdapter.this.listener.onThemeClick(position);
                        LaunchTracker.logEvent("call_theme_click_times");
                        LaunchTracker.addParam("theme_click", "df", theme.getItemName());
                    }
                }
            }
        });
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        // The fixed pixel size from the constructor replaces the layout's own parameters.
        v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));

        return new ThemeViewHolder(v);

    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        PlayerView playerView;
        ImageView tagView;
        TextView titleView;
        RelativeLayout container;
        ImageView selectedIcon;
        private View voiceIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_theme_container);
            playerView = itemView.findViewById(R.id.item_theme_playerview);
            tagView = itemView.findViewById(R.id.item_theme_new);
            titleView = itemView.findViewById(R.id.item_theme_title);
            selectedIcon = itemView.findViewById(R.id.item_theme_selectedIcon);
            voiceIcon = itemView.findViewById(R.id.item_theme_newIcon);
        }

        /**
         * Tag, voice icon, status icon and player view are set for every theme because holders are
         * recycled. The background is only set when a small image URL exists; otherwise the
         * previous background stays.
         */
        public void bind(final int position) {
            final MaterialBean theme = themes.get(position);
            if (!TextUtils.isEmpty(theme.getSmallImageUrl())) {
                // A ViewTarget on the container puts the placeholder, and then the loaded
                // drawable, into its background; getCurrent unwraps a state-list or level drawable
                // to the one in use.
                com.bumptech.glide.Glide.with(context)
                        .load(theme.getSmallImageUrl())
                        .apply(new RequestOptions().placeholder(ThemeAdapter.this.placeholderColors[position % 4]))
                        .into(new ViewTarget<View, Drawable>(container) {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                container.setBackground(placeholder);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                container.setBackground(resource.getCurrent());
                            }
                        });
            }

            // The "new" tag takes precedence over "hot". tagView shows only that tag.
            if (theme.getIsNew() == 1) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.activity_theme_newtag);
            } else if (theme.getIsHot() == 1) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.activity_theme_hottag);
            } else {
                tagView.setVisibility(View.GONE);
            }

            this.titleView.setText(theme.getItemName());
            // voiceIcon is shown whenever getIsVoice() is non-zero.
            if (theme.getIsVoice() == 0) {
                voiceIcon.setVisibility(View.GONE);
            } else {
                voiceIcon.setVisibility(View.VISIBLE);
            }
            // An applied theme whose file is missing falls to the else branch and shows the
            // download icon.
            if (isThemeDownloaded(theme) &&
                    getAppliedVideoPath().equals(PathUtil.getLocalFilePath(theme.getVideoUrl()))) {
                selectedIcon.setVisibility(View.VISIBLE);
                selectedIcon.setImageResource(R.drawable.item_theme_selected);
                // The same thumbnail is painted behind the player view, so the card shows the
                // picture where the video plays.
                com.bumptech.glide.Glide.with(context)
                        .load(theme.getSmallImageUrl())
                        .apply(new RequestOptions().placeholder(ThemeAdapter.this.placeholderColors[position % 4]))
                        .into(new ViewTarget<View, Drawable>(playerView) {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                playerView.setBackground(placeholder);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                playerView.setBackground(resource.getCurrent());
                            }
                        });
                // Only one player exists, so when several bound cards pass this check, the last
                // one bound gets the video and becomes this.playerView.
                startPlayback(playerView, Uri.parse(PathUtil.getLocalFilePath(theme.getVideoUrl())));
            } else {
                if (isThemeDownloaded(theme)) {
                    selectedIcon.setVisibility(View.INVISIBLE);
                } else {
                    selectedIcon.setVisibility(View.VISIBLE);
                    selectedIcon.setImageResource(R.drawable.item_theme_download);
                }
                // Detaching the player and preparer stops a recycled card that showed the applied
                // theme from displaying it; this does not stop the shared player.
                playerView.setPlayer(null);
                playerView.setPlaybackPreparer(null);
                playerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until startPlayback has recorded a view and a URI. It is called from the player
     * error listener and from preparePlayback.
     */
    public void replay() {
        if (playerView != null && videoUri != null) {
            startPlayback(playerView, videoUri);
        }
    }

    /**
     * After this, player is null, so the next startPlayback or replay builds a fresh player and
     * attaches a new error listener; playerView and videoUri are kept.
     */
    public void releasePlayer() {
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setPlaybackPreparer(null);
        }

        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Pauses or resumes without re-preparing, and does nothing before the player exists or after
     * releasePlayer. The volume is forced to zero either way.
     */
    public void setPlaybackActive(boolean active) {
        if (player != null) {
            player.setVolume(0f);
            player.setPlayWhenReady(active);
        }
    }

    /**
     * PlayerView calls this through setPlaybackPreparer when it wants playback prepared again; it
     * restarts the remembered video.
     */
    @Override
    public void preparePlayback() {
        replay();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Replaces any previous listener. With null, clicks only log the CallFlashUse parameter.
     */
    public void setOnThemeRecyclerViewItemClickListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    public interface OnThemeClickListener {
        void onThemeClick(int position);
    }
}

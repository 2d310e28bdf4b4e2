/*
 * Butter Knife view binding for ThemePreviewActivity, used when initView calls ButterKnife.bind:
 * the constructor assigns each bound field from the inflated source view, and unbind sets them all
 * back to null.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvofen.beauty.video.callflash.R;

public class ThemePreviewActivity_ViewBinding implements Unbinder {
    private ThemePreviewActivity target;

    public ThemePreviewActivity_ViewBinding(ThemePreviewActivity target, View source) {
        this.target = target;

        // findRequiredView and findRequiredViewAsType throw if the id is missing from the layout;
        // the AsType form also checks the view's class, so a widget type changed in the layout
        // must still match its field.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.answer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answer'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mButton'", TextView.class);
        target.voiceChooseLayout = Utils.findRequiredView(source, R.id.voice_choose_layout, "field 'voiceChooseLayout'");
        target.voiceChooseSystem = Utils.findRequiredView(source, R.id.voice_choose_system, "field 'voiceChooseSystem'");
        target.voiceChooseVideo = Utils.findRequiredView(source, R.id.voice_choose_video, "field 'voiceChooseVideo'");
        target.voiceChooseClose = Utils.findRequiredView(source, R.id.voice_choose_close, "field 'voiceChooseClose'");
        target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", RelativeLayout.class);
        target.voiceBadge = Utils.findRequiredView(source, R.id.is_voice, "field 'voiceBadge'");
    }

    @Override
    public void unbind() {
        ThemePreviewActivity target = this.target;
        // Unbinding twice is an error: the first call clears target, so the second throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so any code running later must
        // null-check them, as the lifecycle methods do for mVideoView.
        target.progressBar = null;
        target.answer = null;
        target.back = null;
        target.mVideoView = null;
        target.mButton = null;
        target.voiceChooseLayout = null;
        target.voiceChooseSystem = null;
        target.voiceChooseVideo = null;
        target.voiceChooseClose = null;
        target.mBg = null;
        target.voiceBadge = null;
    }
}

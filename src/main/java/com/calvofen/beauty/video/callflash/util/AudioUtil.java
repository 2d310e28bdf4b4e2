/*
 * Puts the device's audio into a speakerphone communication setup and later restores it. A single,
 * lazily created instance holds the AudioManager and the values saved before the switch.
 * requestFocus takes audio focus, records the current mode and the ring and alarm volumes, then
 * moves the ring level onto the alarm stream and mutes ringing. release gives up focus and writes
 * the saved values back, so it only restores real settings after requestFocus has run; before that
 * the saved fields still hold their initial 0 and -1.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioUtil {
    private static AudioUtil instance;
    private final Context appContext;
    private AudioManager audioManager;
    /**
     * Ignores every focus change. On versions below O the same object is passed both to
     * requestAudioFocus and to abandonAudioFocus, so the abandon matches the request.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    /**
     * Kept so that release can abandon the exact request built in requestFocus on O and later. It
     * is cleared after abandoning, so a second release skips this step.
     */
    private AudioFocusRequest focusRequest;
    private int savedState = 0;
    private int savedRingVolume = 0;
    private int savedAlarmVolume = 0;
    /**
     * Stays -1 until requestFocus records the real mode, so a release without an earlier request
     * passes -1 to setMode.
     */
    private int savedAudioMode = -1;

    private AudioUtil(Context context) {
        appContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Not synchronized. Only the first caller's application context is stored; later contexts are
     * used just to refetch the manager when it is null.
     */
    public static AudioUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AudioUtil(context.getApplicationContext());
        }
        // Covers the case where getSystemService returned null when the instance was built. The
        // next call with any context retries the lookup.
        if (instance.audioManager == null) {
            instance.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    /**
     * The steps run in this order: drop focus, turn the speaker off, restore the mode, then
     * restore the alarm and ring volumes. All of them sit in one try block, so an exception at any
     * step skips every later restore.
     */
    public void release() {
        Log.e("AudioUtils", "release");
        try {
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (focusRequest != null) {
                        audioManager.abandonAudioFocusRequest(focusRequest);
                        focusRequest = null;
                    }
                } else {
                    audioManager.abandonAudioFocus(focusListener);

                }
                audioManager.setSpeakerphoneOn(false);
                // Restores the mode that requestFocus read before it switched to
                // MODE_IN_COMMUNICATION.
                audioManager.setMode(savedAudioMode);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
            }
        }catch (Exception ignore){

        }
    }

    public void requestFocus() {
        Log.e("AudioUtils", "request");
        try {
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
                    audioManager.requestAudioFocus(focusRequest);
                } else {
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
                }
                // Read after the focus request but before setMode changes it, so release can put
                // back the caller's original mode.
                savedAudioMode = audioManager.getMode();
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Example: with ring at 5 and alarm at 3, alarm becomes 5 and ring 0, and release
                // then sets alarm back to 3 and ring back to 5. Calling this twice without release
                // would save ring as 0 and alarm as 5.
                this.savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                this.savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedRingVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            }
        }catch (Exception ignore){

        }
    }
}

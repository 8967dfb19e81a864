/*
 * Wraps VideoView so that every start or pause call, from any caller, is followed by a call to the
 * one PlayPauseListener. Each override lets VideoView act first and notifies only afterwards; with
 * no listener set, it behaves as a plain VideoView.
 */
package com.norlevik.cropvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its PlayPauseListener when playback starts or pauses, so the screen can
 * swap the play/pause icon.
 */
public class VideoView1 extends VideoView {

    private PlayPauseListener playPauseListener;

    public VideoView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnPlayPauseListner(PlayPauseListener listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.showPauseIcon();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.showPlayIcon();
        }
    }

    public interface PlayPauseListener {
        void showPlayIcon();

        void showPauseIcon();
    }
}

/*
 * FfmpegRunner.execute makes these calls through a Handler on the main looper; the progress lines
 * also build the message passed at the end.
 */
package com.norlevik.cropvideo.ffmpeg;

/**
 * Told of one ffmpeg run, always on the main thread: onStart, then each printed line, then
 * onSuccess or onFailure with the whole output, then onFinish.
 */
public interface FfmpegCallback {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}

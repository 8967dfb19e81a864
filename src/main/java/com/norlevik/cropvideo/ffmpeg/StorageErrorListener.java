/*
 * FfmpegRunner.checkStorage calls this instead of throwing, so the caller decides how to respond.
 */
package com.norlevik.cropvideo.ffmpeg;

/** Told when the storage folder exists but can't be written. */
public interface StorageErrorListener {
    void onStorageError();
}

/*
 * FfmpegRunner.checkStorage throws this when mkdirs fails to create a missing folder.
 */
package com.norlevik.cropvideo.ffmpeg.exceptions;

/** Thrown when the storage folder doesn't exist and can't be created. */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}

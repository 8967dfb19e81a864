/*
 * FfmpegRunner.execute throws this before posting any callback or starting a process.
 */
package com.norlevik.cropvideo.ffmpeg.exceptions;

/** Thrown when a command is started while another one still runs. */
public class FfmpegException extends Exception {
    public FfmpegException(String message) {
        super(message);
    }
}

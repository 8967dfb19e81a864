/*
 * Keeps one shared runner whose running flag allows only one ffmpeg process at a time. execute
 * sets the flag and posts onStart. A new thread then starts the process, splits its merged output
 * into lines that are both collected and posted as progress, waits for the exit code, clears the
 * flag, and posts success or failure followed by onFinish. checkStorage stands apart and only
 * inspects the output folder.
 */
package com.norlevik.cropvideo.ffmpeg;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.norlevik.cropvideo.ffmpeg.exceptions.FfmpegException;
import com.norlevik.cropvideo.ffmpeg.exceptions.StorageException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the `ffmpeg` program found on PATH, one command at a time, on a worker thread. Every
 * callback is posted to the main thread.
 */
public class FfmpegRunner {

    private static FfmpegRunner instance;
    private Context context;
    /**
     * Read and written only while holding this runner's monitor: in execute and in the worker's
     * synchronized block.
     */
    private boolean running;

    private FfmpegRunner() {
    }

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        // Each call stores the application context rather than the caller, so the shared runner
        // keeps no activity alive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Checks the folder that the output goes into: external storage when it is mounted, else the
     * app's files dir.
     */
    public void checkStorage(StorageErrorListener listener) throws StorageException {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File dir = mounted ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        // Only a missing folder that mkdirs can't create throws; an existing folder that can't be
        // written goes to the listener instead, and the listener is used only in that second case.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new StorageException("Can't create " + dir);
        }
        if (!dir.canWrite()) {
            listener.onStorageError();
        }
    }

    public synchronized void execute(String[] command, final FfmpegCallback callback) throws FfmpegException {
        // This check comes first, so a refused call posts no callbacks and never touches callback.
        if (running) {
            throw new FfmpegException("ffmpeg is already running");
        }
        running = true;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        // The word ffmpeg is prepended, so command holds only the arguments, such as {"-version"}.
        args.addAll(Arrays.asList(command));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                // Stays -1 if starting the process or waiting for it fails, so that case ends in
                // onFailure with the exception text as the last output line.
                int exitCode = -1;
                try {
                    // Merging stderr into stdout lets this single reader drain everything ffmpeg
                    // prints, most of which goes to stderr.
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    // Closing stdin gives the child end of input at once, instead of a pipe that
                    // nothing writes to.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder line = new StringBuilder();
                    int c;
                    // ffmpeg ends its progress lines with \r and the others with \n.
                    while ((c = reader.read()) != -1) {
                        // Empty pieces are skipped, so "\r\n" ends one line, not two:
                        // "frame=1\rframe=2\r\nDone\n" yields frame=1, frame=2 and Done.
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            deliverLine(mainHandler, callback, output, line.toString());
                            line.setLength(0);
                        }
                    }
                    // Output that ends without a line break is still delivered.
                    if (line.length() > 0) {
                        deliverLine(mainHandler, callback, output, line.toString());
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                }
                final boolean success = exitCode == 0;
                // The flag is cleared before the final callbacks are posted, so onFinish can start
                // the next command without getting FfmpegException.
                synchronized (FfmpegRunner.this) {
                    running = false;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(output.toString());
                        } else {
                            callback.onFailure(output.toString());
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread: it appends the line to the full output right away and posts only
     * the progress call.
     */
    private static void deliverLine(Handler mainHandler, final FfmpegCallback callback, StringBuilder output, final String line) {
        output.append(line).append('\n');
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(line);
            }
        });
    }
}

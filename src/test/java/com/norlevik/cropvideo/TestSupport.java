/*
 * Test helpers that create and inspect real clips by running the ffmpeg and ffprobe programs, run
 * main-looper work until a condition holds, and put SplashActivity's static ad fields back to
 * their starting values so ad state does not leak between tests.
 */
package com.norlevik.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Makes test videos with Debian's ffmpeg, and waits for work that posts to the main looper. */
final class TestSupport {

    static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The test fails unless ffmpeg exits with 0; for example, 2 seconds at rate 25 gives 50
        // frames of 160x120.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=25", "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start().waitFor());
        return file;
    }

    static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                entries, "-of", "csv=p=0", file.getPath()).start();
        // Output is read before waitFor() so a full pipe cannot stall ffprobe; the exit code is
        // not checked, so a failed probe gives an empty or partial string.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper first, so posted callbacks run before the check; 3000
        // rounds with a 20 ms sleep each fail after about a minute.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void resetAds() {
        SplashActivity.interstitialAd = null;
        SplashActivity.adTimer = null;
        SplashActivity.timerFinished = false;
        SplashActivity.adShownCount = 0;
    }
}

/*
 * Runs SavingActivity end to end with the same extras MainActivity builds, so FfmpegRunner starts
 * a real ffmpeg process on a worker thread. Each test waits for the results to arrive on the main
 * thread before checking them. The output folder is filesDir/CroppingVideos, the folder chosen
 * when external storage isn't mounted.
 */
package com.norlevik.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.norlevik.cropvideo.ffmpeg.FfmpegRunner;
import com.norlevik.cropvideo.ffmpeg.exceptions.FfmpegException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File source;
    private File outputDir;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        source = TestSupport.makeVideo(new File(context.getFilesDir(), "source.mp4"), 2);
        outputDir = new File(context.getFilesDir(), "CroppingVideos");
    }

    /** Starts SavingActivity with the extras that MainActivity gives. */
    private SavingActivity start(String path) {
        // Start 0 and length 1 second give a "gap" of 1000; the rectangle is an 80 by 60 crop
        // placed at 10, 20, with width and height in the right and bottom extras as MainActivity
        // sends them.
        Intent intent = new Intent(context, SavingActivity.class)
                .putExtra("videopath", path)
                .putExtra("min", "0").putExtra("max", "1").putExtra("gap", 1000)
                .putExtra("cropRect.left", 10).putExtra("cropRect.top", 20)
                .putExtra("cropRect.right", 80).putExtra("cropRect.bottom", 60);
        return Robolectric.buildActivity(SavingActivity.class, intent).setup().get();
    }

    /**
     * The job ends on another thread, so the test waits until a toast has been shown instead of
     * checking at once.
     */
    private static void waitForToast() throws InterruptedException {
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void cropsTrimsAndPlaysTheResult() throws Exception {
        SavingActivity activity = start(source.getPath());
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        File output = new File(play.getStringExtra("path"));
        assertEquals(outputDir, output.getParentFile());
        assertTrue(output.getName().matches("Cropped_video\\d+\\.mp4"));
        // The requested fields come back comma separated in the order asked for: width, height,
        // duration.
        String[] probe = TestSupport.probe(output, "stream=width,height,duration").split(",");
        assertEquals("80", probe[0]);
        assertEquals("60", probe[1]);
        // A 0.1 s margin allows the container's duration to differ slightly from the one second
        // asked for.
        assertEquals(1.0, Double.parseDouble(probe[2]), 0.1);
        // The view's private progress field is read by reflection; a value above zero means
        // progress lines reached the view.
        int progress = ReflectionHelpers.getField(activity.findViewById(R.id.freshDownloadView1), "progress");
        assertTrue(progress > 0);
        assertEquals("VIdeo Created", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableSourceFailsAndLeavesNoFile() throws Exception {
        File broken = new File(context.getFilesDir(), "broken.mp4");
        // Three bytes are no video, so ffmpeg exits non-zero and the run ends in onFailure.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        SavingActivity activity = start(broken.getPath());
        waitForToast();

        assertEquals("Fail ", ShadowToast.getTextOfLatestToast());
        // Expects the folder to exist and to hold no partial output.
        assertEquals(0, outputDir.list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileRunningBackOnlyToastsAndASecondJobFailsAndEnds() throws Exception {
        SavingActivity activity = start(source.getPath());
        try {
            // The first screen's job is still running, so execute refuses the call before it would
            // use the null callback.
            FfmpegRunner.getInstance(activity).execute(new String[]{"-version"}, null);
            fail("a second command ran");
        } catch (FfmpegException expected) {
        }
        // While the job runs, back is expected to only show a toast and leave the screen open.
        activity.onBackPressed();
        assertEquals("It is Loading Please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second screen gets the same refusal from the shared runner and should toast "Fail "
        // and finish at once.
        SavingActivity second = start(source.getPath());
        assertEquals("Fail ", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
        // Waiting for the first job to end clears the shared runner's running flag, which would
        // otherwise refuse the next test's command.
        TestSupport.waitUntil(activity::isFinishing);
    }

    @Test
    public void unusableStorageShowsADialogWhoseOkEndsTheScreen() throws Exception {
        File notADir = new File(context.getFilesDir(), "plain-file");
        notADir.createNewFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage dir lies under a plain file, so checkStorage's mkdirs can't create it and
        // throws StorageException; the screen is expected to show a non-cancelable dialog titled
        // R.string.ns.
        ShadowEnvironment.setExternalStorageDirectory(new File(notADir, "sdcard").toPath());
        SavingActivity activity = start(source.getPath());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(context.getString(R.string.ns), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(activity::isFinishing);
    }
}

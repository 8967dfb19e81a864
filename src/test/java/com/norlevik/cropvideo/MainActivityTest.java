/*
 * Drives MainActivity through its own views under Robolectric: the picker result is fed back
 * through the shadow activity, fields are typed in, and the intents the screen starts are read
 * back from the shadow. The list tests put files under the app's files dir, which onResume reads
 * only when external storage isn't mounted.
 */
package com.norlevik.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks select, takes the GET_CONTENT intent that the click started and answers it with a
     * file URI, so onActivityResult uses the URI's path directly and tvPath shows video.getPath().
     * Taking the intent also removes it from the started queue, so later checks don't see it.
     */
    private static MainActivity chooseVideo(MainActivity activity, File video) {
        activity.findViewById(R.id.btnSelect).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return activity;
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void cropStartsSavingActivityWithTheExtrasItReads() throws Exception {
        File video = TestSupport.makeVideo(new File(context.getFilesDir(), "picked.mp4"), 1);
        MainActivity activity = chooseVideo(Robolectric.buildActivity(MainActivity.class).setup().get(), video);
        assertEquals(video.getPath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        // Start 1 and end 3 should come out as a length of 2 in "max" and 2000 in "gap"; width 80
        // and height 60 travel in the right and bottom extras.
        fill(activity, R.id.etStart, "1");
        fill(activity, R.id.etEnd, "3");
        fill(activity, R.id.etX, "10");
        fill(activity, R.id.etY, "20");
        fill(activity, R.id.etWidth, "80");
        fill(activity, R.id.etHeight, "60");
        activity.findViewById(R.id.btnCrop).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra("videopath"));
        assertEquals("1", intent.getStringExtra("min"));
        assertEquals("2", intent.getStringExtra("max"));
        assertEquals(2000, intent.getIntExtra("gap", 0));
        assertEquals(10, intent.getIntExtra("cropRect.left", 0));
        assertEquals(20, intent.getIntExtra("cropRect.top", 0));
        assertEquals(80, intent.getIntExtra("cropRect.right", 0));
        assertEquals(60, intent.getIntExtra("cropRect.bottom", 0));
    }

    @Test
    public void noVideoOrAnEmptyFieldOnlyToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No file has been picked yet, so startCrop stops at its first check.
        activity.findViewById(R.id.btnCrop).performClick();
        assertEquals(context.getString(R.string.choose_video), ShadowToast.getTextOfLatestToast());

        // The file need not exist, because only the URI's path is read.
        chooseVideo(activity, new File(context.getFilesDir(), "any.mp4"));
        // Only start is filled, so the blank end field triggers the second toast; the null check
        // sees no activity because chooseVideo already took the picker intent.
        fill(activity, R.id.etStart, "0");
        activity.findViewById(R.id.btnCrop).performClick();

        assertEquals(context.getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoSavedVideosTheEmptyViewShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No CroppingVideos folder exists here, so the adapter gets an empty array, and the test
        // expects the empty view to show and the list to be gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvVideos).getVisibility());
    }

    @Test
    public void savedVideosAreListedAndATapPlaysOne() throws Exception {
        File dir = new File(context.getFilesDir(), "CroppingVideos");
        dir.mkdirs();
        new File(dir, "a.mp4").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvVideos);
        // RecyclerView adds row views only during layout, so the test measures and lays it out at
        // 480 by 800 before counting children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(2, list.getChildCount());
        // Rows are sorted by path, so b.mp4 is the second child.
        assertEquals("b.mp4", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        // getFilesDir is absolute, so the expected getPath equals the getAbsolutePath the adapter
        // sends.
        assertEquals(new File(dir, "b.mp4").getPath(), play.getStringExtra("path"));
    }
}

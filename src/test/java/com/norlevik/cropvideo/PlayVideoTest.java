/*
 * Checks the PlayVideo screen under Robolectric. Each test opens the screen on a clip path in
 * CroppingVideos, with the shadow video view reporting a 5000 ms duration. It then acts through
 * the views, or through the listeners PlayVideo registered on the VideoView1, and reads back the
 * labels, icon and seek bar. formatTime is called directly as a static method.
 */
package com.norlevik.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File video;
    private PlayVideo activity;
    private VideoView1 videoView;
    private ShadowVideoView shadowVideo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        video = new File(context.getFilesDir(), "CroppingVideos/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        activity = Robolectric.buildActivity(PlayVideo.class,
                new Intent(context, PlayVideo.class).putExtra("path", video.getPath())).setup().get();
        videoView = activity.findViewById(R.id.videoView);
        shadowVideo = shadowOf(videoView);
        // Gives the VideoView1 a 5000 ms duration, so the labels and seek bar have a length to
        // show.
        shadowVideo.setDuration(5000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId is the drawable resource the image was loaded from, so the current icon
     * can be compared with R.drawable ids.
     */
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlayPause)).getDrawable()).getCreatedFromResId();
    }

    /** A player prepared with a 5 s video, as the VideoView hands it to the listeners. */
    private static MediaPlayer player() throws Exception {
        DataSource source = DataSource.toDataSource("clip");
        // The 0 is the preparation delay, so prepare() below returns a player that already reports
        // 5000 ms.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        return player;
    }

    @Test
    public void titleIsTheFileName() {
        assertEquals("clip.mp4", text(R.id.toolbarText1));
    }

    @Test
    public void eachOfTheThreeViewsTogglesPlaying() {
        // The screen is expected to be playing right after setup, with the pause icon shown.
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_round_pause, icon());
        int[] ids = {R.id.ivPlayPause, R.id.list_item_video_clicker, R.id.videoView};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Clicks alternate from that playing state: the first pauses, the second resumes and
            // the third pauses again, so odd indexes mean playing.
            boolean playing = i % 2 == 1;
            assertEquals(playing, videoView.isPlaying());
            assertEquals(playing ? R.drawable.ic_round_pause : R.drawable.ic_play_button, icon());
        }
    }

    @Test
    public void labelsAndSeekBarFollowPlaybackAndDraggingSeeks() throws Exception {
        // Calls the prepared listener that PlayVideo set, as the VideoView would once the video is
        // ready; the seek bar max and tvDuration should take the 5000 ms length.
        shadowVideo.getOnPreparedListener().onPrepared(player());
        SeekBar seekBar = activity.findViewById(R.id.sbVideo);
        assertEquals(5000, seekBar.getMax());
        assertEquals("00:05", text(R.id.tvDuration));

        videoView.seekTo(2500);
        // Lets the screen's posted updates run for 100 ms of main-looper time; 2500 ms should read
        // "00:02" because partial seconds are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:02", text(R.id.tvDuration1));
        assertEquals(2500, seekBar.getProgress());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress set between start and stop of tracking should seek the video to 4000 on
        // release.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(4000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(4000, videoView.getCurrentPosition());
    }

    @Test
    public void completionShowsTheFullDurationInBothLabels() throws Exception {
        // On completion, both labels should show the full 5000 ms and the icon should return to
        // play.
        shadowVideo.getOnCompletionListener().onCompletion(player());
        assertEquals("00:05", text(R.id.tvDuration1));
        assertEquals("00:05", text(R.id.tvDuration));
        assertEquals(R.drawable.ic_play_button, icon());
    }

    @Test
    public void aMissingPathEndsTheScreen() {
        // Without a "path" extra the screen should finish at once, while the one from setUp, which
        // has a path, stays open.
        PlayVideo noPath = Robolectric.buildActivity(PlayVideo.class).setup().get();
        assertTrue(noPath.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsAFileProviderUriInAChooser() {
        activity.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI with the app's FileProvider authority is expected, not a file URI.
        assertEquals("content", uri.getScheme());
        assertEquals("com.norlevik.cropvideo.provider", uri.getAuthority());
    }

    @Test
    public void theToolbarsHomeArrowGoesBack() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, so clicking every ImageButton
        // reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatTimeRules() {
        // 999 ms is under one second and shows zero, and a negative time gives "00:00". 125000 ms
        // is 125 s, which is 2 min 5 s. 3725000 ms is 1 h 2 min 5 s, and the hours field appears
        // only when there is at least one hour.
        assertEquals("00:00", PlayVideo.formatTime(999));
        assertEquals("00:00", PlayVideo.formatTime(-5000));
        assertEquals("02:05", PlayVideo.formatTime(125000));
        assertEquals("01:02:05", PlayVideo.formatTime(3725000));
    }
}

/*
 * Plays the video whose file path arrives in the "path" extra, with a toolbar title, a custom
 * play/pause button, a seek bar, two time labels and a share action. onCreate binds the views,
 * loads the video, wires the listeners and starts playback. While playing, a ProgressUpdater
 * posted on the Handler refreshes the labels and seek bar every 100 ms. The play/pause callbacks,
 * seek-bar touches, completion and onDestroy start or cancel that chain, and the isCompleted flag
 * stops it. Interstitial ads are shown or skipped by static state held in SplashActivity and
 * shared with SavingActivity.
 */
package com.norlevik.cropvideo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * One instance is registered in setListeners as the click, seek-bar and play/pause listener for
 * its own views, so all these callbacks arrive here.
 */
public class PlayVideo extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoView1.PlayPauseListener {

    private RelativeLayout rootLayout;
    /**
     * Created on the main thread when the activity is constructed, so progressTask runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    private File videoFile;
    private Toolbar toolbar;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    /**
     * A single shared instance; each removeCallbacks call depends on this same reference to cancel
     * a pending tick.
     */
    private Runnable progressTask = new ProgressUpdater();
    /**
     * Playback position in milliseconds after each tick; onStopTrackingTouch overwrites it with
     * computeSeekTime's value.
     */
    private int currentTime;
    private TextView currentTimeView;
    private VideoView1 videoView;


    private TextView durationView;
    private TextView titleView;
    private String videoPath;
    private Long elapsedMillis = 0L;
    /**
     * Set by CompletionListener and cleared when onClick restarts playback; while it is true,
     * ProgressUpdater stops reposting itself.
     */
    private boolean isCompleted;

    /**
     * Gives mm:ss, or hh:mm:ss from one hour on; anything under 1000 ms, negatives included, gives
     * "00:00". Example: 3725000 ms is 3725 s, so hours = 1, minutes = (3725 % 3600) / 60 = 2 and
     * seconds = 3725 - (3600 + 120) = 5, giving "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    public static String formatTime(long time) {
        if (time < 1000) {
            return String.format("%02d:%02d", 0, 0);
        }
        long elapsedSecond = time / 1000;
        long hours = elapsedSecond / 3600;
        long hourSeconds = hours * 3600;
        // Takes away the whole hours and then the whole minutes of what remains, which equals
        // elapsedSecond % 60.
        long second = elapsedSecond - (hourSeconds + (elapsedSecond - hourSeconds) / 60 * 60);
        long minutes = (elapsedSecond % 3600) / 60;

        if (hours == 0){
            return String.format("%02d:%02d", minutes, second);
        }else {
            return String.format("%02d:%02d:%02d", hours, minutes, second);
        }

    }

    /**
     * Must run before loadVideo and setListeners, because both dereference these fields.
     */
    private void bindViews() {
        videoView = findViewById(R.id.videoView);
        currentTimeView = findViewById(R.id.tvDuration1);
        durationView = findViewById(R.id.tvDuration);
        playPauseButton = findViewById(R.id.ivPlayPause);
        seekBar = findViewById(R.id.sbVideo);
        titleView = findViewById(R.id.toolbarText1);
        rootLayout = findViewById(R.id.rootlayout_video);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * True only when there is an active network that reports itself connected; here it only
     * decides whether the banner and interstitial are used.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Any exception ends the activity, including the NullPointerException from new File(null) when
     * the "path" extra is missing.
     */
    private void loadVideo() {

        try {
            setSupportActionBar(toolbar);
            Intent intent = getIntent();
            videoPath = intent.getStringExtra("path");
            final AdView adView = findViewById(R.id.adView);

            // Offline, the banner is hidden and no interstitial is tried. The banner request below
            // is still sent either way.
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
                showInterstitialAd();

            }

            AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

            adView.loadAd(adRequest1);
            videoFile = new File(videoPath);

            videoView.setVideoPath(videoPath);
            // The title is the last path segment: "/storage/x/clip.mp4" gives "clip.mp4", and a
            // path without "/" gives the whole string.
            String[] fileNames = videoPath.split("/");

            String name = fileNames[fileNames.length - 1];

            titleView.setText(name);

        } catch (Exception e) {
            finish();
        }
    }

    /**
     * onPrepared later sets the seek bar range and the view size, and completion stops the
     * progress chain.
     */
    private void setListeners() {
        videoView.setOnPlayPauseListner(this);
        videoView.setOnPreparedListener(new PreparedListener());
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
    }

    /**
     * Shows an ad only when an interstitial exists and either the timer started after the last
     * close has finished or no ad has been shown yet. The listener set here replaces any earlier
     * one, so this activity's callback counts the close and restarts the timer.
     */
    private void showInterstitialAd(){

        if(SplashActivity.interstitialAd !=null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0) ){
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new InterstitialAdCallback(PlayVideo.this));
        }
    }

    /**
     * Treats progress as a percentage of max, whole seconds only. Example: progress 50 and max
     * 125500 give 125500 / 1000 = 125, then 0.5 * 125 = 62.5, truncated to 62, times 1000 = 62000.
     */
    public int computeSeekTime(int progress, int max) {
        return (int)(progress / 100.0 * (max / 1000)) * 1000;
    }

    /**
     * Cancels the pending tick so the labels freeze while paused, then fades the play icon in over
     * 500 ms. setFillAfter keeps the final alpha once the animation ends.
     */
    @Override
    public void showPlayIcon() {
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
        }
        playPauseButton.setImageResource(R.drawable.ic_play_button);
        AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(500);
        fadeInAnim.setFillAfter(true);
        playPauseButton.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(new PlayIconAnimListener());
    }

    /**
     * Restarts the progress chain through scheduleProgress before swapping in the pause icon with
     * the same 500 ms fade.
     */
    @Override
    public void showPauseIcon() {
        scheduleProgress();
        playPauseButton.setImageResource(R.drawable.ic_round_pause);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        playPauseButton.startAnimation(fadeInAnimation);
        fadeInAnimation.setAnimationListener(new PauseIconAnimListener());
    }


    /**
     * The button, the list-item clicker and the video surface all toggle playback. Starting clears
     * isCompleted so ProgressUpdater keeps reposting after a replay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                    isCompleted = false;
                }
                break;
            case R.id.imgShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                Uri uri;
                if (Build.VERSION.SDK_INT > 22) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.norlevik.cropvideo.provider", videoFile);
                } else {
                    uri = Uri.fromFile(videoFile);
                }

                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Video"));

                break;
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById, views bound before loadVideo
     * uses them, and listeners set before start so preparation and completion callbacks are not
     * missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide status bar
        this.setContentView(R.layout.activity_video_play);
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        bindViews();
        loadVideo();
        setListeners();
        // Playback starts here, but the seek bar range and duration label are only set once
        // onPrepared runs.
        videoView.start();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Stops playback and cancels the pending tick so ProgressUpdater does not run against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {

        videoView.stopPlayback();
        handler.removeCallbacks(progressTask);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses so the video does not keep playing while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops ticks during a drag so ProgressUpdater does not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
    }

    /**
     * onPrepared sets the seek bar maximum to the duration in milliseconds, so progress is already
     * a position in ms and goes straight to seekTo. Ticks resume only if the video is still
     * playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
        currentTime = computeSeekTime(seekBar.getProgress(), videoView.getDuration());
        videoView.seekTo(seekBar.getProgress());
        if (videoView.isPlaying()) {
            scheduleProgress();
        }

    }

    /**
     * Removes any pending tick before posting, so at most one chain runs. Two chains would each
     * repost and double the update rate.
     */
    public void scheduleProgress() {
        try {
            handler.removeCallbacks(progressTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(progressTask, 100);
    }


    /**
     * Its onAdClosed() increments SplashActivity.adShownCount and restarts adTimer. Both values
     * gate the next showInterstitialAd call in either activity.
     */
    class InterstitialAdCallback extends AdListener {

        private final PlayVideo activity;

        InterstitialAdCallback(PlayVideo activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            SplashActivity.adShownCount++;
            SplashActivity.adTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    /**
     * Makes the button visible when the pause-icon fade starts.
     */
    class PauseIconAnimListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the button visible when the play-icon fade starts.
     */
    class PlayIconAnimListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each run reads the position, refreshes both labels, puts the position in ms on the seek bar
     * and reposts itself 100 ms later. The chain ends when isCompleted is true or the callback is
     * removed.
     */
    class ProgressUpdater implements Runnable {
        ProgressUpdater() {

        }

        public void run() {
            if (!isCompleted) {
                currentTime = videoView.getCurrentPosition();
                elapsedMillis += 100;
                System.out.println("fffffffffffffffffffffffff      time   "+videoView.getCurrentPosition());
                currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                durationView.setText(formatTime(videoView.getDuration()));
                seekBar.setProgress(currentTime);
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Marks playback complete, cancels the tick and sets both labels to the full duration so the
     * current-time label shows the end. It then shows the play icon with the same fade as a pause.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        CompletionListener() {

        }

        public void onCompletion(MediaPlayer mediaPlayer) {
            isCompleted = true;
            handler.removeCallbacks(progressTask);
            if (mediaPlayer != null) {
                currentTimeView.setText(formatTime(mediaPlayer.getDuration()));
                durationView.setText(formatTime(mediaPlayer.getDuration()));
            }
            if (handler != null && progressTask != null) {
                handler.removeCallbacks(progressTask);
            }
            playPauseButton.setImageResource(R.drawable.ic_play_button);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);

            fadeInAnimation.setDuration(500);
            fadeInAnimation.setFillAfter(true);
            playPauseButton.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new CompletionAnimListener());
        }

        /**
         * Makes the button visible when the end-of-playback fade starts.
         */
        class CompletionAnimListener implements Animation.AnimationListener {
            public void onAnimationEnd(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

                playPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once the player is prepared and the duration is known. Here the seek bar range, the
     * time labels and the on-screen size are set.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        PreparedListener() {

        }

        public void onPrepared(MediaPlayer mp) {
            try {
                // Starts from the 100 ms mark rather than 0.
                mp.seekTo(100);
                // The maximum equals the duration in ms, which keeps progress values in the same
                // unit as seekTo and getCurrentPosition.
                seekBar.setMax(mp.getDuration());
                computeSeekTime(mp.getDuration(), mp.getDuration());
                currentTimeView.setText(formatTime(mp.getCurrentPosition()));
                durationView.setText(formatTime(mp.getDuration()));



                // Fits the video inside the screen. Example: 1920x1080 gives 1.78, and a 1080x2160
                // screen gives 0.5. The video is wider, so the width is 1080 and the height is
                // 1080 / 1.78, about 607.
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int defaultMetricsHeight = metrics.heightPixels;
                int defaultMetricsWidth = metrics.widthPixels;
                float screenRatio = (float) defaultMetricsWidth / (float) defaultMetricsHeight;

                final ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
                final ViewGroup.LayoutParams rootLayLayoutParams = rootLayout.getLayoutParams();

                // Fit the video inside the screen while keeping its aspect ratio
                if (videoProportion > screenRatio) {
                    videoViewLayoutParams.width = defaultMetricsWidth;
                    videoViewLayoutParams.height = (int) ((float) defaultMetricsWidth / videoProportion);
                } else {
                    videoViewLayoutParams.width = (int) (videoProportion * (float) defaultMetricsHeight);
                    videoViewLayoutParams.height = defaultMetricsHeight;
                }

                videoView.setLayoutParams(videoViewLayoutParams);


                // The root layout gets fresh FrameLayout.LayoutParams of the same size, replacing
                // its previous params.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoViewLayoutParams.width, videoViewLayoutParams.height);
                rootLayout.setLayoutParams(params);

            } catch (IllegalStateException exp) {
                exp.printStackTrace();
            }


        }
    }
}

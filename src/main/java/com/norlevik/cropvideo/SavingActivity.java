/*
 * Runs one ffmpeg job that trims and crops the video named in the intent extras, showing its
 * progress as a percentage on a ProgressView. onCreate reads the extras, checks storage, picks a
 * fresh output file, builds the argument array and starts the job through runCommand. Progress
 * messages are parsed for ffmpeg's time field. Success registers the output with the media scanner
 * and opens PlayVideo on it. Failure deletes the partial file and closes the screen. The back key
 * is blocked while the job runs.
 */
package com.norlevik.cropvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norlevik.cropvideo.ffmpeg.FfmpegCallback;
import com.norlevik.cropvideo.ffmpeg.FfmpegRunner;
import com.norlevik.cropvideo.ffmpeg.StorageErrorListener;
import com.norlevik.cropvideo.ffmpeg.exceptions.FfmpegException;
import com.norlevik.cropvideo.ffmpeg.exceptions.StorageException;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

public class SavingActivity extends AppCompatActivity {

    private TextView messageView;
    private FfmpegRunner ffmpeg;
    LinearLayout progressLayout;
    /**
     * Arrives in milliseconds in the "gap" extra and is turned into whole seconds in onCreate
     * before any progress message is parsed.
     */
    int durationSeconds;
    private String logTag = "MOTION";
    private ProgressView loadingView;
    private String outputPath;
    private int cropTop, cropBottom, cropLeft, cropRight;
    /**
     * Set by showErrorDialog. onCreate checks it to skip starting the job.
     */
    private boolean storageError;

    /**
     * requestCode is passed through to onSuccess, which only acts on 222, the value onCreate uses.
     */
    private void runCommand(final String[] command, final int requestCode) {
        try {
            ffmpeg.execute(command, new FfmpegCallback() {
                @Override
                public void onProgress(String message) {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    Log.d(logTag, "=======PROGRESS======== " + message);
                    // Reads the current position from ffmpeg's "time=hh:mm:ss.xx" output
                    Pattern regex = Pattern.compile("(?<=time=)[\\d:.]+");

                    String matched = null;
                    Scanner scanner = new Scanner(message);
                    matched = scanner.findWithinHorizon(regex, 0);

                    if(matched != null) {
                        String[] matchArray = matched.split(":");
                        if(durationSeconds != 0) {
                            // Example: "time=00:01:30.50" with durationSeconds 180 gives (0 + 60 +
                            // 30.5) / 180 * 100 = 50.27, truncated to 50. The zero check avoids
                            // dividing by a missing duration.
                            int progressCount = (int) (((Integer.parseInt(matchArray[0]) * 3600) + (Integer.parseInt(matchArray[1]) * 60) + Float.parseFloat(matchArray[2])) / durationSeconds * 100);
                            loadingView.setProgress(progressCount);


                            Log.d(logTag, "=======PROGRESS======== " + progressCount);

                        }
                    }

                }

                @Override
                public void onSuccess(String message) {
                    System.out.println("............................................success.................................................");

                    // Scanning makes the new file visible to media apps. PlayVideo then gets the
                    // output path and this screen finishes so back does not return to it.
                    if (requestCode == 222){
                        MediaScannerConnection.scanFile(SavingActivity.this, new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        Toast.makeText(getApplicationContext(),"VIdeo Created",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(),PlayVideo.class);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("delete", false);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Removes any partial output before finishing, so a failed run leaves no file
                    // behind.
                    File file = new File(outputPath);
                    if (file.exists()){
                        file.delete();
                    }
                    Log.d("sssss","Create video failure: " + message);
                    Toast.makeText(SavingActivity.this,"Fail ",Toast.LENGTH_SHORT).show();
                    System.out.println("rammmmmmmmmm "+message);
                    finish();
                }

                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    System.out.println("voice_duration.........444  " + durationSeconds);
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg " + command);
                }
            });
        } catch (FfmpegException ex) {
            Toast.makeText(SavingActivity.this,"Fail ",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private String sourcePath, minTime, maxTime;

    /**
     * True only when an active network reports itself connected.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * Applies the same ad gate as PlayVideo through SplashActivity's shared statics. The listener
     * set here replaces any earlier one on the shared ad.
     */
    private void showInterstitialAd(){

        if(SplashActivity.interstitialAd !=null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0) ){
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new SavingAdCallback(SavingActivity.this));
        }


    }
    class SavingAdCallback extends AdListener {

        private final SavingActivity activity;

        SavingAdCallback(SavingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        /**
         * Counts the shown ad and restarts the shared timer. Until the timer finishes, neither
         * activity shows another ad.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();

            SplashActivity.adShownCount++;


            SplashActivity.adTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");


        }
    }
    /**
     * Does not call super, so back never leaves while the job runs. The activity only ends through
     * finish in the job callbacks or the error dialog.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(SavingActivity.this,"It is Loading Please wait",Toast.LENGTH_SHORT).show();
    }

    /**
     * Everything runs once in onCreate, so the job starts when the screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);

         ffmpeg = FfmpegRunner.getInstance(this);

        final AdView adView = findViewById(R.id.adView);

        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }

        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        adView.loadAd(adRequest1);



        progressLayout = findViewById(R.id.progress_view);

        loadingView = findViewById(R.id.freshDownloadView1);
        messageView = findViewById(R.id.tvMsg);

        sourcePath = getIntent().getStringExtra("videopath");

        minTime = getIntent().getStringExtra("min");
        maxTime = getIntent().getStringExtra("max");
        durationSeconds = getIntent().getIntExtra("gap", 0);


        cropRight = getIntent().getIntExtra("cropRect.right", 0);
        cropLeft = getIntent().getIntExtra("cropRect.left", 0);
        cropTop = getIntent().getIntExtra("cropRect.top", 0);
        cropBottom = getIntent().getIntExtra("cropRect.bottom", 0);

        System.out.println("swcswviun............"+cropRight +" "+ cropBottom +" "+ cropLeft +" "+ cropTop);

        System.out.println("ffff............"+durationSeconds);

        // Integer division: a gap of 12500 ms becomes 12 s.
        durationSeconds = durationSeconds / 1000;

        verifyEnvironment();
        if (storageError) {
            return;
        }

        // Writes to external storage when it is mounted, otherwise to the app's private files
        // directory.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        File file = isSDPresent ? Environment.getExternalStorageDirectory() : getFilesDir();
        File myDir = new File(file.getAbsolutePath() + "/CroppingVideos/");
        // mkdirs' result is ignored; if the folder already exists the path is still used.
        myDir.mkdirs();

        long ts = System.currentTimeMillis();

        // A millisecond timestamp keeps names distinct between runs; a leftover file with the same
        // name is deleted below.
        String name = "Cropped_video"+ts+".mp4";

        File mOutputFile = new File(myDir, name);

        if (mOutputFile.exists()){
            boolean isDeleted = mOutputFile.delete();
           System.out.println(" "+ isDeleted);
        }
        outputPath = mOutputFile.toString();
        // minTime becomes the seek start and maxTime the -t length.
        String[] complexCommand = buildCropCommand(minTime, maxTime, outputPath);

        runCommand(complexCommand, 222);
        System.out.println("ffffff........"+minTime + " "+maxTime +" "+durationSeconds);

    }

    /**
     * A storage problem, whether reported by the listener or thrown, shows a non-cancelable dialog
     * whose OK ends the activity, and onCreate then starts no job.
     */
    private void verifyEnvironment() {
        try {
            ffmpeg.checkStorage(new StorageErrorListener() {
                @Override
                public void onStorageError() {
                    showErrorDialog();
                }
            });
        } catch (StorageException ex) {
            showErrorDialog();
        }
    }

    /**
     * Marks the storage error first so onCreate can see it after verifyEnvironment returns. The
     * dialog cannot be dismissed without pressing OK.
     */
    private void showErrorDialog() {
        storageError = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.ns))
                .setMessage(getString(R.string.nsm))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public String[] buildCropCommand(String startTime, String duration, String outputPath) {
        System.out.println("swcswviun............"+cropRight +" "+ cropLeft +" "+ cropTop +" "+ cropBottom);
        // ffmpeg's crop filter reads its four numbers as width:height:x:y, so cropRight becomes
        // the output width, cropBottom the height, cropLeft the x offset and cropTop the y offset.
        String cropSTR = String.format("crop=%d:%d:%d:%d", cropRight, cropBottom, cropLeft, cropTop);
        // "-ss" before "-i" seeks the input. "-t" reads duration as a length from that point, not
        // as an end position. "-y" overwrites an existing file, "+faststart" moves the index to
        // the file start, and "ultrafast" trades file size for speed.
        return new String[]{"-y","-ss", startTime, "-i", sourcePath, "-t", duration, "-vf", cropSTR, "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", outputPath};
    }
}

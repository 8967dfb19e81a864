/*
 * Shows a full-screen splash for 3 seconds, then opens MainActivity and finishes. It also
 * initializes Mobile Ads, loads the first interstitial and creates the 40-second timer. The static
 * fields are shared ad state that PlayVideo and SavingActivity read to decide on showing an ad,
 * and update after one closes.
 */
package com.norlevik.cropvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static CountDownTimer adTimer;
    /**
     * Stays false from construction and while the timer runs; it becomes true only when a
     * countdown ends.
     */
    public static boolean timerFinished;
    /**
     * Stays 0 until the first ad is closed, which lets the first ad skip the timer check.
     */
    public static int adShownCount;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        MobileAds.initialize(SplashActivity.this, getString(R.string.admob_app_id));

        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // After the timer runs out a new interstitial is loaded and may be shown again
        adTimer = new CountDownTimer(40000,50) {
            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("qqqqqqqqqqqqq    goingon..");
                timerFinished = false;
            }

            @Override
            public void onFinish() {
                System.out.println("qqqqqqqqqqqqq    11111111");
                timerFinished = true;

                adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        };

        // After 3 seconds MainActivity starts. The splash finishes so back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early cancels the pending start of MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

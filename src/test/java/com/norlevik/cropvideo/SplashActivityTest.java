/*
 * Checks the launcher start and the static ad fields of SplashActivity (interstitialAd,
 * adShownCount and timerFinished), which persist across activities; setUp calls
 * TestSupport.resetAds before each test. The main looper is paused, and idle advances its clock so
 * that delayed tasks run.
 */
package com.norlevik.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The app's start from the manifest's launcher, and the ads that SplashActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetAds();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the player, idles, and returns its banner's visibility. */
    private int openPlayer() {
        // The file doesn't have to exist, because only the banner's visibility is read.
        Intent intent = new Intent(context, PlayVideo.class).putExtra("path", context.getFilesDir() + "/a.mp4");
        PlayVideo player = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        // Runs the tasks already posted before the banner's visibility is read.
        ShadowLooper.idleMainLooper();
        return player.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void launcherShowsTheSplashThenTheMainScreen() throws Exception {
        // Resolves the launcher from the manifest, so the test follows the real entry point
        // instead of naming SplashActivity itself.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(SplashActivity.class, launcher);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(SplashActivity.interstitialAd);

        // The main screen must not have started by 2900 ms but must have started by 3000 ms of
        // looper time.
        idle(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(mainScreen.findViewById(R.id.btnSelect).isShown());
        System.out.println("Started " + launcher.getSimpleName() + ", then " + mainScreen.getClass().getSimpleName());
    }

    @Test
    public void onlineTheBannerShowsAndAdTimerPacesTheInterstitial() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.VISIBLE, openPlayer());
        // The first player after the splash shows the interstitial once; opening another one right
        // away adds none.
        assertEquals(1, SplashActivity.adShownCount);

        openPlayer();
        assertEquals(1, SplashActivity.adShownCount);

        // After 40 s of looper time the ad timer has finished, so the third player shows the
        // interstitial again.
        idle(40000);
        assertTrue(SplashActivity.timerFinished);
        openPlayer();
        assertEquals(2, SplashActivity.adShownCount);
    }

    @Test
    public void offlineTheBannerIsGoneAndNoInterstitialIsTried() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screens treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.GONE, openPlayer());
        assertEquals(0, SplashActivity.adShownCount);
    }
}

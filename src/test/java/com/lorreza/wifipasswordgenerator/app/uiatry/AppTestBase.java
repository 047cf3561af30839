/*
 * Base for Robolectric tests that run the app in-process. Helpers build fake scan results, grant
 * location, start activities from real intents through ActivityController, and drive the main
 * looper. idleUntil alternates looper runs with short sleeps, so results from background work,
 * such as network replies and AdManager's executor, can post back and run before assertions.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.ads.AdManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared host set-up: activities are built from the intents Android would deliver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The Robolectric application for the running test, used both for system services and for its
     * shadow.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected static ScanResult scanResult(String ssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last MAC byte comes from the level, so different levels give different BSSIDs. For
        // -50: 50 % 90 = 50, plus 10 gives 60, hence 00:11:22:33:44:60. The suffix always has two
        // digits, from 10 to 99.
        result.BSSID = "00:11:22:33:44:" + (10 + Math.abs(level) % 90);
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    protected void grantLocation() {
        // Only coarse location is granted; permission checks for it then succeed in the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The launcher intent, as the home screen sends it.
     */
    protected ActivityController<Activity> launchApp() throws Exception {
        // Resolves whichever activity the manifest marks as launcher, so tests follow any change
        // to the entry screen.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Creates, starts and resumes the activity the intent names, then runs what it posted.
     */
    protected ActivityController<Activity> launch(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so the intent must be explicit;
        // an implicit intent has no component and throws NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible in
        // order.
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        // Runs the tasks the activity posted during set-up, such as the adapter's first scan,
        // before the test looks at the screen.
        idle();
        return controller;
    }

    protected Intent nextStartedActivity() {
        // Each call removes the oldest recorded start, so tests also call this to discard starts
        // they do not check.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for StartActivity's house-ad fetch and the icon prefetch that follows it.
     */
    protected static void waitForHouseAd() throws Exception {
        final ThreadPoolExecutor executor = AdManager.getExecutor();
        // The wait is over once ads are loaded and every submitted task has finished. Both counts
        // are approximate, so the condition is checked again on each pass.
        idleUntil(() -> !AdManager.getAdObjects().isEmpty() && executor.getTaskCount() == executor.getCompletedTaskCount());
    }

    /**
     * Runs the main looper until the condition holds; network answers reach their listeners there.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The wait is capped at 15000 ms, and the assert fails the test rather than letting it
        // hang.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            // The sleep gives background threads time to post their results to the main looper.
            Thread.sleep(20);
        }
    }
}

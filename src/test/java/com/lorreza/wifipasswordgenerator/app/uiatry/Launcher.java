/*
 * Prints the app's screens as a user would meet them. After starting the local ad server, it
 * launches the start activity and walks its visible view tree, then presses back and prints the
 * house-ad activity if one starts. A missing ad fetch is reported and the run goes on.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import adserver.AdServer;

/**
 * The README's start command: Robolectric plays Android's part. It starts the ad-server stand-in,
 * opens the manifest's launcher activity from the launcher intent, and prints its screen; then it
 * presses back, as a user leaving the app, and prints the house ad that opens.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        AdServer.start();
        Activity start = launchApp().get();
        print(start);
        // waitForHouseAd reports a missing fetch with an AssertionError; catching it keeps the run
        // going to the back press.
        try {
            waitForHouseAd();
        } catch (AssertionError noAd) {
            System.out.println("No house ad was fetched.");
        }
        start.onBackPressed();
        Intent next = nextStartedActivity();
        // Null when the back press started no activity.
        if (next != null) {
            print(launch(next).get());
        }
        System.out.println("Start screen finishing: " + start.isFinishing());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with IDs from the app's own resources are printed. Android puts package byte
        // 0x7f in the top eight bits of app resource IDs, so framework views are left out, while
        // their app children are still visited.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(activity.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}

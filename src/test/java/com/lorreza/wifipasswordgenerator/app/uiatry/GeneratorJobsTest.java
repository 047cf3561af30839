/*
 * Exercises user-facing jobs end to end under Robolectric. Each test sets the shadowed service
 * state it needs, launches the app or the generator through AppTestBase, and acts on real views or
 * dialogs. It then checks what reached the system: started intents, the clipboard, enabled
 * networks and the looper's schedule. Dialogs are counted against a baseline taken during the
 * test, because shown dialogs accumulate across launches within it.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of the start screen, the generator and the wallpaper.
 */
public class GeneratorJobsTest extends AppTestBase {

    /**
     * The shadowed wifi service; each test sets its state before launching.
     */
    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private ActivityController<Activity> openGenerator() throws Exception {
        // Location is granted before the launch, so MainActivity has the permission from its first
        // lifecycle call.
        grantLocation();
        return launch(new Intent(app, MainActivity.class));
    }

    @Test
    public void openingTheAppTurnsWifiOnAndAsksForLocation() throws Exception {
        // Wifi starts off, so the assert below shows that the start screen turned it on.
        wifiManager().setWifiEnabled(false);
        Activity start = launchApp().get();

        assertTrue(start instanceof StartActivity);
        assertTrue(wifiManager().isWifiEnabled());
        // getLastRequestedPermission holds the permission array of the latest request, which must
        // include coarse location.
        assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void startButtonOpensTheGenerator() throws Exception {
        Activity start = launchApp().get();
        start.findViewById(R.id.btnStart).performClick();

        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Besides opening MainActivity, the start button must set the open_translate enter
        // animation.
        assertEquals(R.anim.open_translate, shadowOf(start).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void ratePromptShowsOnTheSecondResumeAndNeverAfterAVote() throws Exception {
        grantLocation();
        // Back clears the resume count that earlier launches left.
        launchApp().get().onBackPressed();
        // This is the baseline; later asserts compare against it rather than a fixed count.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<Activity> start = launchApp();
        // The first resume of a fresh launch shows no prompt.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Pause then resume makes the second resume, and idle lets the posted dialog appear.
        start.pause().resume();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.vote_message), ((TextView) vote.findViewById(android.R.id.message)).getText().toString());
        // Discards earlier starts, so the next read returns the intent fired by the rate button.
        nextStartedActivity();
        // The rate button stores the vote and then starts the market intent.
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());

        // After the vote, a new launch resumed two more times must show no further dialog.
        start.get().onBackPressed();
        ActivityController<Activity> again = launchApp();
        again.pause().resume().pause().resume();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateRulesWaitAThirdResumeAfterThePermissionDialog() throws Exception {
        launchApp().get().onBackPressed();
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<Activity> start = launchApp();
        // Location is granted only after this launch, so the launch itself asked for it. The first
        // resume after that shows no prompt, and the second one does.
        grantLocation();
        start.pause().resume();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        start.pause().resume();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backWithoutAHouseAdEndsInTheExitAd() throws Exception {
        // Offline, so no house ad is fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity start = launchApp().get();
        start.onBackPressed();
        // Back started the exit ad screen; with no house ad loaded, it is already finishing once
        // launched.
        Activity interstitial = launch(nextStartedActivity()).get();

        assertTrue(interstitial.isFinishing());
        // Back also finishes the start screen itself.
        assertTrue(start.isFinishing());
    }

    @Test
    public void choosingAModeMakesAKeyOfItsLength() throws Exception {
        Activity main = openGenerator().get();
        Spinner spinner = (Spinner) main.findViewById(R.id.spinnerWifis);
        TextView password = (TextView) main.findViewById(R.id.textViewPassword);
        // The default mode gives a key of five digits and upper-case letters.
        assertTrue(password.getText().toString().matches("[0-9A-Z]{5}"));

        // Spinner item 7 is the mode that gives a 63-character key.
        spinner.setSelection(7);
        idle();
        assertEquals(63, password.getText().length());
        // This passes only when the key has at least one lower-case letter.
        assertFalse(password.getText().toString().equals(password.getText().toString().toUpperCase()));
    }

    @Test
    public void copyPutsTheShownKeyOnTheClipboard() throws Exception {
        Activity main = openGenerator().get();
        main.findViewById(R.id.imageViewCopy).performClick();

        // The key is read after the click, so the copied text is compared with what was on screen
        // at that moment.
        String shown = ((TextView) main.findViewById(R.id.textViewPassword)).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyNetworksAreListedAndRescannedUntilStopped() throws Exception {
        // A single network: 2437 MHz is 2.4 GHz channel 6, since (2437 − 2407) / 5 = 6, and level
        // -50 gives the BSSID suffix 60 through scanResult.
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("Home", "[WPA2-PSK-CCMP][ESS]", 2437, -50)));
        Activity main = openGenerator().get();
        ListView list = (ListView) main.findViewById(R.id.listViewWifis);
        ListAdapter adapter = list.getAdapter();

        // The first scan already ran during launch, so the list is filled without waiting.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Home", ((TextView) row.findViewById(R.id.textViewSsid)).getText().toString());
        // Only the WPA2 part of the capabilities string appears in the row.
        assertEquals("WPA2", ((TextView) row.findViewById(R.id.textViewSecurity)).getText().toString());
        assertEquals("6", ((TextView) row.findViewById(R.id.textViewChannel)).getText().toString());
        assertEquals("2437 MHz", ((TextView) row.findViewById(R.id.textViewFrequency)).getText().toString());
        assertEquals("-50 dBm", ((TextView) row.findViewById(R.id.textViewLevel)).getText().toString());
        assertEquals("00:11:22:33:44:60", ((TextView) row.findViewById(R.id.textViewMac)).getText().toString());

        shadowOf(wifiManager()).setScanResults(new ArrayList<ScanResult>());
        // Five seconds is one SCAN_INTERVAL_MS, so the next rescan picks up the empty result.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, adapter.getCount());

        // Leaving the generator stops the timer.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("Cafe", "[ESS]", 2412, -70)));
        // Two intervals pass with a new network available, yet the count stays 0, which shows the
        // pending rescan was removed.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void tappingAnOpenNetworkJoinsItAndOpensWifiSettings() throws Exception {
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("Cafe", "[ESS]", 2412, -70), scanResult("Bar", "[ESS]", 2437, -60)));
        Activity main = openGenerator().get();
        ListView list = (ListView) main.findViewById(R.id.listViewWifis);

        // Cafe is tapped with no network saved yet, then Bar with Cafe saved.
        String[] ssids = {"Cafe", "Bar"};
        for (int row = 0; row < ssids.length; row++) {
            // Clicking with a row view from the adapter fires the list's item listener for that
            // position.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            int joinedId = -1;
            for (WifiConfiguration config : wifiManager().getConfiguredNetworks()) {
                // Configured SSIDs are stored in double quotes, so the plain name is wrapped
                // before comparing.
                if (("\"" + ssids[row] + "\"").equals(config.SSID)) joinedId = config.networkId;
            }
            // The tapped network must be the one last enabled, matched by its configuration id.
            assertEquals(Integer.valueOf(joinedId), shadowOf(wifiManager()).getLastEnabledNetwork().first);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStartedActivity().getAction());
        }
    }

    @Test
    public void locationPromptOpensLocationSettingsWhenGpsIsOff() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, opening the generator shows the location dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openGenerator();

        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(gps);
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());
    }

    @Test
    public void wallpaperRedrawsEvery500msWhileVisible() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();
        ShadowLooper looper = shadowOf(app.getMainLooper());

        // now is read before the engine becomes visible, so the first redraw is expected exactly
        // 500 ms later.
        long now = SystemClock.uptimeMillis();
        engine.onVisibilityChanged(true);
        assertEquals(now + 500, looper.getNextScheduledTaskTime().toMillis());
        looper.idleFor(Duration.ofMillis(500));
        // Running one frame schedules the next one 500 ms on, so the redraw keeps reposting
        // itself.
        assertEquals(now + 1000, looper.getNextScheduledTaskTime().toMillis());

        engine.onVisibilityChanged(false);
        // Duration.ZERO means nothing is scheduled, so hiding the wallpaper removed the pending
        // redraw.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        engine.onVisibilityChanged(true);
        // Destroying the engine while it is visible must clear the redraw as well.
        engine.onDestroy();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void objectWrapperBinder() throws Exception {
        // An anonymous subclass is needed because Stub is abstract.
        IObjectWrapper.Stub local = new IObjectWrapper.Stub() {
        };
        // A plain Binder has no local interface under the descriptor, so asInterface must wrap it
        // in Proxy.
        IBinder foreign = new Binder();

        assertNull(IObjectWrapper.Stub.asInterface(null));
        assertSame(local, IObjectWrapper.Stub.asInterface(local));
        assertSame(foreign, IObjectWrapper.Stub.asInterface(foreign).asBinder());

        Parcel reply = Parcel.obtain();
        assertTrue(local.onTransact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        // The read position is reset to the start so the string that onTransact wrote can be read
        // back.
        reply.setDataPosition(0);
        assertEquals("com.google.android.gms.dynamic.IObjectWrapper", reply.readString());
    }
}

/*
 * Drives the app's house-ad flow end to end under Robolectric against the local AdServer, which
 * answers ad fetches from its data files and records each register_* request in a shared event
 * list. Each test starts from a cleared event list. It then launches the app, presses buttons or
 * fires alarms, and checks what reached AdManager, Storage, the started intents and the recorded
 * events. Events arrive over HTTPS on other threads, so checks on them go through waitForEvents
 * rather than reading the list at once. The server is stopped once the class ends.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import app.ads.AdManager;
import app.ads.model.AdObject;
import broadcast.AlarmScheduler;
import parser.AdJsonParser;
import storage.Storage;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The house-ad jobs against the ad-server stand-in (stubs/adserver).
 */
public class HouseAdJobsTest extends AppTestBase {

    /**
     * This is the same synchronized list AdServer appends to, held by reference, so reading or
     * clearing it here acts on the server's own log.
     */
    private final List<String> events = AdServer.events();

    @Before
    public void startAdServer() throws Exception {
        // start returns at once when the server already runs, so one server serves every test of
        // the class until stopAdServer.
        AdServer.start();
        // Cleared after start so that events left by an earlier test cannot shift the indexes,
        // such as events.get(0), that the assertions use.
        events.clear();
    }

    /**
     * Other classes' launches then find no server, so no late ad reaches them.
     */
    @AfterClass
    public static void stopAdServer() {
        AdServer.stop();
    }

    private Activity launchAndFetch() throws Exception {
        Activity start = launchApp().get();
        waitForHouseAd();
        return start;
    }

    /**
     * Registers the package with Robolectric's package manager so the app sees it as installed.
     * The launch test needs this to have the torch skipped, and the alarm test needs it to have
     * notes reported.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reaching count events does not prove no more are coming. It sleeps 200 ms and idles again so
     * a late extra event can land, and the final check then fails on any surplus, printing the
     * list.
     */
    private void waitForEvents(final int count) throws Exception {
        idleUntil(() -> events.size() >= count);
        Thread.sleep(200);
        idle();
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void launchFetchesTheNextEligibleAd() throws Exception {
        install("com.example.torch");
        launchAndFetch();
        Storage storage = new Storage(app);

        // The app itself, the installed torch and the unpublished converter are skipped.
        assertEquals(1, AdManager.getAdObjects().size());
        AdObject ad = AdManager.getAdObjects().get(0);
        assertEquals("com.example.notes", ad.getPackageName());
        assertEquals(4, storage.getPackageLastSeenByUser());
        assertNotNull(storage.getBitmap("notes.png"));
        // No SIM country: the locale's.
        assertEquals(java.util.Locale.getDefault().getCountry().toUpperCase(), ad.getCountry());

        // A second launch must serve a different ad, qrreader, and leave the stored position at 0
        // where the first launch left 4.
        launchAndFetch();
        assertEquals("com.example.qrreader", AdManager.getAdObjects().get(0).getPackageName());
        assertEquals(0, storage.getPackageLastSeenByUser());
    }

    @Test
    public void houseAdShowsAndInstallOpensTheStore() throws Exception {
        Activity start = launchAndFetch();
        start.onBackPressed();
        // Pressing back on the start screen starts the house-ad screen; that intent is taken from
        // the started activities and launched.
        Activity ad = launch(nextStartedActivity()).get();

        assertEquals("Pocket Torch", ((TextView) ad.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals("A bright torch with one tap.", ((TextView) ad.findViewById(R.id.tvDescription)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.ivIconHd)).getDrawable());
        // Showing the ad must send exactly one impression, for the same torch package the screen
        // shows.
        waitForEvents(1);
        assertTrue(events.get(0), events.get(0).startsWith("register_impression") && events.get(0).contains("package_name=com.example.torch"));

        ad.findViewById(R.id.btnInstall).performClick();
        assertEquals("market://details?id=com.example.torch", nextStartedActivity().getDataString());
        waitForEvents(2);
        assertTrue(events.get(1), events.get(1).startsWith("register_click"));
        // Besides the market intent and the click event, clicking install leaves an alarm
        // scheduled.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // Closing reports to StartActivity's callback, which finishes it.
        ad.findViewById(R.id.ivClose).performClick();
        assertTrue(ad.isFinishing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void stopCollectDataLeavesAdIdAndCountryOut() throws Exception {
        // The first SIM entry of two or more letters is the country.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("a,de,fr");
        Activity start = launchAndFetch();
        // While collection is allowed, the fetched ad carries an advertising ID and the SIM
        // country.
        assertFalse(AdManager.getAdObjects().get(0).getAdvertisingId().isEmpty());
        assertEquals("DE", AdManager.getAdObjects().get(0).getCountry());

        start.onBackPressed();
        // The info button on the ad screen opens the privacy dialog. Its message ends with Enabled
        // while collection is on, and its positive button turns collection off, as the Storage
        // check confirms.
        launch(nextStartedActivity()).get().findViewById(R.id.info).performClick();
        idle();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) privacy.findViewById(android.R.id.message)).getText().toString().endsWith("Enabled"));
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new Storage(app).userAllowCollectData());

        launchAndFetch();
        // After opting out, both fields are empty strings, not null.
        assertEquals("", AdManager.getAdObjects().get(0).getAdvertisingId());
        assertEquals("", AdManager.getAdObjects().get(0).getCountry());
    }

    @Test
    public void installAlarmReportsOnlyAnInstalledApp() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This first alarm fires while notes is not installed. The later waitForEvents(1) proves
        // it sent nothing, since a second event would fail that exact count.
        AlarmScheduler.startAlarm(app, "2", "com.example.notes", "id", "DE");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();

        install("com.example.notes");
        AlarmScheduler.startAlarm(app, "2", "com.example.notes", "id", "DE");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitForEvents(1);
        assertTrue(events.get(0), events.get(0).startsWith("register_install") && events.get(0).contains("package_name=com.example.notes"));
    }

    @Test
    public void parserKeepsWhatItReadBeforeBadJson() {
        // The first object is complete, with published false; the second has only app_name. The
        // parser returns the one ad read before the failure, and a non-JSON body gives an empty
        // list rather than an exception.
        List<AdObject> ads = AdJsonParser.jsonStringToArrayAdsList("[{\"app_name\":\"A\",\"id_developer\":\"2\",\"package_name\":\"a\","
                + "\"icon_name\":\"a.png\",\"description\":\"d\",\"published\":false},{\"app_name\":\"B\"}]");
        assertEquals(1, ads.size());
        assertFalse(ads.get(0).isPublished());
        assertTrue(AdJsonParser.jsonStringToArrayAdsList("<html>").isEmpty());
    }
}

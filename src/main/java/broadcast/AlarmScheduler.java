/*
 * Hands an ad's fields to InstallCheckReceiver through a delayed broadcast from AlarmManager. The
 * install check therefore runs later, independently of whichever screen is open.
 */
package broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the install check that follows a click on an ad.
 */
public class AlarmScheduler {

    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    private static final long CHECK_DELAY_MS = 10 * 60 * 1000;

    /**
     * Fires InstallCheckReceiver ten minutes from now. One alarm per package; a new click on the
     * same package replaces the pending one.
     */
    public static void startAlarm(Context context, String idDeveloper, String packageName, String advertisingId, String country) {
        Intent intent = new Intent(context, InstallCheckReceiver.class);
        intent.putExtra(InstallCheckReceiver.EXTRA_ID_DEVELOPER, idDeveloper);
        intent.putExtra(InstallCheckReceiver.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(InstallCheckReceiver.EXTRA_ADVERTISING_ID, advertisingId);
        intent.putExtra(InstallCheckReceiver.EXTRA_COUNTRY, country);

        // The request code comes from packageName, so it must not be null. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent for that code keeps its identity and
        // takes these new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm uses wall-clock time and does not wake the device. One that falls due while
        // the device sleeps is delivered at the next wake.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + CHECK_DELAY_MS, pendingIntent);
    }
}

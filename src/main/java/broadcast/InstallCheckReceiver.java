/*
 * Runs when the alarm set by AlarmScheduler fires. It reads back the four extras stored there and,
 * only if the package is now installed, sends register_install through EventTracker. Otherwise
 * nothing is sent and nothing is rescheduled.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tracking.EventTracker;

/**
 * Woken by AlarmScheduler. Registers an install when the advertised app is now present.
 */
public class InstallCheckReceiver extends BroadcastReceiver {

    /**
     * These keys are shared with AlarmScheduler; changing one side alone leaves the matching extra
     * null here.
     */
    public static final String EXTRA_ID_DEVELOPER = "id_developer";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_ADVERTISING_ID = "advertising_id";
    public static final String EXTRA_COUNTRY = "country";

    @Override
    public void onReceive(Context context, Intent intent) {
        String idDeveloper = intent.getStringExtra(EXTRA_ID_DEVELOPER);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String advertisingId = intent.getStringExtra(EXTRA_ADVERTISING_ID);
        String country = intent.getStringExtra(EXTRA_COUNTRY);

        if (PackageUtils.appIsInstalled(context, packageName)) {
            new EventTracker(context).registerInstall(idDeveloper, packageName, advertisingId, country);
        }
    }
}

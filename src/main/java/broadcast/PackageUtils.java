/*
 * Answers whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package broadcast;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * @return true when a package of that name is installed on the device
     */
    public static boolean appIsInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only. The result is discarded, because success alone is
            // the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

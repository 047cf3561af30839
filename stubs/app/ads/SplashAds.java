// Stand-in for a third-party ad network SDK's splash/exit ad manager; no such SDK is available
// here, so nothing is ever shown.
package ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Splash, interstitial and exit ads for one activity. This stand-in shows no ads.
 */
public class SplashAds {

    private Activity activity;

    public SplashAds(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void showSplash() {
    }

    public void showAd() {
    }

    public void onResume() {
    }

    public boolean isDirectToMarketReady() {
        return false;
    }

    public void directToMarket() {
    }

    /**
     * Finishes the activity, as the exit ad does once it is dismissed.
     */
    public void showExitAd() {
        activity.finish();
    }
}

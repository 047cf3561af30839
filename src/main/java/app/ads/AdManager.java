/*
 * Holds ad state in static fields shared by all callers: a lazily created list of ad objects, a
 * stored interstitial callback and a thread pool for background work.
 */
package app.ads;

import com.quavirex.Interstitials.InterstitialManager.InterstitialCallback;

import app.ads.model.AdObject;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdManager {

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
    /**
     * Five threads take tasks first; further tasks wait in the queue of 10, and only when it is
     * full are extra threads started, up to 128, which stop as soon as they are idle since
     * keep-alive is 0. With all 128 busy and the queue full, execute rejects the task.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 0, TimeUnit.SECONDS, workQueue );
    public static ArrayList<AdObject> adObjects = null;
    public static boolean noAdShown = false;
    public static InterstitialCallback callbackResponse = null;


    public static ArrayList<AdObject> getAdObjects() {
        // Built on first use; reset only empties the list, so later calls return the same list
        // object.
        if (adObjects == null) adObjects = new ArrayList<>();
        return adObjects;
    }

    public static void reset(){
        if(adObjects!=null) adObjects.clear();

    }
    public static InterstitialCallback getCallbackResponse() {
        return callbackResponse;
    }

    public static void setCallbackResponse(InterstitialCallback callbackResponse) {
        AdManager.callbackResponse = callbackResponse;
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

}

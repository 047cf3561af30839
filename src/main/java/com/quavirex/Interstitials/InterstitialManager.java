/*
 * Fetches one eligible ad and launches InterstitialActivity to show it. init stores the activity
 * and a Storage, resets AdManager and, when online, runs FetchAdsTask. That task reads the
 * advertising ID off the main thread only if collection is allowed, then posts a form request. The
 * reply is parsed and scanned from a saved position for one ad that is published, not installed
 * and not this app; that ad is appended to AdManager's list and its icon prefetched into Storage.
 * showInterstitial then either starts the activity or immediately passes AdManager.noAdShown to
 * the stored callback, so init must run, and the fetch finish, before an ad can appear.
 */
package com.quavirex.Interstitials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import app.ads.AdManager;
import app.network.VolleySingleton;
import wifi.NetworkUtils;
import broadcast.PackageUtils;
import parser.AdJsonParser;
import app.ads.model.AdObject;
import storage.Storage;

import com.squareup.picasso.Picasso;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialManager {

    /**
     * Set by init. It serves as the Intent and Picasso context, and as the gate for
     * showInterstitial and prefetchIcon.
     */
    private static Activity activity;

    public interface InterstitialCallback {
        void onClose(boolean noAdShown);
    }

    /**
     * Set only in init. FetchAdsTask and PrefetchImageTask read it, so neither may run before
     * init.
     */
    private static Storage cache;

    public static void init(Activity activity, String idDeveloper, boolean hideDeveloperId){

        cache= new Storage(activity);
        AdManager.reset();
        InterstitialManager.activity = activity;
        // Without a network no request is sent and nothing is added to the ad list.
        if(NetworkUtils.isNetworkAvailable(activity)) {
            new FetchAdsTask(activity, idDeveloper, hideDeveloperId).executeOnExecutor(AdManager.getExecutor());
        }
    }

    private static class FetchAdsTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private String developerId;
        private boolean hideDeveloperId;

        private FetchAdsTask(Context context, String developerId, boolean hideDeveloperId) {
            this.context = context;
            this.developerId = developerId;
            this.hideDeveloperId = hideDeveloperId;
        }

        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = "";
            try {
                if(cache.userAllowCollectData()) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                }
            } catch (Exception e) {
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {

            Map<String, String> params = new HashMap<>();
            // Hiding the developer ID still sends the id_developer key, with an empty value.
            if(hideDeveloperId){
                params.put("id_developer", "");
            }else{
                params.put("id_developer", developerId);
            }

            params.put("tag", "get_interstitial");

            // Creating the request enqueues it. Volley delivers onResponse on the main thread,
            // where the shared ad list and Storage are updated.
            new ParamsRequest(context, com.android.volley.Request.Method.POST, "https://ads.example/advertising", params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if(context == null || response == null || response.isEmpty()){
                                return;
                            }
                            ArrayList<AdObject> advertisingList = AdJsonParser.jsonStringToArrayAdsList(response);
                            int packageLastSeen =  cache.getPackageLastSeenByUser();
                            boolean adAdded = false; //only add one ad at time
                            // Starts at the saved position and stops after the first eligible ad.
                            // For example, with 5 ads and a saved 3, if index 3 is installed and
                            // index 4 qualifies, index 4 is added, the position becomes 5 and 0 is
                            // saved, so the next fetch starts over.
                            while (packageLastSeen < advertisingList.size() && !adAdded) {

                                String packageAppName = advertisingList.get(packageLastSeen).getPackageName();
                                boolean packageAlreadyInstalled = PackageUtils.appIsInstalled(context, packageAppName);
                                boolean packageIsTheAppPackage = context.getPackageName().equals(packageAppName);
                                boolean isPublished = advertisingList.get(packageLastSeen).isPublished();
                                if (!packageAlreadyInstalled && !packageIsTheAppPackage && isPublished) {
                                    // add app to show in the interstitial layout
                                    String idDeveloper = advertisingList.get(packageLastSeen).getIdDeveloper();
                                    String appName = advertisingList.get(packageLastSeen).getAppName();
                                    String iconName = advertisingList.get(packageLastSeen).getIconName();
                                    String description = advertisingList.get(packageLastSeen).getDescription();
                                    // The country is looked up only while collection is allowed.
                                    String country = cache.userAllowCollectData() ? getCountryCode(context) : "";
                                    AdManager.getAdObjects().add(new AdObject(appName, idDeveloper, packageAppName, iconName, description, advertisingId, country));
                                    prefetchIcon(advertisingList.get(packageLastSeen).getIconName());
                                    adAdded = true;
                                }
                                // Also advances past an ad that was just added, so the next fetch
                                // does not pick it again.
                                packageLastSeen++;
                            }
                            // A position at or past the end, including a saved value beyond a
                            // shorter new list, wraps to 0.
                            if(packageLastSeen < advertisingList.size()) {
                                cache.savePackageLastSeenByUser(packageLastSeen);
                            }else{
                                cache.savePackageLastSeenByUser(0);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.getMessage();
                        }
                    }
            );
        }
    }

    private static class ParamsRequest extends StringRequest {

        private Map<String, String> params;

        /**
         * The params are assigned before the request is enqueued, because Volley reads getParams
         * later on its own thread.
         */
        public ParamsRequest(Context context, int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            VolleySingleton.getInstance(context).addToRequestQueue(this);
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * The SIM country comes first, with the default locale as a fallback; the result is
     * upper-cased. For example, a SIM value of "us" gives "US", and an empty SIM with locale fr_FR
     * gives "FR".
     */
    private static String getCountryCode(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = normalizeCountry(tm.getSimCountryIso());
        if (countryCode.isEmpty()){
            countryCode = normalizeCountry(Locale.getDefault().getCountry().toUpperCase());
        }
        return countryCode.toUpperCase();
    }

    /**
     * Null becomes empty. For a comma-separated value, the first part of at least two characters
     * is returned: "a,us" gives "us". When no part qualifies, the input comes back unchanged, so
     * "a,b" stays "a,b".
     */
    private static String normalizeCountry(String country){
        if(country  == null || country.isEmpty()){
            country = "";
        }else if (country.contains(",")) {
            String[] split = country.split(",");
            boolean countryFound = false;
            int position = 0;

            while (position < split.length && !countryFound) {
                if (split[position].length() >= 2) {
                    countryFound = true;
                } else {
                    position++;
                }
            }

            if (countryFound) {
                country = split[position];
            }
        }
        return country;
    }

    /**
     * A null callback keeps the one stored earlier. The launch needs both the argument and the
     * activity from init; otherwise the callback runs at once with AdManager.noAdShown.
     */
    public static void showInterstitial(Activity activity, InterstitialCallback interstitialCallback){

        if (interstitialCallback != null) {
            AdManager.setCallbackResponse(interstitialCallback);
        }

        // The Intent is built with the activity stored by init, but it is started from the
        // activity passed in.
        if (activity != null && InterstitialManager.activity != null) {
            Intent intent = new Intent(InterstitialManager.activity, InterstitialActivity.class);
            activity.startActivity(intent);
        } else{
            if (AdManager.getCallbackResponse() != null) {
                AdManager.getCallbackResponse().onClose(AdManager.noAdShown);
            }
        }
    }


    /**
     * Skipped until init has stored an activity, which Picasso needs as its context.
     */
    private static void prefetchIcon(String iconUrlName){
        if(activity != null) {
            new PrefetchImageTask().executeOnExecutor(AdManager.getExecutor(), iconUrlName);
        }
    }

    private static class PrefetchImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Downloads only when Storage has no copy. On IOException nothing is stored, and
                // InterstitialActivity downloads the icon itself later.
                if(cache.getBitmap(params[0]) == null) {
                    String url = "https://ads.example/media/interstitial/" + params[0];
                    Bitmap image = Picasso.with(InterstitialManager.activity).load(url).resize(300, 300).get();
                    cache.putBitmap(params[0], image);
                }

            } catch (IOException e) {
            }
            return null;
        }
    }
}

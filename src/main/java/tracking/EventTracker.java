/*
 * Sends impression, click and install events as form POSTs through the queue from VolleySingleton.
 * The three public methods differ only in the tag. sendEvent builds the parameter map, wraps it in
 * a StringRequest whose getParams returns it, and enqueues the request. The call returns at once
 * and the outcome is never passed back.
 */
package tracking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports ad events to the ad server. Responses and errors are ignored.
 */
public class EventTracker {

    private static final String URL = "https://ads.example/advertising";

    private Context context;

    public EventTracker(Context context) {
        this.context = context;
    }

    public void registerImpression(String idDeveloper, String packageName, String advertisingId, String country) {
        sendEvent("register_impression", idDeveloper, packageName, advertisingId, country);
    }

    public void registerClick(String idDeveloper, String packageName, String advertisingId, String country) {
        sendEvent("register_click", idDeveloper, packageName, advertisingId, country);
    }

    public void registerInstall(String idDeveloper, String packageName, String advertisingId, String country) {
        sendEvent("register_install", idDeveloper, packageName, advertisingId, country);
    }

    /**
     * POSTs the event tag and ad fields as form parameters.
     */
    private void sendEvent(String tag, String idDeveloper, String packageName, String advertisingId, String country) {
        // This is final so the anonymous request subclass below can return the map from getParams.
        final Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("id_developer", idDeveloper);
        params.put("package_name", packageName);
        params.put("advertising_id", advertisingId);
        params.put("country", country);

        // Volley delivers both listeners on the main thread; neither one changes any state.
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.getMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // This only enqueues; the request is sent later from Volley's own threads.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}

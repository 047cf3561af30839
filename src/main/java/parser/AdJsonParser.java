/*
 * Reads a JSON array of ad objects into a list. Each item needs all five string keys and a boolean
 * published.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.model.AdObject;

import java.util.ArrayList;

/**
 * Turns the ad server response into AdObjects.
 */
public class AdJsonParser {

    /**
     * Advertising ID and country are left empty here. On malformed JSON the ads read so far are
     * returned.
     */
    public static ArrayList<AdObject> jsonStringToArrayAdsList(String json) {
        ArrayList<AdObject> ads = new ArrayList<>();
        try {
            // Text that is not a JSON array throws here, so the result is an empty list.
            JSONArray array = new JSONArray(json);
            // Parsing stops at the first item with a missing or mistyped key, because the getters
            // throw JSONException. For example, if the second of three items lacks description,
            // only the first is returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdObject ad = new AdObject(
                        item.getString("app_name"),
                        item.getString("id_developer"),
                        item.getString("package_name"),
                        item.getString("icon_name"),
                        item.getString("description"),
                        "",
                        "");
                ad.setPublished(item.getBoolean("published"));
                ads.add(ad);
            }
        } catch (JSONException e) {
        }
        return ads;
    }
}

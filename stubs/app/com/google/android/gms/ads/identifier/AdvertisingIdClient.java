// Stand-in for Google Play services' advertising-ID client; Play services are not available here.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Hands out one random ID per process in place of the device advertising ID.
 */
public class AdvertisingIdClient {

    /**
     * Ignores the context and never throws, unlike Play services, which throws when called on the
     * main thread or when unavailable.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {

        private static final String ID = UUID.randomUUID().toString();

        public String getId() {
            return ID;
        }
    }
}

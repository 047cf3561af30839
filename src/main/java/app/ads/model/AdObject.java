/*
 * Carries one ad from the parsed server list to display and event reporting. Every field except
 * published is fixed at construction. published starts false and is set afterwards, as
 * AdJsonParser does from the JSON.
 */
package app.ads.model;

/**
 * One advertised app, with the advertising ID and country that are sent along with its events.
 */
public class AdObject {
    private String appName;
    private String idDeveloper;
    private String packageName;
    private String iconName;
    private String description;
    /**
     * AdJsonParser fills this and country with empty strings. EventTracker sends whatever values
     * it is given as form parameters.
     */
    private String advertisingId;
    private String country;
    /**
     * This stays false when setPublished is never called.
     */
    private boolean published;

    public AdObject(String appName, String idDeveloper, String packageName, String iconName, String description, String advertisingId, String country) {
        this.appName = appName;
        this.idDeveloper = idDeveloper;
        this.packageName = packageName;
        this.iconName = iconName;
        this.description = description;
        this.advertisingId = advertisingId;
        this.country = country;
    }

    public String getAppName() {
        return appName;
    }

    public String getIdDeveloper() {
        return idDeveloper;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getCountry() {
        return country;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }
}

/*
 * Immutable holder for one scan row. The adapter copies each getter straight into a TextView, so
 * the values must already be display text, except that frequency and signal strength get their
 * units appended by the adapter.
 */
package app.wifi.model;

/**
 * One scanned network as shown in the list. All values are kept as display strings except the
 * icon resource.
 */
public class WifiEntry {
    private String name;
    private String mac;
    private String capability;
    private String frequency;
    private String signalStrength;
    private String channel;
    /**
     * A drawable resource id that the adapter passes to ImageView.setImageResource.
     */
    private int icon;

    public WifiEntry(String name, String mac, String capability, String frequency, String signalStrength, String channel, int icon) {
        this.name = name;
        this.mac = mac;
        this.capability = capability;
        this.frequency = frequency;
        this.signalStrength = signalStrength;
        this.channel = channel;
        this.icon = icon;
    }

    /**
     * @return the SSID of the network
     */
    public String getSid() {
        // The SSID is kept in name; there is no separate field for it.
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getCapability() {
        return capability;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getChannel() {
        return channel;
    }

    public int getIcon() {
        return icon;
    }
}

/*
 * Scans nearby Wi-Fi networks and turns each result into a WifiEntry with its security type,
 * frequency, signal level, channel and signal icon. getWifiListInfo turns Wi-Fi on and starts a
 * scan before reading results, and returns an empty list when location permission, the manager or
 * the scan request is lacking. connectOpenWifi first saves a configuration for the name when the
 * latest scan shows it open, then enables the saved configuration whose quoted SSID matches.
 * getLength and getType map key modes to lengths and lengths to a type of 0 or 1.
 */
package app.wifi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorreza.wifipasswordgenerator.app.uiatry.R;

import app.wifi.model.WifiEntry;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper {
    private WifiManager wifiManager;
    private Context context;

    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Asks the platform to turn Wi-Fi on only when it is off; the call's result is not checked.
     */
    public void enableWifi() {
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
    }

    public ArrayList<WifiEntry> getWifiListInfo() {
        ArrayList<WifiEntry> wifiEntries = new ArrayList<>();
        // Below Android 6.0 this permission is granted at install time, so the check is skipped;
        // from 6.0 on, without coarse location the list comes back empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (wifiManager != null) {
                enableWifi();
                // Results are read only when startScan accepts the request; they may still be
                // those of an earlier scan, since the call returns before the scan ends.
                if (wifiManager.startScan()) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (scanResults != null) {
                        for (ScanResult scanResult : scanResults) {
                            String name = scanResult.SSID;
                            String mac = scanResult.BSSID;
                            String capability = getSecurityType(scanResult.capabilities);
                            String frequency = String.valueOf(scanResult.frequency);
                            String signalStrength = String.valueOf(scanResult.level);
                            String channel = String.valueOf(getChannel(scanResult.frequency));
                            int icon = getSignalIcon(scanResult.level);
                            wifiEntries.add(new WifiEntry(name, mac, capability, frequency, signalStrength, channel, icon));
                        }
                    }
                }
            }
        }
        return wifiEntries;
    }

    private String getSecurityType(String capabilities) {
        // Checks run in order, so WEP wins over any WPA flag, and WPA2 is tested before WPA, which
        // would also match it; e.g. [WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS] gives WPA2. Anything
        // without the three is OPEN.
        return capabilities.contains("WEP") ? "WEP" : capabilities.contains("WPA2") ? "WPA2" : capabilities.contains("WPA") ? "WPA" : "OPEN";
    }

    /**
     * Maps a key mode index to its key length.
     *
     * @param mode key mode index
     * @return key length, 10 for unknown modes
     */
    public int getLength(int mode) {
        int len = 10;
        switch (mode) {
            case 0:
                len = 5;
                break;
            case 1:
                len = 13;
                break;
            case 2:
                len = 16;
                break;
            case 3:
                len = 29;
                break;
            case 4:
                len = 8;
                break;
            case 5:
                len = 20;
                break;
            case 6:
                len = 33;
                break;
            case 7:
                len = 63;
                break;
            default:
                len = 10;
        }
        return len;
    }

    /**
     * @param length key length
     * @return 1 for the lengths 8, 20, 33 and 63, otherwise 0
     */
    public int getType(int length) {
        // Returns 1 exactly for the lengths getLength gives for modes 4 to 7, e.g. getLength(5) =
        // 20 and getType(20) = 1.
        int type = 0;
        // The lengths of modes 0 to 3 (5, 13, 16, 29) and the default 10 fall through with type 0.
        switch (length) {
            case 8:
                type = 1;
                break;
            case 20:
                type = 1;
                break;
            case 33:
                type = 1;
                break;
            case 63:
                type = 1;
                break;
        }
        return type;
    }

    /**
     * Maps a frequency in MHz to a channel, e.g. 2437 gives (2437 - 2412) / 5 + 1 = 6 and 5180
     * gives (5180 - 5170) / 5 + 34 = 36. 2484 is channel 14, off the 5 MHz steps. Any frequency
     * outside both bands gives -1.
     */
    public int getChannel(int frequency) {
        int channel = -1;
        if (frequency >= 2412 && frequency <= 2484) {
            // Integer division rounds off-step values down, e.g. 2414 gives 2 / 5 + 1 = 1.
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        } else if (frequency >= 5170 && frequency <= 5825) {
            // Top of the range: 5825 gives 655 / 5 + 34 = 165.
            channel = (frequency - 5170) / 5 + 34;
        }
        return channel;
    }

    public boolean connectOpenWifi(String ssid) {
        boolean result = false;
        if (wifiManager != null) {
            // Para las redes abiertas debemos añadirlas primero
            if (isOpenInScanResults(ssid)) addOpenNetworkIfMissing(ssid);
            // Configured SSIDs are held in double quotes, so the plain name is wrapped before
            // comparing. The first match that the platform enables is used.
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                // The loop stops at the first successful enable; a match whose enable fails or
                // throws lets later entries be tried.
                for (int i = 0; i < configs.size() && !result; i++) {
                    if (configs.get(i).SSID != null && configs.get(i).SSID.equals("\"" + ssid + "\"")) {
                        try {
                            // Disconnecting first and passing true to enableNetwork disables the
                            // other saved networks so the device joins this one; reconnect then
                            // starts the association.
                            wifiManager.disconnect();
                            result = wifiManager.enableNetwork(configs.get(i).networkId, true);
                            wifiManager.reconnect();
                        } catch (Exception e) {
                            // The exception is swallowed, so result keeps its value and the loop
                            // goes on.
                            e.getMessage();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the latest results without starting a scan and compares the bare SSID, since scan
     * results, unlike configurations, hold it without quotes.
     */
    private boolean isOpenInScanResults(String ssid) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID != null && scanResult.SSID.equals(ssid)
                        && "OPEN".equals(getSecurityType(scanResult.capabilities)))
                    return true;
            }
        }
        return false;
    }

    private void addOpenNetworkIfMissing(String ssid) {
        if (wifiManager != null) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            // Nothing is added when the configured list is null.
            if (configs != null) {
                boolean exist = false;
                for (int i = 0; i < configs.size() && !exist; i++) {
                    if (configs.get(i).SSID != null && configs.get(i).SSID.equals("\"" + ssid + "\""))
                        exist = true;
                }
                // Builds a configuration with no key management and open authentication, adds it
                // and persists the saved list, so connectOpenWifi then finds it by its quoted
                // SSID.
                if (!exist) {
                    WifiConfiguration wfc = new WifiConfiguration();
                    wfc.SSID = "\"" + ssid + "\"";
                    wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiManager.addNetwork(wfc);
                    wifiManager.saveConfiguration();
                }
            }
        }
    }

    private int getSignalIcon(int level) {
        // Bands are tested top down, so each lower bound repeats what the branch before ruled out:
        // -65 gives medium, -80 is still low and -81 gets no signal.
        return level > -40 ? R.mipmap.ic_wifi_full_signal
                : level <= -40 && level > -60 ? R.mipmap.ic_wifi_hight_signal
                : level <= -60 && level > -70 ? R.mipmap.ic_wifi_medium_signal
                : level <= -70 && level >= -80 ? R.mipmap.ic_wifi_low_signal
                : R.mipmap.ic_wifi_none_signal;
    }
}

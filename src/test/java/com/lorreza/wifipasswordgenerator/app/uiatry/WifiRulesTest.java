/*
 * Checks the WifiHelper and PasswordGenerator rules in isolation. It feeds Robolectric's shadow
 * WifiManager with scan results and saved networks, then reads back what WifiHelper reports or
 * does. Scans need the location permission granted first, and refused joins must leave the saved
 * networks untouched.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;

import app.wifi.PasswordGenerator;
import app.wifi.WifiHelper;
import app.wifi.model.WifiEntry;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the generator's jobs rest on.
 */
public class WifiRulesTest extends AppTestBase {

    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Built from the same app context, so it reads the scan results and saved networks set on the
     * shadowed manager above.
     */
    private final WifiHelper wifiHelper = new WifiHelper(app);

    @Test
    public void channelBandsAndTheirEdges() {
        // Pins both ends of each band, plus one frequency just outside each end and one between
        // the bands; every out-of-band value gives -1.
        assertEquals(1, wifiHelper.getChannel(2412));
        assertEquals(14, wifiHelper.getChannel(2484));
        assertEquals(34, wifiHelper.getChannel(5170));
        assertEquals(165, wifiHelper.getChannel(5825));
        assertEquals(-1, wifiHelper.getChannel(2411));
        assertEquals(-1, wifiHelper.getChannel(3000));
        assertEquals(-1, wifiHelper.getChannel(5826));
    }

    @Test
    public void scanReportsSecurityByPrecedenceAndSignalIconByBand() {
        // Without this grant the helper returns no entries, as noScanWithoutLocationPermission
        // shows.
        grantLocation();
        // Entries come back in scan order. Security picks WEP, then WPA2, then WPA, else OPEN,
        // whatever the order of the flags. Adjacent levels pin the signal thresholds: -39 full,
        // -40 high, -60 medium, -80 low, -81 none.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("a", "[WEP][WPA2-PSK][WPA-PSK]", 2412, -39),
                scanResult("b", "[WPA-PSK][WPA2-PSK]", 2412, -40),
                scanResult("c", "[WPA-PSK]", 2412, -60),
                scanResult("d", "[ESS]", 2412, -80),
                scanResult("e", "[ESS]", 2412, -81)));
        List<WifiEntry> entries = wifiHelper.getWifiListInfo();

        String[] security = {"WEP", "WPA2", "WPA", "OPEN", "OPEN"};
        int[] icons = {R.mipmap.ic_wifi_full_signal, R.mipmap.ic_wifi_hight_signal, R.mipmap.ic_wifi_medium_signal,
                R.mipmap.ic_wifi_low_signal, R.mipmap.ic_wifi_none_signal};
        for (int i = 0; i < 5; i++) {
            assertEquals(security[i], entries.get(i).getCapability());
            assertEquals(icons[i], entries.get(i).getIcon());
        }
    }

    @Test
    public void noScanWithoutLocationPermission() {
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult("a", "[ESS]", 2412, -50)));
        assertTrue(wifiHelper.getWifiListInfo().isEmpty());
    }

    @Test
    public void lengthAndTypeAgreeForEveryMode() {
        int[] lengths = {5, 13, 16, 29, 8, 20, 33, 63, 10};
        for (int mode = 0; mode < lengths.length; mode++) {
            assertEquals(lengths[mode], wifiHelper.getLength(mode));
            // Type is 1 only for modes 4 to 7, which have lengths 8, 20, 33 and 63. The lengths 5,
            // 13, 16, 29 and 10 give type 0.
            assertEquals(mode >= 4 && mode < 8 ? 1 : 0, wifiHelper.getType(wifiHelper.getLength(mode)));
        }
    }

    @Test
    public void keyCharacterSets() {
        // Keys are random, so 50 rounds make a stray character likely to show. Type 0 allows only
        // digits and capitals. Type 1 adds lowercase and the listed symbols, and each key must
        // hold at least one lowercase letter.
        for (int i = 0; i < 50; i++) {
            String upper = PasswordGenerator.generateKey(29, 0);
            assertTrue(upper, upper.matches("[0-9A-Z]{29}"));
            String mixed = PasswordGenerator.generateKey(63, 1);
            assertTrue(mixed, mixed.matches("[0-9A-Za-z@|%./\\\\:=\\-+_#]{63}") && !mixed.equals(mixed.toUpperCase()));
        }
    }

    @Test
    public void joiningRefusesUnknownAndSecuredNetworks() {
        WifiConfiguration saved = new WifiConfiguration();
        // Saved SSIDs carry their quotes, as Android stores them.
        saved.SSID = "\"Office\"";
        wifiManager.addNetwork(saved);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult("Locked", "[WPA2-PSK]", 2412, -50)));

        assertFalse(wifiHelper.connectOpenWifi("Nowhere"));
        assertFalse(wifiHelper.connectOpenWifi("Locked"));
        // Neither refusal added a configuration, so only Office remains.
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
    }
}

/*
 * Feeds a list view with nearby networks and keeps it current by polling WifiHelper through a
 * Handler. The constructor posts scanRunnable at once. Each run replaces wifiEntries with a fresh
 * list, notifies the view and reposts itself after SCAN_INTERVAL_MS, so polling continues until
 * stopScanList removes the pending callback. getView binds one WifiEntry to a row, reusing
 * convertView when the list offers one.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.wifipasswordgenerator.app.uiatry.R;

import app.wifi.WifiHelper;
import app.wifi.model.WifiEntry;

import java.util.ArrayList;

/**
 * List adapter for nearby networks. It rescans every few seconds until stopScanList is called.
 */
public class WifiListAdapter extends BaseAdapter {

    private static final long SCAN_INTERVAL_MS = 5000;

    private Context context;
    private int rowLayout;
    private WifiHelper wifiHelper;
    private ArrayList<WifiEntry> wifiEntries = new ArrayList<>();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * built on a thread that has one, and every scan and notification then runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // The whole list is swapped rather than edited, so getCount and getView always read
            // one snapshot between notifications.
            wifiEntries = wifiHelper.getWifiListInfo();
            notifyDataSetChanged();
            // Reposting from inside run is what makes the loop; without this line only a single
            // scan happens.
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    /**
     * The first scan is posted at once.
     */
    public WifiListAdapter(Context context, int rowLayout, WifiHelper wifiHelper) {
        this.context = context;
        this.rowLayout = rowLayout;
        this.wifiHelper = wifiHelper;
        handler.post(scanRunnable);
    }

    public void stopScanList() {
        // Only the queued run is removed; nothing restarts polling afterwards, and until this is
        // called rescans go on every five seconds.
        handler.removeCallbacks(scanRunnable);
    }

    @Override
    public int getCount() {
        return wifiEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow a network when a rescan
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as is, and every field below is overwritten, so no value from
        // the previous network survives.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }

        // The position must be below getCount; an out-of-range position throws
        // IndexOutOfBoundsException from the ArrayList.
        WifiEntry entry = wifiEntries.get(position);
        ((TextView) row.findViewById(R.id.textViewSsid)).setText(entry.getSid());
        ((TextView) row.findViewById(R.id.textViewSecurity)).setText(entry.getCapability());
        ((TextView) row.findViewById(R.id.textViewChannel)).setText(entry.getChannel());
        ((TextView) row.findViewById(R.id.textViewFrequency)).setText(entry.getFrequency() + " MHz");
        ((TextView) row.findViewById(R.id.textViewLevel)).setText(entry.getSignalStrength() + " dBm");
        ((TextView) row.findViewById(R.id.textViewMac)).setText(entry.getMac());
        ((ImageView) row.findViewById(R.id.imageViewSignal)).setImageResource(entry.getIcon());

        return row;
    }
}

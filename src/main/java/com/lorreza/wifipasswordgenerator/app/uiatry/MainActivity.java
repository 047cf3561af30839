/*
 * Shows the Wi-Fi screen: a list of nearby networks, a spinner of password modes, and the
 * generated password with a copy button. WifiHelper is shared by the list adapter, the item-click
 * handler and password generation. Selecting a spinner mode turns it into a length and type
 * through WifiHelper, then into a key from PasswordGenerator. Tapping a network asks WifiHelper to
 * connect to it by its getSid value and then opens the system Wi-Fi settings. Back stops the
 * adapter's scan, marks DialogSettings as returning to the start menu, and finishes.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import alertdialogs.AlertDialogGpsEnable;
import alertdialogs.DialogSettings;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapter.WifiListAdapter;
import app.wifi.PasswordGenerator;
import app.wifi.WifiHelper;
import app.wifi.model.WifiEntry;

public class MainActivity extends AppCompatActivity {

    private WifiHelper wifiConnector;
    private DialogSettings dialogSettings;
    private LocationManager locationManager;
    private WifiListAdapter wifiAdapter;
    private TextView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogSettings = new DialogSettings(this);
        wifiConnector = new WifiHelper(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The adapter receives wifiConnector, so the helper must be created first.
        wifiAdapter = new WifiListAdapter(this, R.layout.custom_adapter,wifiConnector);

        // This must run last in onCreate, because the views and listeners use locationManager,
        // wifiAdapter and wifiConnector.
        setupViews();
    }

    @SuppressWarnings("ConstantConditions")
    private void setupViews() {

        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The layout must be inflated before setupToolbar and the findViewById calls below;
        // otherwise they return null.
        setContentView(R.layout.activity_main);
        setupToolbar();

        // The GPS prompt appears only on API 23+ when coarse location is already granted and the
        // GPS provider is off. Below API 23, or without the permission, no prompt is shown.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&permissionCheck==PackageManager.PERMISSION_GRANTED) {
                AlertDialogGpsEnable gpsDialog = new AlertDialogGpsEnable();
                gpsDialog.show(getFragmentManager(),"");
            }
        }

        passwordView = findViewById(R.id.textViewPassword);

        ListView wifiListView = findViewById(R.id.listViewWifis);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wifiConnector != null) {
                    // Each list item is a WifiEntry; its getSid value is what the connect request
                    // receives.
                    wifiConnector.connectOpenWifi(((WifiEntry) wifiAdapter.getItem(position)).getSid());
                    // Settings open right after the connect request, whether or not the connection
                    // succeeds.
                    openWifiSettings();
                }
            }
        });

        Spinner spinner = findViewById(R.id.spinnerWifis);
        // The spinner entries come from R.array.wifi_modes; the index of the chosen entry is the
        // mode passed to generatePassword.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wifi_modes, R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int mode = parent.getSelectedItemPosition();
                passwordView.setText(null);
                // A new password is generated on every selection, including the initial selection
                // that Spinner reports after layout.
                passwordView.setText(generatePassword(mode));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ImageView copyBtn = findViewById(R.id.imageViewCopy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPassword();
            }
        });
    }

    private void copyPassword() {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the text view shows, which is an empty string if no password was
        // generated.
        ClipData clip = ClipData.newPlainText("password", passwordView.getText().toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(MainActivity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    private void openWifiSettings() {
        try {
            // If no activity handles this intent, startActivity throws, and the catch shows a
            // toast instead.
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // NEW_TASK opens the system settings in its own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // The enter and exit animations here are reversed in onRestart when the user comes
            // back.
            overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(MainActivity.this, getString(R.string.wifi_settings), Toast.LENGTH_SHORT).show();
        }

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setTitleTextColor(Color.BLACK);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_launcher);
        }
    }

    /**
     * The mode gives a length, the length gives a type, and both go to generateKey. The result is
     * empty if wifiConnector is null.
     */
    private String generatePassword(int mode) {
        String password = "";

        if (wifiConnector != null) {
            int length = wifiConnector.getLength(mode);
            int type = wifiConnector.getType(length);
            password = PasswordGenerator.generateKey(length, type);
        }

        return password;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The reverse transition is skipped when the activity is already finishing.
        if(!isFinishing()){
            overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
        }
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    private void exitScreen() {
        // The scan is stopped before finish, so the adapter does not keep scanning after the
        // screen closes.
        wifiAdapter.stopScanList();
        // StartActivity's onCreate sets this flag back to false.
        dialogSettings.setReturnStartMenu(true);
        finish();
    }
}

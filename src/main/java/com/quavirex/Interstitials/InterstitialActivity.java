/*
 * Shows the first fetched ad full screen and reports how it ended. onCreate creates the tracker
 * and the Storage, hides the bars, then populateAd fills the icon, title and description from the
 * first entry of AdManager's list, or closes at once when that list is null or empty. The icon is
 * looked up in the static bitmapCache, then in Storage, and only then downloaded by LoadIconTask,
 * which fills both caches. Tapping the icon or the install button opens the ad's store page, and
 * only when that succeeds are a click event and an alarm recorded. Close and back both go through
 * closeAd, which hands the result to the stored callback before finishing, while the info dialog
 * shows and can turn off the data-collection flag kept in Storage.
 */
package com.quavirex.Interstitials;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdManager;
import broadcast.AlarmScheduler;
import tracking.EventTracker;
import app.ads.model.AdObject;
import storage.Storage;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InterstitialActivity extends AppCompatActivity {

    /**
     * Static so the static InfoDialogFragment can reach it. It is replaced on every onCreate, so
     * the dialog always uses the Storage of the latest activity.
     */
    private static Storage cache;
    /**
     * Set only in populateAd. installApp dereferences it, and it is reached only through listeners
     * that are attached after this field is known to be non-null.
     */
    private AdObject currentAd;
    /**
     * Shared by every instance for the life of the process and keyed by icon name. loadIcon checks
     * it before the Storage cache. Synchronized, as LoadIconTask fills it on a worker thread.
     */
    private final static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private EventTracker eventTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_activity);

        eventTracker = new EventTracker(this);
        // Must be assigned before populateAd runs, because loadIcon reads it when the memory cache
        // misses.
        cache = new Storage(this);

        hideActionBars();
        populateAd();
    }

    private void hideActionBars() {
        // set the color of the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version guard.
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // we hide the action bars
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Either the support or the framework action bar may exist, so each is hidden separately
        // when present.
        if (getActionBar() != null){
            getActionBar().hide();
        }
    }

    private void populateAd(){

        // Only the first ad is shown. With no list or an empty list, noAdShown is set before
        // closeAd so the callback reports that nothing was shown.
        if(AdManager.getAdObjects() != null && AdManager.adObjects.size() > 0) {
            currentAd = AdManager.adObjects.get(0);
        }else{
            AdManager.noAdShown = true;
            closeAd();
            return;
        }
        // A null first entry leaves the layout unfilled and records no impression.
        if (currentAd == null) {
            return;
        }

        ImageView icon = findViewById(R.id.ivIconHd);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApp();
            }
        });

        // Set icon, title and description
        loadIcon(this, icon, currentAd.getIconName());
        ((TextView) findViewById(R.id.tvAppTitle)).setText(currentAd.getAppName());
        ((TextView) findViewById(R.id.tvDescription)).setText(currentAd.getDescription());

        // close action
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        Button buttonOpen = findViewById(R.id.btnInstall);
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApp();
            }
        });

        // Button info
        ImageView info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown with an empty tag, so a second tap adds another dialog rather than finding
                // the first one.
                new InfoDialogFragment().show(getFragmentManager(), "");
            }
        });

        // Cleared before the impression is sent, so a later closeAd reports that an ad was shown.
        AdManager.noAdShown = false;
        eventTracker.registerImpression(currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
    }

    /**
     * Returns false when startActivity throws, for example when no installed app handles the
     * market scheme. installApp relies on this to skip tracking.
     */
    private boolean openPlayStore(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }catch(Exception exception) {
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////  LOAD ICONS    /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class LoadIconTask extends AsyncTask<String, Void, Bitmap> {

        private Context context;
        private ImageView imageView;

        private LoadIconTask(Context context, ImageView imageView) {
            this.imageView = imageView;
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                String iconUrlName = params[0];
                String url = "https://ads.example/media/interstitial/" + iconUrlName;
                bitmap = Picasso.with(context).load(url).resize(300, 300).get();
                bitmapCache.put(iconUrlName, bitmap);
                cache.putBitmap(iconUrlName, bitmap);
            }catch(IOException ex){
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves whatever image the layout already had.
            if(result != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Lookup order is memory, then Storage, then network. For example, a first open after a
     * prefetch finds the Storage copy and promotes it to bitmapCache, so a later open finds it in
     * memory.
     */
    private void loadIcon(Context context, ImageView imageView, String iconUrlName) {
        Bitmap bitmap = bitmapCache.get(iconUrlName);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else{
            Bitmap cacheBitmap =  cache.getBitmap(iconUrlName);
            if(cacheBitmap != null){
                imageView.setImageBitmap(cacheBitmap);
                bitmapCache.put(iconUrlName, cacheBitmap);
            }else {
                // Uses the same executor from AdManager as InterstitialManager's fetch and
                // prefetch tasks.
                new LoadIconTask(context, imageView).executeOnExecutor(AdManager.getExecutor(), iconUrlName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled exactly like the close button, so the callback always runs and the
        // default back behaviour is replaced.
        closeAd();
    }

    /**
     * A null activity makes showInterstitial skip the launch and call the stored callback with
     * AdManager.noAdShown.
     */
    private void closeAd() {
        InterstitialManager.showInterstitial(null, null);
        finish();
    }

    /**
     * The click event and the alarm get the same four ad fields. Neither is sent when no store
     * page opens.
     */
    private void installApp() {
        if (!openPlayStore(currentAd.getPackageName())) return;
        eventTracker.registerClick(currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
        AlarmScheduler.startAlarm(getApplicationContext(), currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////  INFO DIALOG   ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static class InfoDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
            Activity activity = getActivity();
            // The label is read once when the dialog is built. Pressing Stop dismisses the dialog,
            // so the label is never left showing the old state.
            String collectInfoAllow = cache.userAllowCollectData() ? "Enabled" :"Disabled";

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_info)
                    .setMessage("The data we collect is public, it's advertiser ID and country.\n\nIf you want to stop collecting press: Stop Collect Data.\n\nThe data collection is: " + collectInfoAllow)
                    .setTitle("Manage Privacy Settings");

            builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // The stop button exists only while collection is enabled. This dialog offers no way
            // to turn it back on.
            if(cache.userAllowCollectData()) {
                builder.setPositiveButton("Stop Collect Data", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cache.saveUserAllowCollectData(false);
                        dialog.dismiss();
                    }
                });
            }

            return builder.create();
        }
    }
}

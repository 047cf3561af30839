/*
 * Launch screen that enables Wi-Fi, prepares ads, asks for coarse location on API 23+, and then
 * shows a splash ad. The splash is shown immediately when no request is needed; otherwise it is
 * shown after the permission result. The Start button shows an ad and opens MainActivity. Static
 * counters, which last as long as the process, decide on which resume the vote dialog appears.
 * Back clears those counters and shows an interstitial; its callback either finishes the activity
 * or hands the exit to SplashAds.
 */
package com.lorreza.wifipasswordgenerator.app.uiatry;

import alertdialogs.AlertDialogVote;
import alertdialogs.DialogSettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.wifi.WifiHelper;
import ads.SplashAds;
import com.quavirex.Interstitials.InterstitialManager;

public class StartActivity extends AppCompatActivity {

    /**
     * Counts onResume calls only while votePending is true. It is reset only by resetState.
     */
    private static int resumeCount = 0;
    private static boolean votePending = false;
    /**
     * Set to 1 when a permission request was made. The vote dialog then waits for the third resume
     * instead of the second.
     */
    private static int permissionRequested = 0;

    private DialogSettings dialogSettings;
    private LinearLayout marketLayout;
    private SplashAds adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        dialogSettings = new DialogSettings(this);
        // Clears the flag that MainActivity sets to true when it exits.
        dialogSettings.setReturnStartMenu(false);

        new WifiHelper(this).enableWifi();

        // adsManager must exist before checkPermissionAndShowSplash and the button listeners use
        // it.
        initAds(savedInstanceState);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_start);

        checkPermissionAndShowSplash();
        setupButtons();
    }

    private void initAds(Bundle savedInstanceState) {
        adsManager = new SplashAds(this, savedInstanceState);
        InterstitialManager.init(this, "2", false);
    }

    private void checkPermissionAndShowSplash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionRequested = 1;
                // Request code 100 is never checked: onRequestPermissionsResult shows the splash
                // for any result.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        100
                );
            } else {
                adsManager.showSplash();
            }
        } else {
            adsManager.showSplash();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The splash is shown whether the permission was granted or denied.
        adsManager.showSplash();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupButtons() {
        marketLayout = findViewById(R.id.linearLayoutGoToMarket);
        marketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsManager.directToMarket();
            }
        });

        Button startBtn = findViewById(R.id.btnStart);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsManager.showAd();
                // The ad call and the launch happen together, so MainActivity opens regardless of
                // the ad.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }
        });

        // Setting this after setup lets each following onResume count toward the vote dialog.
        votePending = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isFinishing()) {
            overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            adsManager.onResume();

            // The market link is revealed only once SplashAds reports it ready; it is rechecked on
            // every resume.
            if (adsManager.isDirectToMarketReady()) {
                marketLayout.setVisibility(View.VISIBLE);
            }

            // Example: with no permission request, the first resume counts 1 and the second counts
            // 2, which shows the dialog. After a request, case 2 is skipped and the dialog shows
            // at 3.
            if (votePending) {
                resumeCount++;
                // On API 23+, the dialog is considered only while coarse location is granted.
                // Resumes without the permission still raise the count.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        switch (resumeCount) {
                            case 2:
                                if (permissionRequested == 0) {
                                    showVoteDialog();
                                    votePending = false;
                                }
                                break;
                            case 3:
                                showVoteDialog();
                                votePending = false;
                                break;
                        }
                    }
                } else {
                    if (resumeCount == 2) {
                        showVoteDialog();
                        votePending = false;
                    }
                }
            }
        }
    }

    private void showVoteDialog() {
        // Shows nothing once DialogSettings records that the user has voted.
        if (!dialogSettings.isUserVote()) {
            AlertDialogVote voteDialog = new AlertDialogVote();
            voteDialog.show(getFragmentManager(), "");

        }
    }

    @Override
    public void onBackPressed() {
        // Counters are cleared first, so a later launch in the same process starts the vote
        // countdown from zero.
        resetState();

        InterstitialManager.showInterstitial(this, new InterstitialManager.InterstitialCallback() {
            @Override
            public void onClose(boolean noAdShown) {
                // When noAdShown is true, the exit is handed to showExitAd. Only the false path
                // finishes here.
                if (noAdShown) {
                    adsManager.showExitAd();
                } else {
                    finish();
                }
            }
        });
    }

    private void resetState() {
        resumeCount = 0;
        permissionRequested = 0;
        votePending = false;
    }
}

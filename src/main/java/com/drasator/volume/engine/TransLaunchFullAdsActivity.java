/*
 * Shows a full-screen ad at launch or exit, chosen by matching the full_ads_type extra, ignoring
 * case, against "Launch" or "Exit". When nothing has been purchased and a network is connected,
 * the ad handler runs and its callback finishes this screen, then opens the main screen or the
 * exit prompt. Otherwise, and on back press, the same follow-up runs at once. The click_type,
 * click_value and fileName extras are forwarded to the main screen.
 */
package com.drasator.volume.engine;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drasator.volume.R;
import com.drasator.volume.activities.MainActivity;
import com.drasator.volume.activities.SplashActivity;

import engine.app.adshandler.AHandler;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class TransLaunchFullAdsActivity extends AppCompatActivity {

    private AppMapperConstant appMapperConstant;
    private String FullAdsType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_full_ads_activity);

        appMapperConstant = AppMapperConstant.getInstance();
        Intent intent = getIntent();
        if (intent != null && appMapperConstant != null) {
            FullAdsType = intent.getStringExtra(appMapperConstant.FULL_ADS_TYPE);
        }

        // With no ad type, the screen hands over to the splash screen.
        if (FullAdsType == null || appMapperConstant == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        if (!Slave.hasPurchased(this) && Utils.isNetworkConnected(this)) {
            if (appMapperConstant.Launch_FullAds.equalsIgnoreCase(FullAdsType)) {

                // The main screen is opened only from the handler's callback, not directly here.
                AHandler.getInstance().handle_launch_For_FullAds(this, () -> {
                    finish();
                    startDashboard(MainActivity.class);
                });

            } else if (appMapperConstant.Exit_FullAds.equalsIgnoreCase(FullAdsType)) {

                AHandler.getInstance().handle_exit_fullads(this, () -> {
                    finish();
                    AHandler.getInstance().showExitPrompt(this);
                });
            }

        } else {
            isNetworkDisConnectedClass();
        }
    }

    /**
     * Copies click_type, click_value and fileName unchanged from this screen's intent; any missing
     * extra is passed on as null.
     */
    private void startDashboard(Class className) {

        Intent intent1 = getIntent();
        String click_type = intent1.getStringExtra("click_type");
        String click_value = intent1.getStringExtra("click_value");
        String file_name = intent1.getStringExtra("fileName");

        Intent intent = new Intent(TransLaunchFullAdsActivity.this, className);
        intent.putExtra("click_type", click_type);
        intent.putExtra("click_value", click_value);
        intent.putExtra("fileName", file_name);
        startActivity(intent);
        finish();
    }

    private void isNetworkDisConnectedClass() {
        // Uses the same type checks as onCreate; a type matching neither value only finishes the
        // screen.
        if (appMapperConstant.Launch_FullAds.equalsIgnoreCase(FullAdsType)) {
            startDashboard(MainActivity.class);
        } else if (appMapperConstant.Exit_FullAds.equalsIgnoreCase(FullAdsType)) {
            AHandler.getInstance().showExitPrompt(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press skips the ad and goes straight to the follow-up step.
        isNetworkDisConnectedClass();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

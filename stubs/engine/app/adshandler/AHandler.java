package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.serviceprovider.Utils;

/**
 * Stand-in for the ad engine's ad handler (engine.app, not served). No ads are shown: banners are
 * empty layouts that take no room, full ads go straight on, and the billing prompt buys nothing. Calls that show nothing say so in the log.
 */
public class AHandler {

    private static AHandler instance;

    public static AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    public View getBannerHeader(Activity activity) {
        return banner(activity, "Banner header");
    }

    public View getBannerFooter(Activity activity) {
        return banner(activity, "Banner footer");
    }

    private static View banner(Activity activity, String slot) {
        View banner = new LinearLayout(activity);
        banner.setContentDescription(slot);
        return banner;
    }

    public void showFullAds(Activity activity, boolean isForced) {
        Log.i("AHandler", "showFullAds: no ad to show");
    }

    public void v2CallonAppLaunch(Activity activity) {
        Log.i("AHandler", "v2CallonAppLaunch: no ad to show");
    }

    public void v2ManageAppExit(Activity activity) {
    }

    /**
     * The stand-in's full ad counts as cached at once when the device is online.
     */
    public void v2CallOnSplash(Activity activity, OnCacheFullAdLoaded listener) {
        if (Utils.isNetworkConnected(activity)) {
            listener.onCacheFullAd();
        }
    }

    public void handle_launch_For_FullAds(Activity activity, Runnable onAdDone) {
        onAdDone.run();
    }

    public void handle_exit_fullads(Activity activity, Runnable onAdDone) {
        onAdDone.run();
    }

    public void v2CallOnExitPrompt(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }

    public void showExitPrompt(Activity activity) {
        activity.finishAffinity();
    }

    public void showRemoveAdsPrompt(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Remove Ads")
                .setMessage("The purchase is not available here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showAboutUs(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(Utils.appName(activity))
                .setMessage("Version " + Utils.appVersion(activity))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

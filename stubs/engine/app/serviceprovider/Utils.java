/*
 * Routes analytics events to AppAnalyticsKt, reports connectivity from the active network, shows
 * the terms view only on first run, and builds store-search, share and feedback-mail intents from
 * the package name, app label and version name.
 */
package engine.app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import engine.app.analytics.AppAnalyticsKt;

/**
 * Stand-in for the ad engine's utilities (engine.app, not served): analytics, the network check,
 * the terms notice and the store, share and feedback intents.
 */
public class Utils {

    public static void applyFirebaseAnalytics(Context context, String event) {
        AppAnalyticsKt.logGAEvents(context, event);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The terms view shows on first run only.
     */
    public void showPrivacyPolicy(Activity activity, View view, boolean isFirstTime) {
        view.setVisibility(isFirstTime ? View.VISIBLE : View.GONE);
    }

    public void moreApps(Activity activity) {
        String packageName = activity.getPackageName();
        String maker = packageName.substring(0, packageName.lastIndexOf('.'));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + maker)));
    }

    public void shareUrl(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, appName(activity)
                        + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share"));
    }

    public void sendFeedback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, appName(activity) + " " + appVersion(activity)));
    }

    /**
     * The stand-in's own helpers, shared with AHandler's About dialog.
     */
    public static String appName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public static String appVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

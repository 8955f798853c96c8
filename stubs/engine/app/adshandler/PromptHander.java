package engine.app.adshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ad engine's rate prompt (engine.app, not served): opens the app's store page.
 */
public class PromptHander {

    public void rateUsDialog(boolean isFromDashboard, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}

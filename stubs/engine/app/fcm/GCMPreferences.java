package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad engine's preferences (engine.app, not served): the first-run flag, kept in
 * SharedPreferences.
 */
public class GCMPreferences {

    private final SharedPreferences preferences;

    public GCMPreferences(Context context) {
        preferences = context.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
    }

    public boolean isFirsttime() {
        return preferences.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("first_time", firstTime).apply();
    }
}

package engine.app.inapp;

import android.app.Activity;
import android.util.Log;

import engine.app.listener.InAppUpdateListener;

/**
 * Stand-in for the ad engine's in-app update manager (engine.app, not served). There is no store
 * here, so there is never an update and nothing is pending.
 */
public class InAppUpdateManager {

    public InAppUpdateManager(Activity activity) {
    }

    public void checkForAppUpdate(InAppUpdateListener listener) {
        Log.i("InAppUpdateManager", "checkForAppUpdate: no update");
        listener.onUpdateNotAvailable();
    }

    public void checkNewAppVersionState() {
        Log.i("InAppUpdateManager", "checkNewAppVersionState: nothing pending");
    }

    public void unregisterInstallStateUpdListener() {
    }
}

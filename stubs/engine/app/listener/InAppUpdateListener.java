package engine.app.listener;

/**
 * Stand-in for the ad engine's listener (engine.app, not served): the update check's answer.
 */
public interface InAppUpdateListener {
    void onUpdateNotAvailable();

    void onUpdateAvailable();
}

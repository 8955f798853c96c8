package engine.app.listener;

/**
 * Stand-in for the ad engine's listener (engine.app, not served): a full ad is cached.
 */
public interface OnCacheFullAdLoaded {
    void onCacheFullAd();
}

package engine.app.analytics;

/**
 * Stand-in for the ad engine's analytics constants (engine.app, not served).
 */
public class EngineAnalyticsConstant {
    public static final String fireBasePrefix = "VB";
}

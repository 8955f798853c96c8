package engine.app;

import android.app.Application;

/**
 * Stand-in for the ad engine's Application base class (engine.app, not served): a plain
 * Application.
 */
public class EngineAppApplication extends Application {
}

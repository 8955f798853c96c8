package engine.app.server.v2;

import android.content.Context;

/**
 * Stand-in for the ad engine's server flags (engine.app, not served). There is no server, so the
 * flags keep their defaults; nothing is ever purchased here, unless a test's own call says so.
 */
public class Slave {

    public static String ETC_1 = "0";

    private static boolean purchased = false;

    public static boolean hasPurchased(Context context) {
        return purchased;
    }

    /**
     * For tests only.
     */
    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}

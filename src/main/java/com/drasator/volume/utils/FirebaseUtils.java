/*
 * Holds string constants named after screens and dashboard actions, and each one's value is the
 * same text as its name. Nothing in this class reads them, so any use of them happens in the
 * calling code.
 */
package com.drasator.volume.utils;

public class FirebaseUtils {

    public static final String AN_FIREBASE_ARTIST = "AN_FIREBASE_ARTIST";
    /**
     * This constant and the next spell FIRBASE in both the name and the value, so any match
     * against these strings must use that spelling.
     */
    public static final String AN_FIRBASE_SPLASH = "AN_FIRBASE_SPLASH";
    public static final String AN_FIRBASE_SPLASH_BTN = "AN_FIRBASE_SPLASH_BTN";
    public static final String AN_FIREBASE_DASHBOARD_RATE_US = "AN_FIREBASE_DASHBOARD_RATE_US";
    public static final String AN_FIREBASE_DASHBOARD_SHARE = "AN_FIREBASE_DASHBOARD_SHARE";
    public static final String AN_FIREBASE_DASHBOARD_FEEDBACK = "AN_FIREBASE_DASHBOARD_FEEDBACK";
    public static final String AN_FIREBASE_DASHBOARD_FREE_APP = "AN_FIREBASE_DASHBOARD_FREE_APP";
    public static final String AN_FIREBASE_DASHBOARD_ABOUT_US = "AN_FIREBASE_DASHBOARD_ABOUT_US";
    public static final String AN_FIREBASE_DASHBOARD_PRO = "AN_FIREBASE_DASHBOARD_PRO";
    public static final String AN_FIREBASE_BROWSE = "AN_FIREBASE_BROWSE";
    public static final String AN_FIREBASE_ALL_MUSIC = "AN_FIREBASE_ALL_MUSIC";
    public static final String AN_FIREBASE_ALBUM = "AN_FIREBASE_ALBUM";


}

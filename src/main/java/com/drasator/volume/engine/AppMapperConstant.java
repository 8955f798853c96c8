/*
 * Lazily creates one shared instance that holds the intent extra key and the two values telling
 * the full-screen ad screen whether it runs at launch or at exit.
 */
package com.drasator.volume.engine;

public class AppMapperConstant {

    private static AppMapperConstant instance;
    public AppMapperConstant() {}

    public static AppMapperConstant getInstance() {

        // Double-checked, so the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (AppMapperConstant.class) {
                if (instance == null) {
                    instance = new AppMapperConstant();
                }
            }
        }
        return instance;
    }

    public final String FULL_ADS_TYPE = "full_ads_type";
    public final String Launch_FullAds = "Launch";
    public final String Exit_FullAds = "Exit";

}

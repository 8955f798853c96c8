/*
 * Application class that also serves as a holder for formatting helpers. formatDuration and
 * formatFree split milliseconds into days, hours, minutes and seconds, and formatSize picks GB, MB
 * or KB depending on whether the size is above one tenth of that unit. Resource strings and
 * plurals produce the final text.
 */
package com.drasator.volume.app;

import android.content.Context;

import com.drasator.volume.R;

import engine.app.EngineAppApplication;

public class MainApplication extends EngineAppApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*Formatting*/
    public static String formatTime(int time) {
        // Pads to at least two digits, so 5 becomes "05" while 123 stays "123".
        return String.format("%02d", time);
    }

    public String formatFree(long free, long remain) {
        // remain is in milliseconds; only the largest non-zero unit is shown, for example 90061000
        // ms gives the days plural for 1, and a value under one second gives an empty string.
        int seconds = (int) ((remain / 1000) % 60);
        int minutes = (int) ((remain / (1000 * 60)) % 60);
        int hours = (int) ((remain / (1000 * 60 * 60)) % 24);
        int days = (int) (remain / (1000 * 60 * 60 * 24));
        String durationText = "";
        if (days > 0) {
            durationText = getResources().getQuantityString(R.plurals.days, days, days);
        } else if (hours > 0) {
            durationText = getResources().getQuantityString(R.plurals.hours, hours, hours);
        } else if (minutes > 0) {
            durationText = getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        } else if (seconds > 0) {
            durationText = getResources().getQuantityString(R.plurals.seconds, seconds, seconds);
        }
        // The header combines the formatted free size with the remaining-time text.
        return getString(R.string.title_header, formatSize(this, free), durationText);
    }

    public static String formatSize(Context c, long size) {
        // For example, 524288000 bytes is passed on as about 0.49 GB, 200000 bytes as about 0.19
        // MB, and 50000 bytes as about 48.8 KB.
        if (size > 107374182.4) { // 0.1 * 1024 * 1024 * 1024 == 0.1Gb
            return c.getString(R.string.size_gb, size / 1024f / 1024f / 1024f);
        } else if (size > 104857.6) {// 0.1*1024*1024 == 0.1Mb
            return c.getString(R.string.size_mb, size / 1024f / 1024f);
        } else {
            return c.getString(R.string.size_kb, size / 1024f);
        }
    }

    public static String formatDuration(Context c, long duration) {
        int milliseconds = (int) (duration % 1000);
        int seconds = (int) ((duration / 1000) % 60);
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
        int days = (int) (duration / (1000 * 60 * 60 * 24));
        String durationText = "";
        if (days > 0) {
            // For example, 90061000 ms gives "1", the days symbol, then " 01:01:01".
            durationText = days + c.getString(R.string.days_symbol) + " " + MainApplication.formatTime(hours) + ":" + MainApplication.formatTime(minutes) + ":" + MainApplication.formatTime(seconds);
        } else if (hours > 0) {
            durationText = MainApplication.formatTime(hours) + ":" + MainApplication.formatTime(minutes) + ":" + MainApplication.formatTime(seconds);
        } else {
            // Durations under an hour drop the hours, so 185000 ms gives "03:05", while 3725000 ms
            // gives "01:02:05".
            durationText = MainApplication.formatTime(minutes) + ":" + MainApplication.formatTime(seconds);
        }
        return durationText;
    }

}

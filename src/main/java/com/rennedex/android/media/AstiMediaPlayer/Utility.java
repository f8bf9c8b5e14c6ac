package com.rennedex.android.media.AstiMediaPlayer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.Locale;

/**
 * Shared helpers: time and size text, fades, video frames and the UI language.
 */
public class Utility {

    /** UI languages by prefskey_locale value ("1" English, "2" Japanese, ...). */
    private static final Locale[] LOCALES = {
        Locale.ENGLISH, Locale.JAPANESE, Locale.GERMAN, Locale.FRENCH, new Locale("es"),
        Locale.ITALIAN, new Locale("pt"), new Locale("ru"), Locale.KOREAN,
        Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE
    };

    /**
     * Milliseconds as "h:mm:ss", or "mm:ss" under an hour.
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * As stringForTime(int), with ".SSS" milliseconds added (every caller passes true).
     */
    public static String stringForTime(int timeMs, boolean withMillis) {
        return stringForTime(timeMs) + String.format(Locale.US, ".%03d", timeMs % 1000);
    }

    /**
     * Bytes as "512 B", "1.5 KB", "12.3 MB" or "1.2 GB".
     */
    public static String getFileSize(double size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        int unit = 0;
        while (size >= 1024.0 && unit < units.length - 1) {
            size /= 1024.0;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.US, "%.0f %s", size, units[unit]);
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Fades the view in over the given milliseconds.
     */
    public static void fadeAnimation(View view, int duration) {
        fadeAnimation(view, duration, true);
    }

    /**
     * Fades the view in (fadeIn true) or out (false; it stays transparent afterwards).
     */
    public static void fadeAnimation(View view, int duration, boolean fadeIn) {
        AlphaAnimation animation = fadeIn ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setFillAfter(!fadeIn);
        view.startAnimation(animation);
    }

    /**
     * The video's frame nearest the given milliseconds, or null when none can be had.
     */
    public static Bitmap createVideoThumbnail(String tag, String path, int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            Log.e(tag, "createVideoThumbnail: " + path, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the UI language from the prefskey_locale value; an empty or unknown value keeps the
     * system language.
     */
    public static void setLocale(SharedPreferences pref, String value, Resources res) {
        int index;
        try {
            index = Integer.parseInt(value) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        if (index < 0 || index >= LOCALES.length) {
            return;
        }
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = LOCALES[index];
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}

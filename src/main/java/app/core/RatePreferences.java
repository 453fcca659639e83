/*
 * Keeps settings and rating-prompt state in static fields backed by SharedPreferences. Each getter
 * reads the stored value once and caches it; each setter updates the cache and then writes it with
 * apply(). The file is opened lazily through PreferencesProvider, which reads the context from
 * contextRef, so setContextRef must be called before any getter or setter. Because the fields are
 * static, every caller shares one cache.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.UninitializedPropertyAccessException;

@SuppressWarnings("WeakerAccess")
public final class RatePreferences {

    public static final RatePreferences instance = new RatePreferences();

    /**
     * A weak reference, so holding it does not keep the context alive.
     */
    public static WeakReference<Context> contextRef;

    /**
     * Boxed so that null means "not yet read from preferences".
     */
    public static Boolean vibrationEnabled;
    public static Boolean musicEnabled;

    public static Boolean showRateApp;
    public static Long requestRatingTime;
    public static Integer launchesAfterRequestRating;

    /**
     * Opens the file on the first getPreferences call and reuses it after that.
     */
    public static final Lazy<SharedPreferences> preferencesDelegate = LazyKt.lazy(PreferencesProvider.INSTANCE);

    public final SharedPreferences getPreferences() {
        return RatePreferences.preferencesDelegate.getValue();
    }

    /**
     * Defaults to true when nothing is stored; the same holds for music and showRateApp.
     */
    public final boolean getVibrationEnabled() {
        if (vibrationEnabled == null) {
            vibrationEnabled = getPreferences().getBoolean("vibration", true);
        }

        //noinspection ConstantConditions
        return vibrationEnabled;
    }

    public final void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        getPreferences().edit().putBoolean("vibration", enabled).apply();
    }

    public final boolean getMusicEnabled() {
        if (musicEnabled == null) {
            musicEnabled = getPreferences().getBoolean("music", true);
        }

        //noinspection ConstantConditions
        return musicEnabled;
    }

    public final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        getPreferences().edit().putBoolean("music", enabled).apply();
    }

    public final boolean getShowRateApp() {
        if (showRateApp == null) {
            showRateApp = getPreferences().getBoolean("showRateApp", true);
        }

        //noinspection ConstantConditions
        return showRateApp;
    }

    public final void setShowRateApp(boolean show) {
        showRateApp = show;
        getPreferences().edit().putBoolean("showRateApp", show).apply();
    }

    /**
     * Defaults to 1, so with nothing stored the dialog can first appear on the twentieth call of
     * maybeShowRateDialog: values 1 through 19 each just increment.
     */
    public final int getLaunchesAfterRequestRating() {
        if (launchesAfterRequestRating == null) {
            launchesAfterRequestRating = getPreferences().getInt("launchesAfterRequestRating", 1);
        }

        //noinspection ConstantConditions
        return launchesAfterRequestRating;
    }

    public final void setLaunchesAfterRequestRating(int launches) {
        launchesAfterRequestRating = launches;
        getPreferences().edit().putInt("launchesAfterRequestRating", launches).apply();
    }

    public final long getRequestRatingTime() {
        if (requestRatingTime == null) {
            // With nothing stored, the current time becomes the value and is written, so the five
            // days count from the first launch.
            setRequestRatingTime(getPreferences().getLong("requestRatingTime", System.currentTimeMillis()));
        }

        //noinspection ConstantConditions
        return requestRatingTime;
    }

    /**
     * The cache is set before the asynchronous apply(), so later getters see the new value at
     * once.
     */
    public final void setRequestRatingTime(long time) {
        requestRatingTime = time;
        getPreferences().edit().putLong("requestRatingTime", time).apply();
    }

    public final WeakReference<Context> getContextRef() {
        // Raised with the property name "context" when setContextRef was never called.
        if (contextRef == null)
            throw new UninitializedPropertyAccessException("context");
        return contextRef;
    }

    public final void setContextRef(WeakReference<Context> context) {
        RatePreferences.contextRef = context;
    }
}

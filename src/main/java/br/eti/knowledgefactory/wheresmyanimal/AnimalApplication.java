/*
 * Stores a weak reference to the Application in two static singletons, once per process and before
 * any activity's onCreate runs.
 */
package br.eti.knowledgefactory.wheresmyanimal;

import android.app.Application;

import app.core.RatePreferences;
import app.music.MusicManager;

import java.lang.ref.WeakReference;

/**
 * Hands the application Context to the preferences and the music before any screen starts.
 */
public final class AnimalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RatePreferences.instance.setContextRef(new WeakReference<>(this));
        MusicManager.INSTANCE.setContext(new WeakReference<>(this));
    }
}

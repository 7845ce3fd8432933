/*
 * Sets up the app process: on start it turns on Crashlytics crash reporting, then builds three
 * shared helpers (Preferences, TinyDB, DataWebServices) and keeps them in public static fields for
 * the rest of the code. The static fields stay null, and getInstance throws, until onCreate has
 * run.
 */
package com.solnobex.atenea360;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.solnobex.atenea360.data.cache.Preferences;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.utils.TinyDB;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    private static final String FATAL_NO_INSTANCE = "Fatal Error: No App instance found";

    public static Preferences preferences;

    public static TinyDB tinyDB;

    public static DataWebServices dataWebServices;

    private static App instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started before the helpers are built, so it is already active while
        // their constructors run.
        Fabric.with(this, new Crashlytics());

        instance = this;
        // Preferences and TinyDB get the application context rather than this, so they hold no
        // reference tied to a shorter-lived component.
        preferences = new Preferences(getApplicationContext());
        tinyDB = new TinyDB(getApplicationContext());
        dataWebServices = new DataWebServices();
    }

    /**
     * Throws IllegalArgumentException instead of returning null when called before onCreate has
     * stored instance.
     */
    public static synchronized App getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException(FATAL_NO_INSTANCE);
        }
        return instance;
    }
}

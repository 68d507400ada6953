/*
 * Keeps the running Application in a static field so getContext can hand it out anywhere; it is
 * null until onCreate runs.
 */
package com.tellanix.myday;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}

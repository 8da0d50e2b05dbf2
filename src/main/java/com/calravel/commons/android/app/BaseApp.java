package com.calravel.commons.android.app;

import android.app.Application;

/**
 * The app's Application; players without a Context of their own use the running instance.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }
}

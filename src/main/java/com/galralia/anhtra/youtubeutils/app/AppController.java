/*
 * Starts CommunicationService as soon as the process's Application is created. It keeps that
 * Application in a static field, so code without a Context can reach it through getContext.
 */
package com.galralia.anhtra.youtubeutils.app;

import android.app.Application;
import android.content.Context;

import com.galralia.anhtra.youtubeutils.CommunicationService;

public class AppController extends Application {
    private static AppController instance;
    public static boolean espConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(CommunicationService.getIntent(this));
    }

    public static Context getContext() {
        return instance;
    }
}

/*
 * A support-library loader that builds the app list on a background thread and caches it in
 * mInstalledApps. onStartLoading hands out the cache or forces a load. deliverResult stores every
 * result but passes it on only while started. onReset drops the cache, so the next start reloads.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Loads the installed apps that have a launch intent, sorted by label.
public class AppsLoader extends AsyncTaskLoader<ArrayList<AppModel>> {
    private ArrayList<AppModel> mInstalledApps;

    public AppsLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<AppModel> loadInBackground() {
        PackageManager manager = getContext().getPackageManager();
        ArrayList<AppModel> items = new ArrayList<AppModel>();
        for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            // Only packages for which PackageManager returns a launch intent are kept.
            if (manager.getLaunchIntentForPackage(info.packageName) != null) {
                items.add(new AppModel(info.packageName, info.loadLabel(manager).toString(), info.loadIcon(manager)));
            }
        }
        Collections.sort(items, new Comparator<AppModel>() {
            @Override
            public int compare(AppModel a, AppModel b) {
                // Case is ignored, so "camera" sorts before "Clock".
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        return items;
    }

    @Override
    public void deliverResult(ArrayList<AppModel> apps) {
        // The result is cached even when stopped, so one that arrives after onStopLoading is
        // handed out by the next onStartLoading without a reload.
        mInstalledApps = apps;
        if (isStarted()) {
            super.deliverResult(apps);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mInstalledApps != null) {
            deliverResult(mInstalledApps);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mInstalledApps = null;
    }
}

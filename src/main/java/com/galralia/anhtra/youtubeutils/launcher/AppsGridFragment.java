/*
 * Shows installed applications in a grid, with the list loaded off the main thread by AppsLoader
 * through the support LoaderManager. onActivityCreated builds the adapter and starts the loader,
 * and the loader callbacks then push results into that adapter or clear it. A tap stores the
 * chosen package in AppConfig under a key picked by the host HomeScreen's tag string, may launch
 * that package, and then finishes the host activity.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.galralia.anhtra.youtubeutils.app.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Demonstration of showing an application launcher as a grid.
 */
public class AppsGridFragment extends GridFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {
    private static final String TAG = AppsGridFragment.class.getSimpleName();
    // This is the Adapter being used to display the list of application items.
    AppListAdapter mAdapter;

    /**
     * The adapter is created before initLoader, because onLoadFinished writes into mAdapter and
     * may run as soon as an existing loader reconnects.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create an empty adapter we will use to display the loaded data.
        setEmptyText("No Applications");
        mAdapter = new AppListAdapter(getActivity());
        setGridAdapter(mAdapter);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.

        setGridShown(false);
        // Loader id 0 is the only loader here; if one with that id already exists, initLoader
        // reuses it and its cached result instead of creating a new AppsLoader.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        return new AppsLoader(getActivity());
    }


    /**
     * Animates the grid in only while the fragment is resumed; otherwise it switches without
     * animation.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<AppModel>> loader, ArrayList<AppModel> data) {
        mAdapter.setData(data);

        // The list should now be shown.
        if (isResumed()) {
            setGridShown(true);
        } else {
            setGridShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {
        // Clears the adapter so it no longer refers to the data of a loader that is being reset.
        mAdapter.setData(null);
    }

    /**
     * The host activity must be a HomeScreen because of the cast below. A tapped item is handled
     * only when its package has a launch intent.
     */
    @Override
    public void onGridItemClick(GridView g, View v, int position, long id) {
        AppModel appModel = (AppModel) getGridAdapter().getItem(position);
        if (appModel != null) {
            PackageManager manager = getActivity().getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(appModel.getApplicationPackageName());
            if (i != null) {
                String currentPackage = appModel.getApplicationPackageName();
                Log.e(TAG, "onGridItemClick: " + currentPackage);
                AppConfig config = AppConfig.getInstance(getContext());

                String type = ((HomeScreen) getActivity()).getTagString();
                // Under "clearCache", the tapped package replaces any different stored one. The
                // app is started, and today's date saved as MM/dd/yyyy, only when nothing was
                // stored before. For example, with nothing stored a tap saves the package and date
                // and launches it; with another package stored it only saves the new package.
                if (type.equalsIgnoreCase("clearCache")) {
                    String ezTVCache = config.getData("clearCache");
                    if (!ezTVCache.equals(currentPackage)) {
                        config.saveData("clearCache", currentPackage);
                    }
                    if (TextUtils.isEmpty(ezTVCache)) {
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                        String formattedDate = df.format(c.getTime());
                        config.saveData("dateClean", formattedDate);
                        startActivity(i);
                    }
                } else if (type.equalsIgnoreCase("tvOnline")) {
                    String ezTVOnline = config.getData("tvOnline");
                    if (!ezTVOnline.equals(currentPackage)) {
                        config.saveData("tvOnline", currentPackage);
                    }
                    if (TextUtils.isEmpty(ezTVOnline)) {
                        startActivity(i);
                    }
                }
                // Finishes the host activity after every tap whose package has a launch intent,
                // whichever branch ran.
                getActivity().finish();
            }
        }
    }
}

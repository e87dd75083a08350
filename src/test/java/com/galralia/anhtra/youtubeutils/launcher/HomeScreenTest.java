/*
 * Checks the app picker that the service opens with a "tagString" extra. The picker lists
 * installed launcher apps in a grid, and a tap saves the chosen package under that tag's setting
 * key, then closes. The tests show the chosen app started only when the key was empty before, and
 * "dateClean" being set for the clearCache tag.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galralia.anhtra.youtubeutils.R;
import com.galralia.anhtra.youtubeutils.TestSupport;
import com.galralia.anhtra.youtubeutils.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends TestSupport {

    // Opens the picker as the service does, and gives its grid once the apps are loaded.
    private static HomeScreen open(String tagString) throws InterruptedException {
        // Two launcher apps are installed so the grid has known entries before it loads.
        AppHost.installApp("com.example.clean", "Clean");
        AppHost.installApp("com.example.tv", "TV");
        HomeScreen picker = Robolectric.buildActivity(HomeScreen.class,
                new Intent(app(), HomeScreen.class).putExtra("tagString", tagString)).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        // Apps load after the screen is set up, so the grid is polled until the adapter has items.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return picker;
    }

    private static GridView grid(HomeScreen picker) {
        return picker.findViewById(R.id.grid);
    }

    @Test
    public void tapSavesTheChosenAppStartsItTheFirstTimeAndCloses() throws Exception {
        HomeScreen picker = open("clearCache");
        ListAdapter apps = grid(picker).getAdapter();
        // Three items for two installed apps; the installed ones come first in install order.
        assertEquals(3, apps.getCount());
        assertEquals("Clean", ((AppModel) apps.getItem(0)).getLabel());
        assertEquals("com.example.tv", ((AppModel) apps.getItem(1)).getApplicationPackageName());
        // Tapping position 0 picks Clean.
        grid(picker).performItemClick(null, 0, 0);
        assertEquals("com.example.clean", config().getData("clearCache"));
        // The clearCache tag also stores a non-empty dateClean.
        assertFalse(config().getData("dateClean").isEmpty());
        // With no app saved under clearCache before, the chosen app is started.
        assertEquals("com.example.clean", shadowOf(picker).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tapReplacesAnAppChosenBeforeWithoutStartingIt() throws Exception {
        // A package already saved under tvOnline makes the next tap a replacement.
        config().saveData("tvOnline", "com.example.clean");
        HomeScreen picker = open("tvOnline");
        grid(picker).performItemClick(null, 1, 1);
        assertEquals("com.example.tv", config().getData("tvOnline"));
        // A replacement only saves the new package; nothing is started, but the picker still
        // closes.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }
}

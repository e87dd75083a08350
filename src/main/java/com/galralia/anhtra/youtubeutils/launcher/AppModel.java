/*
 * An immutable value of package name, display label and icon, with all three fields final and set
 * once in the constructor.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import android.graphics.drawable.Drawable;

// One launchable app of the picker.
public class AppModel {
    private final String packageName;
    private final String label;
    private final Drawable icon;

    public AppModel(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public String getApplicationPackageName() {
        return packageName;
    }

    /**
     * AppsLoader sorts on this label and AppListAdapter shows it.
     */
    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}

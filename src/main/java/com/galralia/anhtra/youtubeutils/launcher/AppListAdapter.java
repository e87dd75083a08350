/*
 * Shows AppModel items one icon-and-label row each, reusing recycled views.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galralia.anhtra.youtubeutils.R;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AppModel> {
    private final LayoutInflater mInflater;

    public AppListAdapter(Context context) {
        super(context, R.layout.list_item_icon_text);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<AppModel> data) {
        // The content is replaced as a whole; a null list just empties the adapter.
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps its layout and only its icon and text are refilled, so
        // every view must come from list_item_icon_text.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.list_item_icon_text, parent, false);
        AppModel item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.text)).setText(item.getLabel());
        return view;
    }
}

/*
 * A reusable grid screen whose layout holds a GridView, its empty text and a progress container.
 * Callers set the adapter and the empty text, and choose whether the grid or the progress view
 * shows. Clicks are forwarded to onGridItemClick for subclasses. The view fields are filled in
 * onViewCreated, so the setters work only after the view exists.
 */
package com.galralia.anhtra.youtubeutils.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galralia.anhtra.youtubeutils.R;

/**
 * A fragment showing a grid of items from an adapter, with an empty text and a progress state.
 */
public class GridFragment extends Fragment {
    private ListAdapter mAdapter;
    private GridView mGrid;
    private TextView mEmptyView;
    private View mProgressContainer;
    private View mGridContainer;
    /**
     * This starts true, and setGridShown returns early when asked for the state it already holds.
     */
    private boolean mGridShown = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGrid = view.findViewById(R.id.grid);
        mEmptyView = view.findViewById(R.id.empty);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mGridContainer = view.findViewById(R.id.gridContainer);
        // The GridView shows mEmptyView by itself while the adapter has no items.
        mGrid.setEmptyView(mEmptyView);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onGridItemClick((GridView) parent, v, position, id);
            }
        });
    }

    /**
     * Empty hook; subclasses override it to react to a tap at position.
     */
    public void onGridItemClick(GridView g, View v, int position, long id) {
    }

    public void setGridAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mGrid.setAdapter(adapter);
    }

    public ListAdapter getGridAdapter() {
        return mAdapter;
    }

    public void setEmptyText(CharSequence text) {
        mEmptyView.setText(text);
    }

    public void setGridShown(boolean shown) {
        setGridShown(shown, true);
    }

    public void setGridShownNoAnimation(boolean shown) {
        setGridShown(shown, false);
    }

    private void setGridShown(boolean shown, boolean animate) {
        if (mGridShown == shown) {
            return;
        }
        mGridShown = shown;
        // Example: shown = true brings in the grid container and hides the progress one; false
        // does the reverse.
        View in = shown ? mGridContainer : mProgressContainer;
        View out = shown ? mProgressContainer : mGridContainer;
        if (animate) {
            out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
        // Visibility changes whether or not animate is set; the fades only play over the switch.
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
    }
}

/*
 * Wraps a BaseAdapter so that swipes on its list can be undone. When the adapter is attached to a
 * list, it creates a SwipeUndoTouchListener with the callback given to the constructor. It
 * installs that listener as the list's touch listener, except on a DynamicListView. getView
 * refuses to render until a list wrapper has been set.
 */
package com.nhaarman.listviewanimations.itemmanipulation.undo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

/**
 * Abstract adapter wrapper that adds the ability to undo swipe actions.
 */
public abstract class SwipeUndoAdapter extends BaseAdapterDecorator {

    private SwipeUndoTouchListener touchListener;

    private SwipeUndoCallback callback;

    @Override
    public void setListViewWrapper(ListViewWrapper listViewWrapper) {
        super.setListViewWrapper(listViewWrapper);
        // Each call builds a new listener and drops the previous one, so any positions queued in
        // the old listener are lost.
        touchListener = new SwipeUndoTouchListener(listViewWrapper, callback);

        // On a DynamicListView the listener is still created and stored, but it is not attached
        // here.
        if (listViewWrapper.getListView() instanceof DynamicListView) {
            return;
        }
        listViewWrapper.getListView().setOnTouchListener(touchListener);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Rendering fails with IllegalArgumentException for as long as getListViewWrapper() returns
        // null.
        if (getListViewWrapper() == null) {
            throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
        }
        return super.getView(position, convertView, parent);
    }

    protected SwipeUndoAdapter(final BaseAdapter baseAdapter, final SwipeUndoCallback callback) {
        super(baseAdapter);
        this.callback = callback;
    }

}

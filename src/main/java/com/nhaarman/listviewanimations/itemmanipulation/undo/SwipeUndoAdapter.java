package com.nhaarman.listviewanimations.itemmanipulation.undo;

import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.a.d;
import com.nhaarman.listviewanimations.b_2;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Abstract adapter wrapper that adds the ability to undo swipe actions.
 */
public abstract class SwipeUndoAdapter extends b_2 {

    private SwipeUndoTouchListener touchListener;

    private SwipeUndoCallback callback;

    @Override
    public void a(d viewAnimator) {
        super.a(viewAnimator);
        // The touch listener is rebuilt on every call and takes the value that callback holds at
        // that moment.
        touchListener = new SwipeUndoTouchListener(viewAnimator, callback);

        // A DynamicListView gets no touch listener from this adapter; every other list view
        // receives the newly built one.
        if (viewAnimator.h() instanceof DynamicListView) {
            return;
        }
        viewAnimator.h().setOnTouchListener(touchListener);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Rendering fails with IllegalArgumentException for as long as c() returns null.
        if (c() == null) {
            throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
        }
        return super.getView(position, convertView, parent);
    }

    protected SwipeUndoAdapter() {
        super(null);
    }

}

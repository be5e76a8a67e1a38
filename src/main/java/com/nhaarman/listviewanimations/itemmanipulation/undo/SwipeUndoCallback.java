package com.nhaarman.listviewanimations.itemmanipulation.undo;

import android.view.View;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

/**
 * Interface that can be implemented for custom behavior when a SwipeUndo occurs.
 */
public interface SwipeUndoCallback extends OnDismissCallback {

    /**
     * Called when a swipe is performed.
     *
     * @param view     The view that is being dismissed.
     * @param position The position in the list that the view was at.
     */
    void onSwipeUndo(final View view, final int position);

}

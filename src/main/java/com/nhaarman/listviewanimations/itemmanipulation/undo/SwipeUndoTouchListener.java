/*
 * Extends the swipe-dismiss touch listener so that flung rows are batched instead of removed one
 * at a time. Each fling records its view and position and reports them through onSwipeUndo.
 * finalizeDismiss does nothing while a swipe or dismiss animation is active. Once none are, it
 * collapses the queued views, passes the batched positions to the callback and shifts the stored
 * undo positions with PositionCompactor.
 */
package com.nhaarman.listviewanimations.itemmanipulation.undo;

import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SwipeUndoTouchListener extends SwipeDismissTouchListener {

    /**
     * Positions whose swipes can still be undone. willLeaveDataSetOnFling and hasPendingUndo read
     * them, and they are re-indexed after every batch.
     */
    private final Collection<Integer> undoPositions = new LinkedList<>();
    private final Map<Integer, View> viewsByPosition = new HashMap<>();

    /**
     * Positions in the current batch, cleared after each finalizeDismiss; PositionCompactor sorts
     * this list in place, in descending order.
     */
    private final List<Integer> dismissedPositions = new LinkedList<>();
    private final Collection<View> collapsingViews = new LinkedList<>();

    private final SwipeUndoCallback callback;

    public SwipeUndoTouchListener(final ListViewWrapper listViewWrapper, final SwipeUndoCallback callback) {
        super(listViewWrapper, callback);
        this.callback = callback;
    }

    @Override
    protected void finalizeDismiss() {
        // Compaction waits until both active counts are zero. Until then, the collected views and
        // positions stay queued for a later call.
        if (getActiveDismissCount() != 0 || getActiveSwipeCount() != 0) {
            return;
        }

        restoreViewPresentations(collapsingViews);
        notifyCallback(dismissedPositions);

        // Moves undo positions up past the removed rows. For example, undo {2,5,7} with dismissed
        // [5,3] becomes {2,6} after removing 5 and then {2,5} after removing 3.
        final Collection<Integer> newPositions = PositionCompactor.shiftPositions(undoPositions, dismissedPositions);
        undoPositions.clear();
        undoPositions.addAll(newPositions);

        collapsingViews.clear();
        dismissedPositions.clear();
    }

    @Override
    protected void restoreViewPresentation(final View dismissView) {
        super.restoreViewPresentation(dismissView);
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // The height is set to 0 after the base restore, so the restored view stays collapsed
        // instead of taking its full row height.
        lp.height = 0;
        dismissView.setLayoutParams(lp);
    }

    @Override
    protected boolean willLeaveDataSetOnFling(final View view, final int position) {
        return undoPositions.contains(position);
    }

    @Override
    protected void directDismiss(final int position) {
        dismissedPositions.add(position);
        // The position is queued before finalizeDismiss runs, so it is either processed now or
        // kept for the next call.
        finalizeDismiss();
    }

    @Override
    protected void afterViewFling(final View dismissView, final int dismissPosition) {
        super.afterViewFling(dismissView, dismissPosition);

        collapsingViews.add(dismissView);
        // Only queues the view and position; the removal itself waits for a later finalizeDismiss.
        dismissedPositions.add(dismissPosition);

        callback.onSwipeUndo(dismissView, dismissPosition);
    }

    /**
     * Returns whether there are pending views that can (still) be undone.
     *
     * @return true when there are pending actions that can be undone.
     */
    public boolean hasPendingUndo() {
        return !undoPositions.isEmpty();
    }

    /**
     * Dismisses all pending views.
     */
    public void dismissAllPending() {
        for (int pos : undoPositions) {
            final View view = viewsByPosition.get(pos);
            afterViewFling(view, pos);
        }
    }

}

package com.nhaarman.listviewanimations.itemmanipulation.undo;

import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.a.d;
import com.nhaarman.listviewanimations.itemmanipulation.c.c;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SwipeUndoTouchListener extends c {

    private final Collection<Integer> undoPositions = new LinkedList<>();
    private final Map<Integer, View> viewsByPosition = new HashMap<>();

    private final List<Integer> dismissedPositions = new LinkedList<>();
    private final Collection<View> collapsingViews = new LinkedList<>();

    private final SwipeUndoCallback callback;

    public SwipeUndoTouchListener(final d viewAnimator, final SwipeUndoCallback callback) {
        super(viewAnimator, callback);
        this.callback = callback;
    }

    @Override
    protected void a() {
        // Compaction waits until both b() and e() are zero. Until then, the collected views and
        // positions stay queued for a later call.
        if (b() != 0 || e() != 0) {
            return;
        }

        a(collapsingViews);
        a(dismissedPositions);

        // Undo positions are renumbered to account for the dismissals, so they keep pointing at
        // the same items. For example, undo {5} with dismissed {2} becomes {4}, and a dismissed
        // position is dropped.
        final Collection<Integer> newPositions = PositionCompactor.shiftPositions(undoPositions, dismissedPositions);
        undoPositions.clear();
        undoPositions.addAll(newPositions);

        // Both queues are cleared only after shiftPositions has read dismissedPositions.
        collapsingViews.clear();
        dismissedPositions.clear();
    }

    @Override
    protected void a(final View dismissView) {
        super.a(dismissView);
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        lp.height = 0;
        dismissView.setLayoutParams(lp);
    }

    @Override
    protected boolean a(final View view, final int position) {
        // Only positions that are still awaiting undo are reported as matching.
        return undoPositions.contains(position);
    }

    @Override
    protected void b(final int position) {
        // The position is queued and compaction is attempted at once.
        dismissedPositions.add(position);
        a();
    }

    @Override
    protected void b(final View dismissView, final int dismissPosition) {
        super.b(dismissView, dismissPosition);

        collapsingViews.add(dismissView);
        dismissedPositions.add(dismissPosition);

        // The callback runs after the view and position have been queued for collapse.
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
        // Each pending position goes through the same path as a single dismissal, with its view
        // looked up by position.
        for (int pos : undoPositions) {
            final View view = viewsByPosition.get(pos);
            b(view, pos);
        }
    }

}

/*
 * Exercises SwipeUndoAdapter through a subclass over a three-row ArrayAdapter whose callback
 * records each swipe as a view and a position. getView must refuse to run before a list wrapper is
 * set. Setting a wrapper on a DynamicListView must leave that list's touch listener alone. A fast
 * horizontal fling on a plain ListView must reach the callback with the exact row view and its
 * position. PositionCompactor.shiftPositions is checked on its own.
 */
package com.nhaarman.listviewanimations.itemmanipulation.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.util.AbsListViewWrapper;

import galvitia.com.acsontroubleshooting.AppTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SwipeUndoTest extends AppTestBase {

    /** The caller's subclass: rows come from the adapter it decorates. */
    private static class RowsUndoAdapter extends SwipeUndoAdapter {
        RowsUndoAdapter(BaseAdapter rows, SwipeUndoCallback callback) {
            super(rows, callback);
        }
    }

    /**
     * onSwipeUndo appends the view and then the position, two entries per call. JUnit builds a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<Object> reported = new ArrayList<Object>();

    private RowsUndoAdapter adapter(Activity activity) {
        BaseAdapter rows = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("one", "two", "three"));
        return new RowsUndoAdapter(rows, new SwipeUndoCallback() {
            @Override
            public void onSwipeUndo(View view, int position) {
                reported.add(view);
                reported.add(position);
            }

            @Override
            public void onDismiss(ViewGroup listView, int[] positions) {
            }
        });
    }

    @Test
    public void getViewIsRefusedBeforeTheWrapperAndDynamicListViewKeepsItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        RowsUndoAdapter adapter = adapter(activity);
        try {
            // Without a list wrapper, getView must throw IllegalArgumentException with exactly
            // this message.
            adapter.getView(0, null, list);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!", expected.getMessage());
        }

        DynamicListView dynamic = new DynamicListView(activity);
        // Records the listener DynamicListView set on itself; after the wrapper is set, that same
        // object must still be in place.
        View.OnTouchListener own = shadowOf(dynamic).getOnTouchListener();
        adapter.setListViewWrapper(new AbsListViewWrapper(dynamic));
        assertSame(own, shadowOf(dynamic).getOnTouchListener());
    }

    private static MotionEvent touch(long down, long time, int action, float x, float y) {
        return MotionEvent.obtain(down, time, action, x, y, 0);
    }

    @Test
    public void aRowFlungThroughTheAdaptersOwnListenerReachesTheCallerCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        RowsUndoAdapter adapter = adapter(activity);
        adapter.setListViewWrapper(new AbsListViewWrapper(list));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending layout so the list has child rows to touch.
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 10, y));
        // Sends five moves 10 ms apart, each adding a fifth of the width. With a width of 320, x
        // goes 74, 138, 202, 266, 330, ending past the right edge. The up event follows at the
        // full width after 60 ms.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(touch(down, down + step * 10, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 5f, y));
        }
        list.dispatchTouchEvent(touch(down, down + 60, MotionEvent.ACTION_UP, list.getWidth(), y));
        // Advances the clock by two seconds so anything posted after the fling runs before the
        // callback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Two entries means exactly one callback.
        assertEquals(2, reported.size());
        assertSame(row, reported.get(0));
        assertEquals(1, reported.get(1));
        // The reported view is the second row, position 1, showing "two".
        assertEquals("two", ((TextView) reported.get(0)).getText().toString());
    }

    @Test
    public void positionsShiftPastDismissedOnes() {
        // 2 is dismissed, so it drops out. 5 lies above it and becomes 4, while 1 lies below it
        // and stays 1; the order is kept.
        assertEquals(Arrays.asList(4, 1), new ArrayList<Integer>(PositionCompactor.shiftPositions(Arrays.asList(5, 1, 2), Arrays.asList(2))));
        // A position that is itself dismissed is dropped, leaving an empty result.
        assertTrue(PositionCompactor.shiftPositions(Arrays.asList(3), Arrays.asList(3)).isEmpty());
    }
}

package com.nhaarman.listviewanimations.itemmanipulation.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that helps compacting positions.
 */
class PositionCompactor {

    /**
     * Returns a list of all positions in <code>positions</code> taking into account the elements in
     * <code>dismissedPositions</code>.
     *
     * @param positions          all positions
     * @param dismissedPositions positions that need to be dismissed
     * @return a new list, with the positions shifted according to the dismissed positions
     */
    static Collection<Integer> shiftPositions(final Collection<Integer> positions, final List<Integer> dismissedPositions) {

        // The copy leaves the caller's collection untouched. dismissedPositions, however, is
        // sorted in place.
        Collection<Integer> positionCopy = new ArrayList<>(positions);

        // Sort them in descending order
        Collections.sort(dismissedPositions, Collections.reverseOrder());

        final Collection<Integer> output = new ArrayList<>();

        // Each pass renumbers the survivors against one dismissal. Example: positions {3,7} with
        // dismissed {2,5}. The pass for 5 gives {3,6}, and the pass for 2 gives {2,5}. A duplicate
        // dismissal shifts the survivors again.
        for (Integer dismissedPosition : dismissedPositions) {
            Iterator<Integer> iterator = positionCopy.iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();
                if (position > dismissedPosition) {
                    position--;
                    iterator.remove();
                } else if (position == dismissedPosition) {
                    // A position equal to the dismissed one leaves the result entirely.
                    iterator.remove();
                    // Don't add the position to the output.
                    continue;
                }

                output.add(position);
            }

            positionCopy.clear();
            positionCopy.addAll(output);
            output.clear();
        }

        // An empty dismissedPositions returns an unchanged copy.
        return positionCopy;
    }
}

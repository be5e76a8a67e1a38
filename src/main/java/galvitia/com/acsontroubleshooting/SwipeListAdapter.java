/*
 * Base list adapter for rows that can be swiped open. Every swipe-state call is forwarded to one
 * SwipeItemAdapterMangerImpl, which tracks open positions, open layouts and the mode. Subclasses
 * supply createItemView and bindItemView, and getView fixes the order in which they run.
 */
package galvitia.com.acsontroubleshooting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

public abstract class SwipeListAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {
    /**
     * Holds the open and closed state for this adapter's rows and layouts; it is built with this
     * adapter so it can refer back to it.
     */
    protected SwipeItemAdapterMangerImpl swipeHelper = new SwipeItemAdapterMangerImpl(this);

    public abstract View createItemView(int position, ViewGroup parent);

    public abstract void bindItemView(int position, View itemView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = createItemView(position, parent);
        swipeHelper.initialize(itemView, position);
        bindItemView(position, itemView);
        return itemView;
    }

    @Override
    public void openItem(int position) {
        swipeHelper.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        swipeHelper.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeHelper.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        swipeHelper.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        // Open positions as reported by the helper; the adapter itself keeps no copy.
        return swipeHelper.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return swipeHelper.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeHelper.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return swipeHelper.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return swipeHelper.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        swipeHelper.setMode(mode);
    }
}

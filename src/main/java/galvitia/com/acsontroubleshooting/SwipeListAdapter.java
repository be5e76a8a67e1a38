package galvitia.com.acsontroubleshooting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.b.b_2;

public abstract class SwipeListAdapter extends BaseAdapter implements com.daimajia.swipe.b.a_2, b_2 {
    protected com.daimajia.swipe.a.a_2 swipeHelper = new com.daimajia.swipe.a.a_2(this);

    public abstract View createItemView(int position, ViewGroup parent);

    public abstract void bindItemView(int position, View itemView);

    /**
     * Every call builds a fresh view through createItemView. The swipe helper attaches to it
     * before bindItemView fills it.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = createItemView(position, parent);
        swipeHelper.a(itemView, position);
        bindItemView(position, itemView);
        return itemView;
    }
}

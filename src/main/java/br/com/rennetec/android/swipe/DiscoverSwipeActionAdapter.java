/*
 * Adds no behaviour to SwipeActionAdapter: the constructor passes both arguments up, and the
 * listener interface only re-declares the parent's under this class.
 */
package br.com.rennetec.android.swipe;

import android.app.Activity;
import android.widget.BaseAdapter;

/** The swipe wrapper of the Discover list. */
public class DiscoverSwipeActionAdapter extends SwipeActionAdapter {

    public interface SwipeActionListener extends SwipeActionAdapter.SwipeActionListener {
    }

    public DiscoverSwipeActionAdapter(BaseAdapter adapter, Activity activity) {
        super(adapter, activity);
    }
}

// Stand-in for the Android support library's LinearLayoutManager (not served here): the direction a RecyclerView lists in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    final boolean reverseLayout;
    /**
     * Stays 0 unless set; the library returns -1 when no item is fully visible.
     */
    int first;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /** The item last scrolled to the start of the list. */
    public int findFirstCompletelyVisibleItemPosition() { return first; }
}

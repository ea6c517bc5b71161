// Stand-in for worker8's TourGuide ToolTip (not served here): keeps what it is told.
package tourguide.tourguide;

import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    public ViewGroup customView;
    /**
     * Gravity and shadow default to 0 and false here, unlike TourGuide, which defaults to centered
     * with a shadow.
     */
    public int gravity;
    public boolean shadow;
    public View.OnClickListener onClickListener;

    public ToolTip setCustomView(ViewGroup view) {
        customView = view;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ToolTip setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }
}

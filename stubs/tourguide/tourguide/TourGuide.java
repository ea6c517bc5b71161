// Stand-in for worker8's TourGuide (not served here): keeps what it is told; playOn shows the tooltip's view over the
// activity (no overlay or pointer), and cleanUp removes it.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Records the technique, tooltip and view; the technique and highlighted view are only stored.
 * playOn adds the tooltip's view to the decor view, centred horizontally at its gravity, and
 * cleanUp detaches it.
 */
public class TourGuide {
    public enum Technique { Click }

    public final Activity activity;
    public Technique technique;
    public ToolTip toolTip;
    public View highlightedView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide playOn(View view) {
        highlightedView = view;
        toolTip.customView.setOnClickListener(toolTip.onClickListener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(toolTip.customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, toolTip.gravity | Gravity.CENTER_HORIZONTAL));
        return this;
    }

    public void cleanUp() {
        ViewGroup parent = (ViewGroup) toolTip.customView.getParent();
        if (parent != null) parent.removeView(toolTip.customView);
    }
}

// Stand-in for the Android support library's ViewPager (not served here): shows the adapter's current page;
// a horizontal swipe or currentItem switches it and tells the listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    final List<OnPageChangeListener> listeners = new ArrayList<>();
    PagerAdapter adapter;
    Object page;
    int currentItem;
    int pageMargin;
    float downX;

    public ViewPager(Context context) { super(context); }
    public ViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public PagerAdapter getAdapter() { return adapter; }
    public void setAdapter(PagerAdapter adapter) {
        if (page != null) this.adapter.destroyItem(this, currentItem, page);
        page = null;
        this.adapter = adapter;
        adapter.pager = this;
        populate(0);
    }

    public int getCurrentItem() { return currentItem; }
    public void setCurrentItem(int item) {
        if (adapter == null || item == currentItem) return;
        int old = currentItem;
        populate(item);
        // This stub only ever calls onPageSelected, while the support library also reports
        // onPageScrolled and onPageScrollStateChanged as a page moves.
        if (currentItem != old) for (OnPageChangeListener listener : listeners) listener.onPageSelected(currentItem);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) { listeners.add(listener); }
    public int getPageMargin() { return pageMargin; }
    public void setPageMargin(int margin) { pageMargin = margin; }

    void populate(int item) {
        if (page != null) adapter.destroyItem(this, currentItem, page);
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // This stub holds only the current page, while the support library also keeps neighbouring
        // pages instantiated, one on each side by default.
        page = adapter.getCount() > 0 ? adapter.instantiateItem(this, currentItem) : null;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > slop();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > slop()) {
            setCurrentItem(currentItem + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }

    int slop() { return ViewConfiguration.get(getContext()).getScaledTouchSlop(); }
}

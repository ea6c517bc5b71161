// Stand-in for the Android support library's RecyclerView (not served here): binds every item of its adapter into a
// scrolling row or column, as its LinearLayoutManager says, and binds them again when the adapter reports a change.
// A scroll to a position brings that item to the start and tells the scroll listeners once it has settled.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) { this.itemView = itemView; }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.bindAll();
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
    }

    public static final int SCROLL_STATE_IDLE = 0;

    Adapter adapter;
    final java.util.List<OnScrollListener> scrollListeners = new java.util.ArrayList<>();
    LinearLayoutManager layoutManager;
    FrameLayout scroller;
    LinearLayout items;

    public RecyclerView(Context context) { super(context); }
    public RecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Adapter getAdapter() { return adapter; }
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bindAll();
    }

    public LinearLayoutManager getLayoutManager() { return layoutManager; }
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        removeAllViews();
        scroller = layoutManager.orientation == LinearLayoutManager.HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        items = new LinearLayout(getContext());
        items.setOrientation(layoutManager.orientation);
        scroller.addView(items);
        addView(scroller);
        bindAll();
    }

    public void smoothScrollToPosition(int position) {
        View item = items.getChildAt(layoutManager.reverseLayout ? items.getChildCount() - 1 - position : position);
        if (scroller instanceof ScrollView) ((ScrollView) scroller).smoothScrollTo(0, item.getTop());
        else ((HorizontalScrollView) scroller).smoothScrollTo(item.getLeft(), 0);
        layoutManager.first = position;
        // Listeners hear IDLE at once, before the smooth scroll has run and with no SETTLING
        // state; the support library reports SETTLING and then IDLE when the scroll ends.
        for (OnScrollListener l : scrollListeners) l.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }

    public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

    @SuppressWarnings("unchecked")
    void bindAll() {
        if (items == null || adapter == null) return;
        items.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // This stub creates a fresh holder for every item on each bind, while the support
            // library creates holders only for visible items and recycles them.
            ViewHolder holder = adapter.onCreateViewHolder(items, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            items.addView(holder.itemView, layoutManager.reverseLayout ? 0 : i);
        }
    }
}

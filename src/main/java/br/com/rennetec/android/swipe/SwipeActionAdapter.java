/*
 * Each row that getView builds is a FrameLayout holding one hidden child per registered
 * background, in registration order, with the wrapped adapter's row as the last child at index
 * backgrounds.size(), where move slides it. onTouch keeps the state of one gesture in downX,
 * downY, position, row and swiping. ACTION_DOWN records the touched row, MOVE turns into a swipe
 * once the finger has gone past the touch slop and more sideways than up or down, and UP or CANCEL
 * slides the row back and reports a long enough swipe. setListView has to come before touches,
 * since it installs the touch listener and direction reads the list's width. Every other
 * BaseAdapter call is passed on to the wrapped adapter.
 */
package br.com.rennetec.android.swipe;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a list adapter so its rows can be swiped sideways: the row slides over the background registered for that
 * direction, and a swipe past the normal fraction is reported to the listener with its list position (headers included).
 */
public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

    /**
     * hasActions is asked once when a swipe starts and again on release; onSwipe receives
     * one-element arrays holding the position and the direction.
     */
    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] positions, SwipeDirection[] directions);
    }

    private final BaseAdapter adapter;
    private final Activity activity;
    /**
     * LinkedHashMap keeps insertion order, which sets each background's child index in a row.
     */
    private final Map<SwipeDirection, Integer> backgrounds = new LinkedHashMap<>();
    private SwipeActionListener listener;
    private ListView listView;
    /**
     * Swipes at least this fraction of the list width count as far; with a width of 1080 px that
     * is 540 px.
     */
    private float farSwipeFraction = 0.5f;
    /**
     * A release needs at least this fraction of the width to be reported; 270 px on a 1080 px
     * list.
     */
    private float normalSwipeFraction = 0.25f;

    /**
     * The fields from here to swiping describe the gesture in progress and are reset on every
     * ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private int position;
    private FrameLayout row;
    private boolean swiping;

    public SwipeActionAdapter(BaseAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    public void addBackground(SwipeDirection direction, int layout) {
        backgrounds.put(direction, layout);
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    public void setFarSwipeFraction(float fraction) {
        farSwipeFraction = fraction;
    }

    public void setNormalSwipeFraction(float fraction) {
        normalSwipeFraction = fraction;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only rows tagged with this adapter are reused; any other convertView is ignored and a
        // new row is built.
        FrameLayout row = convertView != null && convertView.getTag() == this ? (FrameLayout) convertView : null;
        // The content view always sits after the backgrounds.
        int front = backgrounds.size();
        // The wrapped adapter gets the old content view to recycle, or null when a new row is
        // built.
        View content = adapter.getView(position, row == null ? null : row.getChildAt(front), parent);
        if (row == null) {
            row = new FrameLayout(activity);
            row.setTag(this);
            for (Map.Entry<SwipeDirection, Integer> background : backgrounds.entrySet()) {
                View view = LayoutInflater.from(activity).inflate(background.getValue(), row, false);
                // Each background is tagged with its direction so move can find it, and starts
                // hidden.
                view.setTag(background.getKey());
                view.setVisibility(View.INVISIBLE);
                row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // If the wrapped adapter returned a different view than the one in place, the old one is
        // swapped out; if it recycled the same view, the row is left as is.
        if (row.getChildAt(front) != content) {
            if (row.getChildCount() > front) row.removeViewAt(front);
            row.addView(content);
        }
        return row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // pointToPosition counts header rows too, so position is a list position, not an
                // index into the wrapped adapter.
                position = listView.pointToPosition((int) downX, (int) downY);
                // getChildAt indexes visible children, hence the subtraction of the first visible
                // position.
                View child = position == ListView.INVALID_POSITION ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
                // Rows not built by this adapter, such as headers, get a null row and cannot be
                // swiped.
                row = child != null && child.getTag() == this ? (FrameLayout) child : null;
                swiping = false;
                // Returning false leaves the down event to the list, so taps and scrolls still
                // begin normally.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null || listener == null) return false;
                float dx = event.getX() - downX;
                if (!swiping) {
                    // For example, with a slop of 16 px, dx 20 and dy 30, the move is more
                    // vertical than sideways, so it stays a scroll.
                    if (Math.abs(dx) < ViewConfiguration.get(activity).getScaledTouchSlop() || Math.abs(dx) < Math.abs(event.getY() - downY)) {
                        return false;
                    }
                    // The direction is judged from the current distance; if the listener has no
                    // action for it, row is cleared and the rest of the gesture is ignored.
                    if (!listener.hasActions(position, direction(dx))) {
                        row = null;
                        return false;
                    }
                    swiping = true;
                    // Stops the parents from taking the gesture over while the row follows the
                    // finger.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // the list must not take this gesture as a tap or a scroll
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // From here every move event is consumed and slides the row.
                move(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a swipe is left to the list.
                if (!swiping) return false;
                swiping = false;
                float distance = event.getX() - downX;
                SwipeDirection direction = direction(distance);
                // The row always slides back to its place on release; it is never left open.
                move(0);
                // Only a real ACTION_UP can report. For example, on a 1080 px list with the
                // default fractions, dx = -600 passes the 270 px minimum and reads as far left,
                // since it is past 540 px.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) >= normalSwipeFraction * listView.getWidth()
                        && listener.hasActions(position, direction)) {
                    listener.onSwipe(new int[]{position}, new SwipeDirection[]{direction});
                }
                return true;
        }
        return false;
    }

    private SwipeDirection direction(float dx) {
        // Far when the distance reaches farSwipeFraction of the list width; anything shorter is
        // normal, and dx = 0 counts as right.
        boolean far = Math.abs(dx) >= farSwipeFraction * listView.getWidth();
        if (dx < 0) return far ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_NORMAL_LEFT;
        return far ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
    }

    // Slides the row's content by dx and shows the background of that side (the exact direction's, else the normal one's)
    private void move(float dx) {
        SwipeDirection direction = direction(dx);
        if (!backgrounds.containsKey(direction)) {
            direction = direction.isLeft() ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }
        int front = backgrounds.size();
        row.getChildAt(front).setTranslationX(dx);
        for (int i = 0; i < front; i++) {
            View background = row.getChildAt(i);
            // With dx = 0, as on release, every background is hidden.
            background.setVisibility(dx != 0 && background.getTag() == direction ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * This and the methods below pass straight to the wrapped adapter, so positions, ids and view
     * types are the same as its own.
     */
    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches the
        // list directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}

package br.com.rennetec.android.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Draws a rounded box with a triangular pointer above or below it. The bounds height covers both
 * the box and the pointer.
 */
public class BubbleDrawable extends Drawable {

    // Constants
    private static final String TAG = "BubbleDrawable";

    // Pointer position constants
    public static final int LEFT   = 0;
    public static final int CENTER = 1;
    public static final int RIGHT  = 2;

    public static final int TOP    = 0;
    public static final int BOTTOM = 1;

    // Attributes
    private int         mColor;
    private float       mCornerRad;
    private int         mPointerPosition;
    private int         mPointerAlignment;
    private int         mPointerWidth;
    private int         mPointerHeight;

    // Auxiliary fields
    private Paint       mPaint;
    private Rect        mBoxPadding = new Rect();
    private RectF       mBoxRect;
    private Path        mPointer;
    private int         mBoxWidth;
    private int         mBoxHeight;

    public BubbleDrawable(int pointerAlignment, int pointerPosition, int backgroundColor) {
        setPointerAlignment(pointerAlignment);
        setPointerPosition(pointerPosition);
        initBubble(backgroundColor);
    }

    /**
     * Sets the padding of the box.
     * **Note:** The pointer is not included in padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mBoxPadding.left = left;
        mBoxPadding.top = top;
        mBoxPadding.right = right;
        mBoxPadding.bottom = bottom;
    }

    /**
     * Rounds the corners of the box.
     * */
    public void setCornerRadius(float cornerRadius) {
        mCornerRad = cornerRadius;
    }

    /**
     * Sets the position of the pointer: either LEFT, CENTER or RIGHT.
     * */
    public void setPointerAlignment(int value) {
        // Rejected values are logged, and the previous value stays in place (0 before any valid
        // call).
        if(value < 0 || value > 3)
            Log.e(TAG, "Invalid pointerAlignment argument");
        else
            mPointerAlignment = value;
    }

    /**
     * Sets the position of the pointer: either TOP or BOTTOM.
     * */
    public void setPointerPosition(int value) {
        if(value < 0 || value > 1)
            Log.e(TAG, "Invalid pointerPosition argument");
        else
            mPointerPosition = value;
    }

    /**
     * Sets the width of the pointer base.
     * */
    public void setPointerWidth(int value) {
        mPointerWidth = value;
    }

    /**
     * Sets the length from the pointer base to its peak.
     * */
    public void setPointerHeight(int value) {
        mPointerHeight = value;
    }

    private void initBubble(int backgroundColor) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mColor = backgroundColor;
        mPaint.setColor(mColor);
        mCornerRad = 0;
        setPointerWidth(40);
        setPointerHeight(40);
    }

    /**
     * Update the pointer path. The method must be called before
     * every draw call because the position of the pointer can
     * change anytime.
     */
    private void updatePointerPath() {
        float y;

        mPointer = new Path();
        mPointer.setFillType(Path.FillType.EVEN_ODD);

        switch(mPointerPosition) {
            case TOP:
                // The base sits on the box's top edge and the peak reaches y = 0.
                y = mPointerHeight;
                mPointer.moveTo(pointerHorizontalStart(), y);
                mPointer.rLineTo(mPointerWidth , 0);
                // Integer halving puts the peak at start + 20 for a 40 px width. close() joins the
                // last point back to the start.
                mPointer.rLineTo(-(mPointerWidth / 2), -mPointerHeight);
                mPointer.rLineTo(-(mPointerWidth / 2), mPointerHeight);
                mPointer.close();
                break;
            case BOTTOM:
                // The base sits on the box's bottom edge and the peak points down into the space
                // left below it.
                y = mBoxHeight;
                mPointer.moveTo(pointerHorizontalStart(), y);
                mPointer.rLineTo(mPointerWidth , 0);
                mPointer.rLineTo(-(mPointerWidth / 2), mPointerHeight);
                mPointer.rLineTo(-(mPointerWidth / 2), -mPointerHeight);
                mPointer.close();
                break;
        }
    }

    /**
     * Returns the horizontal point in the X-axis from which
     * the bubble pointer is placed, based on its alignment.
     */
    private float pointerHorizontalStart() {
        float start = 0;

        switch (mPointerAlignment) {
            case LEFT:
                // Keeps the pointer 10 px clear of the rounded corner.
                start = mCornerRad + 10;
                break;
            case CENTER:
                // For a 300 px box and a 40 px pointer this is 150 - 20 = 130.
                start = (mBoxWidth / 2) - (mPointerWidth / 2);
                break;
            case RIGHT:
                // This mirrors LEFT. A 300 px box with radius 8 and a 40 px pointer gives 300 - 8
                // - 40 - 10 = 242.
                start = mBoxWidth - mCornerRad - (float)mPointerWidth - 10;
                break;
        }

        return start;
    }

    @Override
    public void draw(Canvas canvas) {
        switch (mPointerPosition) {
            case TOP:
                // With the pointer on top, the box is shifted down by the pointer height, so its
                // bottom meets the bounds bottom.
                mBoxRect = new RectF(0, mPointerHeight, mBoxWidth, mBoxHeight + mPointerHeight);
                canvas.drawRoundRect(mBoxRect, mCornerRad, mCornerRad, mPaint);
                break;
            case BOTTOM:
                mBoxRect = new RectF(0, 0, mBoxWidth, mBoxHeight);
                canvas.drawRoundRect(mBoxRect, mCornerRad, mCornerRad, mPaint);
                break;
        }

        // Update path every draw due to pointer's alignment update
        updatePointerPath();
        canvas.drawPath(mPointer, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        // Do nothing
    }

    @Override
    public int getOpacity() {
        // The corners and the area beside the pointer are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Adds the pointer height on its side, so content is laid out inside the box and not over
        // the pointer.
        padding.set(mBoxPadding);

        switch(mPointerPosition) {
            case TOP:
                padding.top += mPointerHeight;
                break;
            case BOTTOM:
                padding.bottom += mPointerHeight;
                break;
        }

        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mBoxWidth = bounds.width();
        // The box takes the bounds height minus the pointer. For example, 200 px bounds with a 40
        // px pointer leave a 160 px box. This is recomputed only when the bounds change.
        mBoxHeight = getBounds().height() - mPointerHeight;
        super.onBoundsChange(bounds);
    }
}

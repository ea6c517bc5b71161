// Stand-in for android-maps-utils' IconGenerator (not served here): draws the text on a rounded box of the set colour into a Bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws the text into a bitmap whose size is the measured text plus 8 dp of padding on every side,
 * over a rounded box of the set colour rather than the library's speech-bubble background.
 */
public class IconGenerator {
    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public IconGenerator(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
        boxPaint.setColor(Color.WHITE);
    }

    public void setTextAppearance(int resId) {
        TypedArray a = context.obtainStyledAttributes(resId,
                new int[]{android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor});
        textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
        textPaint.setTypeface(Typeface.defaultFromStyle(a.getInt(1, Typeface.NORMAL)));
        textPaint.setColor(a.getColor(2, textPaint.getColor()));
        a.recycle();
    }

    public void setColor(int color) {
        boxPaint.setColor(color);
    }

    public Bitmap makeIcon(String text) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float pad = 8 * density;
        int width = (int) Math.ceil(textPaint.measureText(text) + 2 * pad);
        int height = (int) Math.ceil(fm.descent - fm.ascent + 2 * pad);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(0, 0, width, height, 4 * density, 4 * density, boxPaint);
        canvas.drawText(text, pad, pad - fm.ascent, textPaint);
        return bitmap;
    }

    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1f;
    }
}

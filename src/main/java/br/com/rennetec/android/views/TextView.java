/*
 * Gives a text view built from layout XML the condensed bold font from the app's assets.
 */
package br.com.rennetec.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView element that uses the condensed bold font.
 */
public class TextView extends android.widget.TextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Typeface is created from the asset file each time a view is constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "helvetica-neue-condensed-bold.ttf"));
    }
}

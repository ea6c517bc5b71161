package br.com.rennetec.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import br.com.rennetec.android.utils.CampaignUtil;

/**
 * Campaign TextView element that changes the text color based on
 * the current campaign and uses the condensed bold font.
 */
public class CampaignFontTextView extends android.widget.TextView {
    public CampaignFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(CampaignUtil.Companion.getPrimaryColor(context));
        setTypeface(Typeface.createFromAsset(context.getAssets(), "helvetica-neue-condensed-bold.ttf"));
    }
}

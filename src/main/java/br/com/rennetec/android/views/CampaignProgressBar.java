/*
 * Tints the indeterminate drawable of a standard progress bar with the color from CampaignUtil's
 * getPrimaryColor for the given context. Each constructor first calls the matching ProgressBar
 * constructor, so the drawable exists before the filter is applied.
 */
package br.com.rennetec.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import br.com.rennetec.android.utils.CampaignUtil;

/**
 * Progress bar whose indeterminate drawable is tinted
 * with the campaign's primary color
 */
public class CampaignProgressBar extends ProgressBar {
    public CampaignProgressBar(Context context) {
        super(context);
        // SRC_IN keeps the drawable's opaque shape and fills it with the primary color, so the
        // animation stays visible but recolored.
        getIndeterminateDrawable().setColorFilter(CampaignUtil.Companion.getPrimaryColor(context),
                PorterDuff.Mode.SRC_IN);
    }

    public CampaignProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        getIndeterminateDrawable().setColorFilter(
                CampaignUtil.Companion.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
    }

    public CampaignProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getIndeterminateDrawable().setColorFilter(
                CampaignUtil.Companion.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
    }

}

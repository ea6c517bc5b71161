package br.com.rennetec.android.views;

import android.content.Context;
import android.util.AttributeSet;

import br.com.rennetec.android.utils.CampaignUtil;

/**
 * Campaign TextView element that changes the text color
 * based on the current campaign.
 */
public class CampaignTextView extends android.widget.TextView {
    public CampaignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(CampaignUtil.Companion.getPrimaryColor(context));
    }
}

package br.com.rennetec.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.rennetec.android.utils.CampaignUtil;

public class CampaignImageView extends ImageView {
    public CampaignImageView(Context context) {
        super(context);
        // A view built from code has no image yet, so there is nothing to tint.
        if (getDrawable() == null) return;
        // The drawable is wrapped before tinting and set back, so the view shows the tinted
        // wrapper.
        Drawable icon = DrawableCompat.wrap(getDrawable());
        DrawableCompat.setTint(icon, CampaignUtil.Companion.getPrimaryColor(context));
        setImageDrawable(icon);
    }

    public CampaignImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the one-argument constructor, this one does not check for null and expects an
        // image from the attributes.
        Drawable icon = DrawableCompat.wrap(getDrawable());
        DrawableCompat.setTint(icon, CampaignUtil.Companion.getPrimaryColor(context));
        setImageDrawable(icon);
    }

    public CampaignImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable icon = DrawableCompat.wrap(getDrawable());
        DrawableCompat.setTint(icon, CampaignUtil.Companion.getPrimaryColor(context));
        setImageDrawable(icon);
    }
}

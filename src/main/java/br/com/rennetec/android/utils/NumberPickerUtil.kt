/*
 * Recolors a NumberPicker's selection divider by writing a ColorDrawable into its private field
 * through reflection.
 */
package br.com.rennetec.android.utils

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.widget.NumberPicker

class NumberPickerUtil {

    companion object {
        // Replaces the picker's private divider drawable via reflection
        fun setDividerColor(picker: NumberPicker, color: Int) {
            val pickerFields = NumberPicker::class.java.declaredFields
            for (pf in pickerFields) {
                // Only the first field with this exact name is replaced; if none exists, the
                // picker is left unchanged.
                if (pf.name == "mSelectionDivider") {
                    pf.isAccessible = true
                    // Failures are printed and swallowed, so the caller gets no signal.
                    try {
                        pf.set(picker, ColorDrawable(color))
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } catch (e: Resources.NotFoundException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }

                    break
                }
            }
        }
    }

}

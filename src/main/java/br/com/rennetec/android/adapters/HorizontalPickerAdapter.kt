/*
 * Horizontal RecyclerView picker where the constructor's type decides what each dataList element
 * is: a String for TYPE_CHAIR, a SearchDate for TYPE_DATE, or a Pair of label and value for
 * TYPE_HOUR. Every row uses one layout. Tapping a row scrolls the same RecyclerView to it.
 * goToPosition and getPositionFromValue let callers move the picker to a stored value, and
 * swapData replaces the list.
 */
package br.com.rennetec.android.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.model.SearchDate

class HorizontalPickerAdapter(private val context: Context, private var dataList: List<Any?>?, private val type: Int, private val recyclerView: RecyclerView) : RecyclerView.Adapter<HorizontalPickerAdapter.TextVH>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HorizontalPickerAdapter.TextVH {
        val view = LayoutInflater.from(context).inflate(R.layout.home_filter_horizontal_item, viewGroup, false)
        return TextVH(view)
    }

    override fun onBindViewHolder(vh: HorizontalPickerAdapter.TextVH, i: Int) {
        @Suppress("UNCHECKED_CAST")
        when (type) {
            TYPE_CHAIR -> {
                val name = dataList!![i] as String
                vh.pickerTxt.text = name
                // Only date rows use the second text line, so chair and hour rows hide it.
                vh.pickerTxt2.setVisibility(View.GONE)
                vh.value.text = name
            }
            TYPE_DATE -> {
                val date = dataList!![i] as SearchDate
                vh.pickerTxt.text = date.name
                vh.pickerTxt2.text = date.date
                vh.value.text = date.value
            }
            TYPE_HOUR -> {
                // The Pair's first part is the label shown, and its second part is the value that
                // getPositionFromValue matches.
                val hour = dataList!![i] as Pair<String, String>
                vh.pickerTxt.text = hour.first
                vh.pickerTxt2.setVisibility(View.GONE)
                vh.value.text = hour.second
            }
        }
        // The listener keeps the position i from bind time and scrolls the list to that row.
        vh.container.setOnClickListener(View.OnClickListener {
            recyclerView.smoothScrollToPosition(i)
        })
    }

    override fun getItemCount(): Int {
        // Expects dataList to be set, since every method reads it with !!.
        return dataList!!.size
    }

    fun swapData(newData: List<Any?>) {
        this.dataList = newData
        // Rebinds every row because no per-item change is worked out.
        notifyDataSetChanged()
    }

    fun goToPosition(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }

    /**
     * Gets the position based on the Value string of the type.
     *
     * @param string Value of the position. Can be either the date value or hour value
     * @return The position of the element with that string value.
     */
    fun getPositionFromValue(string: String): Int {
        // For example, hours [("9h","09:00"),("10h","10:00")] searched for "10:00" give 1. Chair
        // lists are not searched, and an unmatched value also gives 0, so the first row is the
        // fallback.
        when (type) {
            TYPE_DATE -> {
                dataList!!.forEachIndexed { i, o -> if ((o as SearchDate).value.equals(string)) {
                    return i
                } }
            }
            TYPE_HOUR -> {
                dataList!!.forEachIndexed { i, o -> if ((o as Pair<String, String>).second.equals(string)) {
                    return i
                } }
            }
        }
        return 0
    }

    class TextVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: RelativeLayout
        var pickerTxt: TextView
        var pickerTxt2: TextView
        var value: TextView

        init {
            // Views are looked up once per holder, so binding only sets their contents.
            container = itemView.findViewById(R.id.home_filter_horizontal_container)
            pickerTxt = itemView.findViewById(R.id.home_filter_horizontal_text)
            pickerTxt2 = itemView.findViewById(R.id.home_filter_horizontal_text2)
            value = itemView.findViewById(R.id.home_filter_horizontal_value)
        }
    }

    companion object {
        val TYPE_CHAIR = 1
        val TYPE_DATE = 2
        val TYPE_HOUR = 3
    }

}

/*
 * ArrayAdapter that lists Subscription.Motive items and shows each title in a pause_list_item row.
 * It starts empty with no resource id, so items come through the inherited ArrayAdapter methods.
 */
package br.com.rennetec.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import br.com.rennetec.android.R
import br.com.rennetec.android.model.Subscription

class MotiveAdapter : ArrayAdapter<Subscription.Motive> {

    val inflater: LayoutInflater

    constructor(context: Context) : super(context, 0) {
        this.inflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val motive = getItem(position)
        // Reuses the recycled convertView when the list passes one and inflates a new row only
        // otherwise.
        val view = convertView ?: inflater.inflate(R.layout.pause_list_item, parent, false)

        val itemTitle = view.findViewById<TextView>(R.id.item_text)
        itemTitle.text = motive.title
        return view
    }
}

/*
 * Shows each Subscription.Cycle as one pause_list_item row whose text is the cycle's description,
 * and reuses a recycled row when the list passes one in.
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

/**
 * The resource id 0 is never used for inflation, because getView is overridden and inflates its
 * own layout.
 */
class PauseAdapter(context: Context) : ArrayAdapter<Subscription.Cycle>(context, 0) {
    val inflater = LayoutInflater.from(context)

    override fun getView(
            position: Int, convertView: View?, parent: ViewGroup
    ): View {
        val cycle = getItem(position)
        val view: View
        if (convertView != null) {
            view = convertView
        } else {
            view = inflater.inflate(R.layout.pause_list_item, parent, false)
        }

        (view.findViewById(R.id.item_text) as TextView).text = cycle.description

        return view
    }
}

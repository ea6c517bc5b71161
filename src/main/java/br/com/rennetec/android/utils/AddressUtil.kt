/*
 * Builds a dialog listing two route apps by name. Picking one logs the choice, then opens that
 * app's directions link to the restaurant's coordinates with ACTION_VIEW.
 */
package br.com.rennetec.android.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import br.com.rennetec.android.model.Restaurant

object AddressUtil {

    // "Trace route" chooser: opens the restaurant's location in a maps app (or the browser)
    fun initAdressDialog(restaurant: Restaurant, activity: Activity): AlertDialog {
        // Coordinates are joined as "latitude,longitude", for example "10.0,20.0", and used by
        // both links.
        val destination = "${restaurant.latitude},${restaurant.longitude}"
        val routes = arrayOf(
                Pair("Google Maps", "https://www.google.com/maps/dir/?api=1&destination=$destination"),
                Pair("Waze", "https://waze.com/ul?ll=$destination&navigate=yes"))
        return AlertDialog.Builder(activity)
                .setTitle(restaurant.address)
                .setItems(routes.map { it.first }.toTypedArray()) { _, which ->
                    EventUtil.logTraceRouteEvent(routes[which].first, restaurant.name)
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(routes[which].second)))
                }
                .create()
    }
}

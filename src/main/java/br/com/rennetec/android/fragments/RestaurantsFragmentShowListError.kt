package br.com.rennetec.android.fragments

import android.app.AlertDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import br.com.rennetec.android.R
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.ecard_now
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.HttpBase

/**
 * Error callback for a page of the restaurant list.
 */
internal class RestaurantsFragmentShowListError(private val fragment: RestaurantsFragment) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        // Does nothing once the fragment is detached, since it needs its resources and views.
        if (fragment.isAdded) {
            // The header is hidden only when the list has no rows left.
            if (fragment.restaurantListView!!.count == 0 && fragment.listHeader != null) {
                fragment.listHeader!!.visibility = View.GONE
            }

            fragment.fragmentView!!.findViewById<SwipeRefreshLayout>(R.id.home_refresh).isRefreshing = false
            // The page number was advanced for this request. Stepping it back lets the same page
            // be asked for again.
            fragment.page--

            if (e!!.message.equals(fragment.resources.getString(R.string.error_general_no_conectivity))) {
                // Offline: offer to open the locally stored ecard, if there is one
                val db = DaoMaster.DevOpenHelper(fragment.context!!, "inner-db", null).writableDatabase
                val daoMaster = DaoMaster(db)
                val daoSession = daoMaster.newSession()
                val ecardDao = daoSession.ecard_nowDao

                val now = ecardDao.loadAll()
                // The rows are already loaded into memory, so the database is closed before the
                // dialog uses them.
                db.close()

                var first: ecard_now? = null
                var message = fragment.resources.getString(R.string.error_general_no_conectivity)
                // With a stored ecard, the message gains a second line and the dialog gets a
                // button to open that ecard.
                if (now.isNotEmpty()) {
                    first = now.first()
                    if (first != null) {
                        message += "\n" + fragment.resources.getString(R.string.error_general_no_conectivity_ecard)
                    }
                }

                val alertConnection = AlertDialog.Builder(fragment.context!!)
                val finalFirst = first
                if (finalFirst != null) {
                    alertConnection.setPositiveButton("Ver ecard") { _, _ ->
                        val ecard = EcardNow.fromDBEcardNow(finalFirst)
                        ecard.nextStep(fragment.context!!, false, false, false, null)
                    }
                }
                alertConnection.setNegativeButton("Agora não") { _, _ -> }
                alertConnection.setMessage(message)
                alertConnection.show()
            }
            else {
                HttpBase.handleException(e, fragment.context!!)
            }
        }
    }

}

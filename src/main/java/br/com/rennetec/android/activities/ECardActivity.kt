/*
 * Full-screen e-card. The intent brings a reservation or, with isNow, an EcardNow. card() picks
 * one of four fragments, depending on which of the two is set and whether the back is showing.
 * flipCard toggles that flag and swaps the fragment, and back from the back side flips to the
 * front instead of leaving. The platform fragmentManager is used because card() returns
 * android.app.Fragment.
 */
package br.com.rennetec.android.activities

import android.net.Uri
import android.os.Bundle
import android.view.View

import br.com.rennetec.android.R
import br.com.rennetec.android.fragments.ECardNowBackFragment
import br.com.rennetec.android.fragments.ECardNowFrontFragment
import br.com.rennetec.android.fragments.ECardReservationBackFragment
import br.com.rennetec.android.fragments.ECardReservationFrontFragment
import br.com.rennetec.android.model.EcardNow
import br.com.rennetec.android.model.Reservation

// E-card of a reservation or of a "now" offer: a front and a back that flip
class ECardActivity : BaseActivity(), ECardNowFrontFragment.OnFragmentInteractionListener, ECardNowBackFragment.OnFragmentInteractionListener,
    ECardReservationFrontFragment.OnFragmentInteractionListener, ECardReservationBackFragment.OnFragmentInteractionListener {
    var reservation: Reservation? = null
    var ecardNow: EcardNow? = null
    var saveEcard = false
    /**
     * When true, onPostCreate shows no share hint on the reservation front.
     */
    var isCancelled = false
    var showingBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecard)
        reservation = intent.getSerializableExtra("reservation") as Reservation?
        if (intent.getBooleanExtra("isNow", false)) ecardNow = intent.getSerializableExtra("reservationNow") as EcardNow?
        saveEcard = intent.getBooleanExtra("saveEcard", false)
        // Runs on every creation, recreation included. showingBack starts false, so the card
        // always opens on its front.
        fragmentManager.beginTransaction().replace(R.id.ecard_container, card()).commit()
        hide()
    }

    // The share hint, over the front the card opens with, until the user taps it
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val front = fragmentManager.findFragmentById(R.id.ecard_container)
        if (front is ECardNowFrontFragment) front.loadTutorial(front.view, layoutInflater, this)
        if (front is ECardReservationFrontFragment && !isCancelled) front.loadTutorial(front.view, layoutInflater, this)
    }

    fun card(): android.app.Fragment = when {
        // The now offer wins over a reservation, and in each case the back is chosen only while
        // showingBack is set. The reservation fragments take no arguments.
        ecardNow != null && showingBack -> ECardNowBackFragment.newInstance(ecardNow!!)
        ecardNow != null -> ECardNowFrontFragment.newInstance(ecardNow!!)
        showingBack -> ECardReservationBackFragment.newInstance()
        else -> ECardReservationFrontFragment.newInstance()
    }

    fun flipCard() {
        showingBack = !showingBack
        fragmentManager.beginTransaction().replace(R.id.ecard_container, card()).commit()
    }

    // Hides the system bars again (the e-card is shown full screen)
    fun hide() {
        // With IMMERSIVE_STICKY a swipe shows the bars only briefly, then they hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun updateReservation(reservation: Reservation) {
        this.reservation = reservation
    }

    override fun onBackPressed() {
        if (showingBack) flipCard() else super.onBackPressed()
    }

    override fun onFragmentInteraction(uri: Uri) {}
}

package br.com.rennetec.android.fragments

import android.content.DialogInterface

/**
 * Does nothing; the dialog closes on its own after a button click.
 */
internal object HistoryFragmentCloseDialog : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }

}

package br.com.rennetec.android.fragments

import android.content.DialogInterface

internal object HistoryFragmentShowConnectionErrorDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }

}

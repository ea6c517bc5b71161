package br.com.rennetec.android.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False also when there is no active network at all.
        return manager.activeNetworkInfo?.isConnected == true
    }
}

package br.com.rennetec.android.model

import okhttp3.HttpUrl

// Reservations host, v5 API for the app ("rennetec/..." paths, LdRV5 parameters); it answers inside a "data" envelope
object HttpApiV5Client {

    fun builder(url: String): HttpUrl.Builder {
        return HttpLdRV5.builder(url)
    }
}

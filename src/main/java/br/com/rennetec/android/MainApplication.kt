package br.com.rennetec.android

import android.app.Application
import android.content.Context

class MainApplication : Application() {

    companion object {
        var context: Context? = null

        @get:JvmName("apllicationContext")
        val apllicationContext: Context
            get() = context!!

        fun getApllicationContext(): Context = context!!
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}

package br.com.rennetec.android.fragments

internal object ProfileFragmentGetNotificationsClosure3 : Function1<Exception?, Unit> {
    override fun invoke(e: Exception?) {
    }

}

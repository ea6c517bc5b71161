package br.com.rennetec.android.fragments

/**
 * Error callback that drops the failure: a failed user details fetch shows nothing.
 */
internal object ProfileFragmentIgnoreUserDetailsError : Function1<Exception?, Unit> {
    override fun invoke(e: Exception?) {
    }

}

/*
 * Appends the session token, when a user is logged in, and fixed tracking parameters to a URL for
 * web views.
 */
package br.com.rennetec.android.utils

import br.com.rennetec.android.model.User

class WebviewUtil {

    companion object {

        fun addRennetecParams(url: String): String{
            var finalUrl = url
            // Picks & or ? by whether a query exists, e.g. /home with a logged-in user becomes
            // /home?auth_token=T&utm_source=..., and /home?p=1 logged out becomes
            // /home?p=1&utm_source=...
            if(url.contains("?")){
                    if(User.logged){
                        finalUrl += "&auth_token=${User.authtoken}&"
                    } else {
                        finalUrl += "&"
                    }
            } else {
                if(User.logged){
                    finalUrl += "?auth_token=${User.authtoken}&"
                } else {
                    finalUrl += "?"
                }
            }
            finalUrl += "utm_source=${RennetecSettings.utm_source}"
            finalUrl += "&utm_medium=${RennetecSettings.utm_medium}"
            finalUrl += "&utm_campaign=${RennetecSettings.utm_campaign ?: ""}"
            finalUrl += "&utm_version=${RennetecSettings.utm_version}"
            return finalUrl
        }

    }

}

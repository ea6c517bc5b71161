/*
 * Four lowercase constants naming app views, ordered by declaration.
 */
package br.com.rennetec.android.model

enum class Activities {
    map,
    list,
    favorite,
    webview
}

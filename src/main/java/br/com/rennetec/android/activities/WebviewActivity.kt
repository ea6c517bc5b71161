/*
 * Shows the "url" extra, passed through WebviewUtil.addRennetecParams, in a WebView with
 * JavaScript on, under the "title" extra.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import br.com.rennetec.android.utils.WebviewUtil

// Shows a page of the site (extras "title", "url")
class WebviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Setting a plain WebViewClient keeps links opening inside this WebView instead of going
        // to an outside browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // A missing url extra becomes an empty string.
        webView.loadUrl(WebviewUtil.addRennetecParams(intent.getStringExtra("url") ?: ""))
    }
}

/*
 * Base for screens that show a page in a WebView built in code, with JavaScript on and the cache
 * preferred over the network. Subclasses supply name. A name starting with http is fetched with
 * Fuel, and the HTML is stored in prefs keyed by the URL for offline use. Any other name loads
 * from the app's www assets.
 */
package com.valterio.fidsdom.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.valterio.fidsdom.utils.isNetworkAvailable
import com.github.kittinunf.fuel.httpGet

abstract class WebActivity: BaseActivity() {
    abstract val name: String
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)

        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        val url = if (name.startsWith("http")) name else "file:///android_asset/www/${name}"
        if (url.startsWith("http")) {
            if (isNetworkAvailable(this)) {
                url.httpGet().responseString { _, _, result ->
                    // A failed request shows the last cached copy, as offline does; with none the
                    // WebView stays blank.
                    val html = result.component1() ?: prefs.getString(url, null) ?: return@responseString
                    webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
                    // This writes the shown HTML back under the URL, so the next offline visit
                    // gets it.
                    prefs.edit().putString(url, html).apply()
                }
            } else {
                // Offline: show the last cached copy of the page, if any
                val page = prefs.getString(url, null)
                if (page != null) webView.loadDataWithBaseURL(url, page, "text/html", "utf-8", null)
            }
        } else {
            // Asset pages load directly and skip the network and prefs cache.
            webView.loadUrl(url)
        }
    }
}

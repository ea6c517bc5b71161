/*
 * Builds request URLs against a fixed mock base URL in the same two steps as the real API helper.
 * It appends a single placeholder query parameter instead of device, campaign and location values.
 */
package br.com.rennetec.android.model

import okhttp3.HttpUrl

open class HttpMock {

  companion object {

    val URL: String
      get() {
        return "http://www.mocky.io/v2/"
      }

    fun builder(url: String): HttpUrl.Builder {
      val httpUrl = HttpUrl.parse(URL + url)
      val builder = httpUrl.newBuilder()
      return addRennetecParameters(builder)
    }

    fun addRennetecParameters(builder: HttpUrl.Builder): HttpUrl.Builder {
      var builder = builder
      builder = builder.addQueryParameter("example key", "example string value")
      return builder
    }

  }

}

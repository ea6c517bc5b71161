/*
 * Builds request URLs for the API whose base address comes from RennetecSettings. builder joins
 * that base with a relative path, parses it with OkHttp's HttpUrl, and passes the result to
 * addRennetecParameters, which appends the shared query parameters. Latitude and longitude are
 * added only when fine-location permission is granted and a latitude is known.
 */
package br.com.rennetec.android.model

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.LocationUtil
import okhttp3.HttpUrl

class HttpLdRV5 {

  companion object {

    fun getURL(): String {
      return RennetecSettings.ldRV5APIURL
    }

    fun builder(url: String): HttpUrl.Builder {
      // The path is appended to the base by plain string concatenation, so any slash between them
      // must come from the base or the path.
      val httpUrl = HttpUrl.parse(getURL() + url)
      val builder = httpUrl.newBuilder()
      return addRennetecParameters(builder)
    }

    fun addRennetecParameters(builder: HttpUrl.Builder): HttpUrl.Builder {
      var builder = builder

      if (ContextCompat.checkSelfPermission(MainApplication.apllicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        if (LocationUtil.latitude != null) {
          // Concatenating with an empty string turns the stored coordinate into text for the query
          // value.
          builder = builder.addQueryParameter("latitude", "" + LocationUtil.latitude)
          builder = builder.addQueryParameter("longitude", "" + LocationUtil.longitude)
        }
      }

      builder = builder.addQueryParameter("utm_source", RennetecSettings.utm_source)
      builder = builder.addQueryParameter("utm_medium", RennetecSettings.utm_medium)
      builder = builder.addQueryParameter("utm_campaign", RennetecSettings.utm_campaign)
      builder = builder.addQueryParameter("utm_version", RennetecSettings.utm_version)
      builder = builder.addQueryParameter("picture_size", RennetecSettings.pictureSize)
      builder = builder.addQueryParameter("device_id", RennetecSettings.device_id)
      builder = builder.addQueryParameter("recommendation_list", Experiment.getExperimentFromJson().recommendationList)

      return builder
    }

  }

}

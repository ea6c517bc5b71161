/*
 * Builds okhttp URLs for the v5 API. builder appends a path to the base URL from RennetecSettings,
 * then passes the result through addRennetecParameters, which adds location, campaign, picture
 * size, device and experiment query parameters. The caller can add more parameters and then build
 * the URL.
 */
package br.com.rennetec.android.model

import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.LocationUtil

import okhttp3.HttpUrl

open class HttpApiV5 {

    companion object {

        fun getURL(): String {
            return RennetecSettings.rennetecAPIV5URL
        }

        fun builder(url: String): HttpUrl.Builder {
            // Base and path are joined by plain string concatenation, so any slash between them
            // must come from one of the two.
            val url: HttpUrl = HttpUrl.parse(getURL() + url)
            val builder: HttpUrl.Builder = url.newBuilder()
            return addRennetecParameters(builder)
        }

        fun addRennetecParameters(builder: HttpUrl.Builder): HttpUrl.Builder {
// Add Rennetec Parameters
            if (LocationUtil.getLatitude() != null) {
                builder.addQueryParameter("latitude", LocationUtil.getLatitude().toString())
                builder.addQueryParameter("longitude", LocationUtil.getLongitude().toString())
            }

            builder.addQueryParameter("utm_source", RennetecSettings.utm_source)
            builder.addQueryParameter("utm_medium", RennetecSettings.utm_medium)
            builder.addQueryParameter("utm_campaign", RennetecSettings.utm_campaign)
            builder.addQueryParameter("utm_version", RennetecSettings.utm_version)
            builder.addQueryParameter("utm_content", RennetecSettings.utm_content)
            builder.addQueryParameter("picture_size", RennetecSettings.pictureSize)

            builder.addQueryParameter("device_id", RennetecSettings.device_id)

            // Recommendation list of the stored experiment
            builder.addQueryParameter("recommendation_list", Experiment.getExperimentFromJson().recommendationList)
            return builder
        }
    }
}

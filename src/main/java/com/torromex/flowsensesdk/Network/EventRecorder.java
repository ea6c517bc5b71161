/*
 * Queues one event string in a Kinesis Firehose recorder backed by the app's cache directory and
 * flushes all queued records when a network connection is up. doInBackground copies the params to
 * strings and calls sendEvents. Its return value, the recorder's toString, is only logged by
 * onPostExecute.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;

import java.io.File;

public class EventRecorder extends AsyncTask{

    private Context context;

    public EventRecorder(Context context){
        this.context = context;
    }

    protected String sendEvents(String... params){
        File directory = context.getCacheDir();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, "us-east-1:YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
        KinesisFirehoseRecorder recorder = new KinesisFirehoseRecorder(directory, Regions.US_EAST_1, credentialsProvider);

        // The record is saved to the local store first, so an event written while offline stays
        // there until a later submitAllRecords succeeds.
        recorder.saveRecord(params[0].getBytes(), "torromex_events");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            Log.v("TorromexSDK", "Connected to the Internet, sending Events");
            try {
                // Upload failures are logged and swallowed; the task still returns normally.
                recorder.submitAllRecords();
            } catch (Exception e) {
                Log.v("TorromexSDK", "Error sending event: " + e.toString());
            }
        }
        return recorder.toString();
    }

    protected void logSendResult(String result){
        Log.v("TorromexSDK",result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Each param must be a String, or the copy throws ArrayStoreException; only params[0] is
        // recorded.
        String[] input = java.util.Arrays.copyOf(params, params.length, String[].class);
        return sendEvents(input);
    }

    @Override
    protected void onPostExecute(Object result) {
        logSendResult((String)result);
    }
}

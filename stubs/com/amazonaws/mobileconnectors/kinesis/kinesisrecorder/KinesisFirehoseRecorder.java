// Stand-in for the AWS Kinesis Firehose recorder (not served here): keeps records as files under its directory and
// posts them to the stand-in server (BuildConfig.STUB_SERVER/firehose/<stream>); a record stays until the server accepts it.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import br.com.rennetec.android.BuildConfig;

public class KinesisFirehoseRecorder {
    private final File directory;

    /**
     * Region and credentials are ignored here, while the SDK recorder sends to Firehose in that
     * region with those credentials.
     */
    public KinesisFirehoseRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        this.directory = new File(directory, "firehose_records");
    }

    public void saveRecord(byte[] data, String streamName) {
        File stream = new File(directory, streamName);
        stream.mkdirs();
        try {
            Files.write(new File(stream, System.currentTimeMillis() + "_" + System.nanoTime()).toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void submitAllRecords() throws IOException {
        File[] streams = directory.listFiles();
        if (streams == null) return;
        for (File stream : streams) {
            File[] records = stream.listFiles();
            Arrays.sort(records);
            for (File record : records) {
                // This stub makes one POST per record, while the SDK recorder sends records in
                // batches.
                HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.STUB_SERVER + "/firehose/" + stream.getName()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(Files.readAllBytes(record.toPath()));
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 200 && code < 300) record.delete();
            }
        }
    }
}

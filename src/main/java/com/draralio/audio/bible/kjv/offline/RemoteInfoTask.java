package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An asynchronous task that reads a stream's status from its server's status page, /7.html
 * (SHOUTcast: "current,status,peak,max,unique,bitrate,song" in the page body).
 */
public final class RemoteInfoTask extends AsyncTask<String, Integer, StreamMetadata> implements TaskHandle {

    /** The listener. */
    private MetadataListener2 listener;

    public RemoteInfoTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamMetadata doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // The status page sits at the root of the stream's server.
            connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
            // SHOUTcast serves the stream itself instead of the page to clients that are no browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Tags first, then entities, so an encoded "&lt;live&gt;" in the song title stays text.
            String page = read(new InputStreamReader(connection.getInputStream(), "UTF-8")).replaceAll("<[^>]*>", "");
            String[] fields = read(new EntityDecodingReader(new StringReader(page))).trim().split(",", 7);
            if (fields.length >= 6) {
                return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                        fields.length > 6 ? fields[6] : "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return StreamMetadata.empty();
    }

    private static String read(Reader reader) throws IOException {
        try {
            StringBuilder text = new StringBuilder();
            char[] chars = new char[1024];
            int count;
            while ((count = reader.read(chars, 0, chars.length)) != -1) {
                text.append(chars, 0, count);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata metadata) {
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onStreamMetadataLoaded(metadata);
        }
    }
}

/*
 * Sends one form-encoded POST to the server URL held in the string resources and returns the reply
 * text, with the work done on a worker thread through AsyncTask. The first parameter is the method
 * name and an optional second one is the value. Both are URL-encoded in UTF-8 into a body such as
 * method=verup&value=1. The screens shown call execute(...).get(), so their calling thread waits
 * until this method returns.
 */
package com.dordavel.app.dordavel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BackgroundTask extends AsyncTask<String, Void, String> {

    /**
     * Read only to resolve the server URL resource, and kept for the task's lifetime.
     */
    Context ctx;

    BackgroundTask(Context ctx) {
        this.ctx = ctx;
    }

    /** Returns the reply body, or "" when the server can't be reached or answers with an error. */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(ctx.getString(R.string.server_url));
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            String data = "method=" + URLEncoder.encode(params[0], "UTF-8");
            // A single parameter sends only the method field, and any parameters after the second
            // are ignored.
            if (params.length > 1) {
                data += "&value=" + URLEncoder.encode(params[1], "UTF-8");
            }
            try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"))) {
                bufferedWriter.write(data);
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with newlines and the result is trimmed, so a one-line
                    // reply comes back exactly as sent, without the trailing newline.
                    response.append(line).append("\n");
                }
            }
            return response.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, after the reply has been fully read or the
            // exception caught.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return "";
    }
}

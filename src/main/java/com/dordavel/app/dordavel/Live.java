/*
 * Asks the server for the live stream link and plays it in the screen's VideoView. Without an
 * active network it opens NoConns and finishes. Otherwise it waits on a BackgroundTask using the
 * method welive and reads field C3 of the first element of the reply array. Playback starts only
 * when that link was found.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Live extends Activity {

    boolean isConnected;
    String method;
    String result;
    String streamlink;
    VideoView livevideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected == false) {
            // Handle the no connection here
            Intent intent = new Intent(getApplicationContext(), NoConns.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            //Get the stream link
            this.method = "welive";
            BackgroundTask backgroundTasklive = new BackgroundTask(this);
            try {
                this.result = backgroundTasklive.execute(method).get();
                try {
                    // getJSONArray and getJSONObject(0) throw on a missing key or an empty array,
                    // and getString throws on a missing C3; each case is caught, so streamlink
                    // stays null.
                    JSONObject JO2 = new JSONObject(result).getJSONArray("bazzletvserver_rply").getJSONObject(0);
                    streamlink = JO2.getString("C3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            livevideo = findViewById(R.id.livevideo);
            // Null whenever the fetch, the parse or the C3 lookup failed; the view is then left
            // with no URI and does not start.
            if (streamlink != null) {
                livevideo.setVideoURI(Uri.parse(streamlink));
                livevideo.start();
            }
        }
    }

}

/*
 * Fetches the featured videos from the server and shows each as a row with title, description,
 * upload date and thumbnail. When no network is active, onCreate opens NoConns and finishes
 * instead. Otherwise it waits on a BackgroundTask using the method featurelist and parses the
 * reply's array into jsonArrayc. The inner adapter then reads that shared array by position. A
 * failed task or parse leaves jsonArrayc as the empty array it starts as, so the list simply has
 * no rows.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureList extends Activity {

    boolean isConnected;
    ListView contentlisting;
    String method;
    String resultsc;
    /**
     * Starts empty so that getCount gives zero when the fetch or the parse fails; a successful
     * parse replaces it whole.
     */
    JSONArray jsonArrayc = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_list);

        this.method = "featurelist";
        contentlisting = findViewById(R.id.contentlist);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected == false) {
            // Handle the no connection here
            Intent intent = new Intent(getApplicationContext(), NoConns.class);
            // CLEAR_TOP closes any activities above an existing NoConns in the task, and finish()
            // then takes this screen off the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            BackgroundTask backgroundTaskfeat = new BackgroundTask(this);
            try {
                // get() blocks until doInBackground returns; its empty-string result on a network
                // error fails JSON parsing below and is caught there.
                this.resultsc = backgroundTaskfeat.execute(method).get();
                try {
                    jsonArrayc = new JSONObject(resultsc).getJSONArray("bazzletvserver_rply");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            contentlisting.setAdapter(new MyCustomAdapter(this));
        }
    }

    /**
     * Reads the outer activity's jsonArrayc on every call, so the row count and contents follow
     * whatever onCreate stored; the context is used only to obtain the inflater.
     */
    class MyCustomAdapter extends BaseAdapter {
        Context context;
        MyCustomAdapter (Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return jsonArrayc.length();
        }

        @Override
        public Object getItem(int i) {
            return jsonArrayc.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.stream_cell, parent, false);
            JSONObject temp = jsonArrayc.optJSONObject(i);
            ((TextView)row.findViewById(R.id.tvshowtitle)).setText(temp.optString("VideoTitle3"));
            ((TextView)row.findViewById(R.id.tvshowdesc)).setText(temp.optString("VideoDesc3"));
            // The upload value is taken as seconds since the epoch and multiplied by 1000 for
            // Date. optLong also accepts a numeric string, and a missing value gives 0, which
            // formats as January 01, 1970 12:00AM under UTC in an English locale.
            Date df = new Date(temp.optLong("UploadDate3")*1000);
            ((TextView)row.findViewById(R.id.tbshowdate)).setText(new SimpleDateFormat("MMMM dd, yyyy hh:mma").format(df));
            ImageButton ivshowthumbcast = row.findViewById(R.id.ivshowthumb);
            // The thumbnail address is a fixed base, then ImgSrc3, then .jpg; Picasso fetches it
            // asynchronously and sets it on the button once loaded.
            Picasso.with(ivshowthumbcast.getContext()).load("http://www.videosite.example/images/appthumb/" + temp.optString("ImgSrc3") + ".jpg").into(ivshowthumbcast);
            return row;
        }
    }

}

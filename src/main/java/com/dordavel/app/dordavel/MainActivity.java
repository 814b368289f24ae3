/*
 * Startup screen that decides where the user goes and, when it stays, lists the active shows.
 * onCreate runs in order: a network check that hands over to NoConns, update flags saved by an
 * earlier launch, a live-status request that opens Live when the stream is on, and otherwise a
 * content-list request. That list's JSON is parsed into five parallel arrays, which
 * MyCustomAdapter turns into rows. Each request goes through BackgroundTask and waits for its
 * result before the next step. A final version request stores fresh update flags in the "force"
 * preferences, which Update and the next launch read.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    boolean isConnected;
    ListView contentlisting;

    /**
     * Request name passed as the first argument to each BackgroundTask.
     */
    String method;
    String result;
    String resultsc;
    String streamlink;
    /**
     * Live flag taken from the first reply entry; it stays null if the live request or its parsing
     * fails, and the later check treats null as not live.
     */
    String Status;
    JSONObject jsonObject;
    JSONObject jsonObjectc;

    JSONArray jsonArray;
    JSONArray jsonArrayc;

    String Code;
    String VideoTitle;
    String VideoDesc;
    String ImgSrc;
    String UploadDate;
    String LIVE_LINK;

    /**
     * Parallel lists with one entry per reply item, in the same index order; each is copied into
     * the matching array below, which the adapter reads by index.
     */
    ArrayList<String> Code3al;
    ArrayList<String> VideoTitle3al;
    ArrayList<String> VideoDesc3al;
    ArrayList<String> ImgSrc3al;
    ArrayList<String> UploadDate3al;

    /**
     * Built only after the whole reply parses; they stay null on a parse failure, and the adapter
     * relies on that to show an empty list.
     */
    String[] Code3sl;
    String[] VideoTitle3sl;
    String[] VideoDesc3sl;
    String[] ImgSrc3sl;
    String[] UploadDate3sl;

    public MyCustomAdapter sortadapt;

    /**
     * sizec is the number of entries in the content reply and the adapter's loop bound; countc is
     * the parse cursor and, while still 0, the index of the live entry; upc counts soft update
     * prompts shown by this instance.
     */
    int sizec;
    int countc;
    int upc;

    /**
     * Update flags read from the "force" preferences; they were written by the version check of an
     * earlier run, so a newly stored flag takes effect on the next start.
     */
    String up;
    String trueup;

    Intent update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // countc must be 0 here because it indexes the live reply below.
        countc=0;
        upc=0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected().
        isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected == false) {
            // Handle the no connection here
            Intent intent = new Intent(getApplicationContext(), NoConns.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {

            contentlisting = findViewById(R.id.contentlist);

            //FORCED UPDATE CHECK
            SharedPreferences vup = getSharedPreferences("force", MODE_PRIVATE);
            up = vup.getString("frocesave", "");
            trueup = vup.getString("trueup","");
            // A stored forced flag of "1" blocks the app: Update opens, this activity finishes,
            // and return skips every request below.
            if(up.equals("1")){
                update = new Intent(this, Update.class);
                startActivity(update);
                finish();
                return;
            } else if(trueup.equals("1") && upc==0) {
                ++upc;
                update = new Intent(this, Update.class);
                startActivity(update);
            }

            //Check if live
            this.method = "welive";
            BackgroundTask backgroundTasklive = new BackgroundTask(this);
            try {
                // get() waits for the task's result, so this thread blocks until the reply
                // arrives; if the task fails, Status stays null and the list path below runs.
                this.result = backgroundTasklive.execute(method).get();
                try {
                    jsonObject = new JSONObject(result);
                    jsonArray = jsonObject.getJSONArray("bazzletvserver_rply");
                    JSONObject JO2 = jsonArray.getJSONObject(countc);
                    Status = JO2.getString("C2");
                    streamlink = JO2.getString("C3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            //If live go right away
            if(Status != null && !Status.equals("0")){
                Intent golive = new Intent(this, Live.class);
                startActivity(golive);
            } else {
                //Go ahead to get content list for active shows
                this.method = "contentlist";
                BackgroundTask backgroundTaskcats = new BackgroundTask(this);
                try {
                    this.resultsc = backgroundTaskcats.execute(method).get();
                    // Lists are recreated for each request, so a new onCreate starts from empty
                    // data.
                    Code3al = new ArrayList<String>();
                    VideoTitle3al = new ArrayList<String>();
                    VideoDesc3al = new ArrayList<String>();
                    ImgSrc3al = new ArrayList<String>();
                    UploadDate3al = new ArrayList<String>();
                    try {
                        jsonObjectc = new JSONObject(resultsc);
                        jsonArrayc = jsonObjectc.getJSONArray("bazzletvserver_rply");
                        countc = 0;
                        sizec = jsonArrayc.length();
                        // A missing key in any item throws JSONException out of the loop, so no
                        // arrays are built and the list shows empty, even for items parsed before
                        // it.
                        while(countc<sizec) {
                            JSONObject JO = jsonArrayc.getJSONObject(countc);
                            // Only the code is trimmed; the other fields are kept as sent.
                            Code = JO.getString("Code3").trim();
                            VideoTitle = JO.getString("VideoTitle3");
                            VideoDesc = JO.getString("VideoDesc3");
                            ImgSrc = JO.getString("ImgSrc3");
                            UploadDate = JO.getString("UploadDate3");
                            Code3al.add(Code);
                            VideoTitle3al.add(VideoTitle);
                            VideoDesc3al.add(VideoDesc);
                            ImgSrc3al.add(ImgSrc);
                            UploadDate3al.add(UploadDate);
                            countc++;
                        }
                        // toArray fills the pre-sized array, so after a full parse each array's
                        // length equals sizec.
                        Code3sl = new String[Code3al.size()];
                        Code3sl = Code3al.toArray(Code3sl);
                        VideoTitle3sl = new String[VideoTitle3al.size()];
                        VideoTitle3sl = VideoTitle3al.toArray(VideoTitle3sl);
                        VideoDesc3sl = new String[VideoDesc3al.size()];
                        VideoDesc3sl = VideoDesc3al.toArray(VideoDesc3sl);
                        ImgSrc3sl = new String[ImgSrc3al.size()];
                        ImgSrc3sl = ImgSrc3al.toArray(ImgSrc3sl);
                        UploadDate3sl = new String[UploadDate3al.size()];
                        UploadDate3sl = UploadDate3al.toArray(UploadDate3sl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // The adapter copies the arrays when constructed, so it must be created after
                // parsing; later changes to the arrays don't reach the list.
                sortadapt = new MyCustomAdapter(this);
                contentlisting.setAdapter(sortadapt);

                //////----UPDATE----

                BackgroundTask backgroundTaskupdate = new BackgroundTask(this);
                try {
                    String methodu = "verup";
                    int versionCode = 1;
                    String vcode = Integer.toString(versionCode);
                    String resultsupdate = backgroundTaskupdate.execute(methodu, vcode).get();
                    try {
                        JSONObject jsonObjectup = new JSONObject(resultsupdate);
                        JSONArray jsonArrayup = jsonObjectup.getJSONArray("server_update");

                            JSONObject JO = jsonArrayup.getJSONObject(0);
                            // These locals shadow the fields of the same names, so the fields keep
                            // the values read at startup.
                            String trueup = JO.getString("trueup");
                            String forceup = JO.getString("forceup");
                            String newver = JO.getString("newver");
                            String newname = JO.getString("newname");

                        // All four values are saved with apply(), which writes asynchronously;
                        // Update reads newver and newname from here, and the next launch reads
                        // trueup and frocesave.
                        SharedPreferences.Editor editorv = getSharedPreferences("force", MODE_PRIVATE).edit();
                        editorv.putString("trueup", trueup);
                        editorv.putString("frocesave", forceup);
                        editorv.putString("newver", newver);
                        editorv.putString("newname", newname);
                        editorv.apply();

                            // A forced flag opens Update and finishes right away instead of
                            // waiting for the next launch; a soft flag only acts at the next
                            // start.
                            if(forceup.equals("1")){
                                Intent update = new Intent(this, Update.class);
                                startActivity(update);
                                finish();
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Menu targets: each opens its screen on top of this one without finishing it, so back returns
     * here.
     */
    public void golive (){
        Intent gohere = new Intent(this, Live.class);
        startActivity(gohere);
    }

    public void gowebisodes (){
        Intent gohere = new Intent(this, WebisodesList.class);
        startActivity(gohere);
    }

    public void gofeatures (){
        Intent gohere = new Intent(this, FeatureList.class);
        startActivity(gohere);
    }

    public void gocontactus (){
        Intent gohere = new Intent(this, Contactus.class);
        startActivity(gohere);
    }

    public void goaboutus (){
        Intent gohere = new Intent(this, Aboutus.class);
        startActivity(gohere);
    }

    /**
     * Inflates home_menu anchored to the tapped view; the listener returns true for the five
     * handled ids and false for any other.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.home_menu0:
                        golive();
                        return true;
                    case R.id.home_menu1:
                        gofeatures();
                        return true;
                    case R.id.home_menu2:
                        gowebisodes();
                        return true;
                    case R.id.home_menu3:
                        gocontactus();
                        return true;
                    case R.id.home_menu4:
                        goaboutus();
                        return true;

                    default:
                        return false;
                }
            }
        });
        popup.inflate(R.menu.home_menu);
        popup.show();

    }

    /* ---------------------------Custom Adapters--------------------------
* ---------------------------Custom Adapters--------------------------
* ---------------------------Custom Adapters--------------------------
*
*
*/
    class MyCustomAdapter extends BaseAdapter {
        /**
         * Rows are built once from the activity's arrays and are never reloaded.
         */
        ArrayList<SingleRow> resultslist2;
        Context context;
        MyCustomAdapter (Context c){
            context = c;
            resultslist2 = new ArrayList<SingleRow>();
            // The null check covers a failed request or parse: the list then has zero rows even if
            // sizec was already set.
            for(int i=0; Code3sl != null && i<sizec;i++){
                resultslist2.add(new SingleRow(Code3sl[i], VideoTitle3sl[i], VideoDesc3sl[i], ImgSrc3sl[i], UploadDate3sl[i]));
            }
        }

        @Override
        public int getCount() {
            return resultslist2.size();
        }

        @Override
        public Object getItem(int i) {
            return resultslist2.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.stream_cell, parent, false);
            TextView tvshowtitlecast = row.findViewById(R.id.tvshowtitle);
            TextView tvshowdesccast = row.findViewById(R.id.tvshowdesc);
            TextView tbshowdatecast = row.findViewById(R.id.tbshowdate);
            ImageButton ivshowthumbcast = row.findViewById(R.id.ivshowthumb);
            SingleRow temp = resultslist2.get(i);
            tvshowtitlecast.setText(temp.VideoTitle);
            tvshowdesccast.setText(temp.VideoDesc);
            // UploadDate holds seconds since the epoch, and multiplying by 1000 gives the
            // milliseconds Date expects, e.g. "1000" becomes 1,000,000 ms. A non-numeric value
            // throws NumberFormatException.
            long dv = Long.valueOf(temp.UploadDate)*1000;
            Date df = new Date(dv);
            // Formats in the default locale and time zone as month name, day, year and 12-hour
            // time with an AM/PM marker.
            String vv = new SimpleDateFormat("MMMM dd, yyyy hh:mma").format(df);
            tbshowdatecast.setText(vv);
            // Picasso loads the thumbnail asynchronously into the button; the file name is ImgSrc
            // plus ".jpg".
            Picasso.with(ivshowthumbcast.getContext()).load("http://www.videosite.example/images/appthumb/" + temp.ImgSrc + ".jpg").into(ivshowthumbcast);
            return row;
        }
    }

    /**
     * Holds one reply item's five fields for the adapter; Code is kept, though getView does not
     * display it.
     */
    class SingleRow {

        String Code;
        String VideoTitle;
        String VideoDesc;
        String ImgSrc;
        String UploadDate;
        SingleRow(String Code, String VideoTitle, String VideoDesc, String ImgSrc, String UploadDate){

            this.Code=Code;
            this.VideoTitle = VideoTitle;
            this.VideoDesc = VideoDesc;
            this.ImgSrc = ImgSrc;
            this.UploadDate = UploadDate;
        }

    }

}

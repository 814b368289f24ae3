/*
 * Lists the webisodes of one show, chosen by the group3 extra the caller passes in. onCreate
 * checks the network, then sends the "showwebisodes" request with that group through
 * BackgroundTask and waits for the reply. The reply carries the show name and a JSON list,
 * separated by a marker. The list is parsed into five parallel arrays that MyCustomAdapter turns
 * into rows, and the name goes into the header. A popup menu leads to the other screens, and
 * gohome returns to MainActivity.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ShowWebisodes extends Activity {

    boolean isConnected;
    ListView contentlisting;
    /**
     * Show key from the launching intent, sent as the request's second argument.
     */
    String group3;
    String method;
    String resultsc;
    String response;
    /**
     * Header text taken from the part of the reply before the marker; it stays null if the request
     * fails before it is set.
     */
    String showname;
    JSONObject jsonObjectc;
    JSONArray jsonArrayc;

    String Code;
    String VideoTitle;
    String VideoDesc;
    String ImgSrc;
    String UploadDate;

    ArrayList<String> Code3al;
    ArrayList<String> VideoTitle3al;
    ArrayList<String> VideoDesc3al;
    ArrayList<String> ImgSrc3al;
    ArrayList<String> UploadDate3al;

    String[] Code3sl;
    String[] VideoTitle3sl;
    String[] VideoDesc3sl;
    String[] ImgSrc3sl;
    String[] UploadDate3sl;

    public ShowWebisodes.MyCustomAdapter sortadapt;

    /**
     * sizec is the item count and the adapter's loop bound; countc is the parse cursor.
     */
    int sizec;
    int countc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webisodes);

        this.method = "showwebisodes";
        // getExtras() returns null when the intent has no extras, so callers must put "group3" in
        // it; this runs before the network check.
        group3 = getIntent().getExtras().getString("group3");
        contentlisting = findViewById(R.id.contentlist);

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


            // get() blocks this thread until the reply arrives.
            BackgroundTask backgroundTaskcats = new BackgroundTask(this);
            try {
                this.response = backgroundTaskcats.execute(method, group3).get();
                // Response is the show name and the JSON list, separated by a marker
                String[] separated = response.split("zzzzzz");
                showname = separated[0];
                // For example, "NamezzzzzzJSON" splits into "Name" and "JSON". Without the marker,
                // resultsc is empty, the JSONObject constructor throws, and the list stays empty.
                resultsc = separated.length > 1 ? separated[1] : "";
                Code3al = new ArrayList<String>();
                VideoTitle3al = new ArrayList<String>();
                VideoDesc3al = new ArrayList<String>();
                ImgSrc3al = new ArrayList<String>();
                UploadDate3al = new ArrayList<String>();
                try {
                    // Items must carry Code3, VideoTitle3, VideoDesc3, ImgSrc3 and UploadDate3; a
                    // missing key throws out of the loop before the arrays are built, leaving them
                    // null.
                    jsonObjectc = new JSONObject(resultsc);
                    jsonArrayc = jsonObjectc.getJSONArray("bazzletvserver_rply");
                    countc = 0;
                    sizec = jsonArrayc.length();
                    while (countc < sizec) {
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
                    // Arrays are pre-sized from the lists, so after a full parse each length
                    // equals sizec.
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


            // Must follow parsing, since the constructor copies the arrays once.
            sortadapt = new ShowWebisodes.MyCustomAdapter(this);
            contentlisting.setAdapter(sortadapt);

            // The header is set even when parsing failed; showname then holds whatever was
            // assigned before the failure.
            TextView showheader = findViewById(R.id.header_show);
            showheader.setText(showname);

        }


    }

    /**
     * The view argument is not read, so the menu can pass null. FLAG_ACTIVITY_CLEAR_TOP finishes
     * the activities above an existing MainActivity; without FLAG_ACTIVITY_SINGLE_TOP that
     * instance is itself recreated, so its startup checks and requests run again.
     */
    public void gohome (View view){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    /**
     * Menu targets open their screens on top of this one, so back returns here.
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
     * Uses showwebs_menu, which adds home_menu5 for gohome to the ids MainActivity handles; any
     * other id returns false.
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
                    case R.id.home_menu5:
                        gohome(null);
                        return true;

                    default:
                        return false;
                }
            }
        });
        popup.inflate(R.menu.showwebs_menu);
        popup.show();

    }


/*
    ---------------------------Custom Adapters--------------------------
* ---------------------------Custom Adapters--------------------------
* ---------------------------Custom Adapters--------------------------
*
*
*/
    class MyCustomAdapter extends BaseAdapter {

        /**
         * Rows are copied once from the activity's arrays at construction.
         */
        ArrayList<SingleRow> resultslist2;
        Context context;
        MyCustomAdapter (Context c){
            context = c;

            resultslist2 = new ArrayList<SingleRow>();

            // Code3sl is null after a failed request or parse, which gives zero rows.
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
            // A fresh row is inflated on each call; convertView is ignored.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.stream_cell, parent, false);
            TextView tvshowtitlecast = row.findViewById(R.id.tvshowtitle);
            TextView tvshowdesccast = row.findViewById(R.id.tvshowdesc);
            TextView tbshowdatecast = row.findViewById(R.id.tbshowdate);
            ImageButton ivshowthumbcast = row.findViewById(R.id.ivshowthumb);
            SingleRow temp = resultslist2.get(i);
            tvshowtitlecast.setText(temp.VideoTitle);
            tvshowdesccast.setText(temp.VideoDesc);
            // UploadDate is in seconds, and times 1000 it gives milliseconds for Date, e.g. "60"
            // becomes 60,000 ms. A non-numeric value throws NumberFormatException.
            long dv = Long.valueOf(temp.UploadDate)*1000;
            Date df = new Date(dv);
            // Uses the default locale and time zone; hh:mma gives 12-hour time with an AM/PM
            // marker.
            String vv = new SimpleDateFormat("MMMM dd, yyyy hh:mma").format(df);
            tbshowdatecast.setText(vv);
            // The thumbnail loads asynchronously; the file name is ImgSrc plus ".jpg".
            Picasso.with(ivshowthumbcast.getContext()).load("http://www.videosite.example/images/appthumb/" + temp.ImgSrc + ".jpg").into(ivshowthumbcast);
            return row;
        }
    }

    /**
     * One item's fields; Code is stored but not displayed.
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

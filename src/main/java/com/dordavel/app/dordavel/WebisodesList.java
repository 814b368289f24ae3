/*
 * Shows a list of video entries built from a JSON reply fetched by a background task, or sends the
 * user to a no-connection screen when the device has no active network. onCreate waits for the
 * task's result string, copies seven fields of each reply object into parallel lists and then
 * arrays, and the inner adapter zips those arrays back into one row object per entry. Each row
 * shows a name, title, description, link and thumbnail, and tapping the name opens ShowWebisodes
 * for that entry's type. The other public methods navigate to sibling screens from buttons or a
 * popup menu.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebisodesList extends Activity {
    //used for connection & data extraction
    String method;
    /**
     * Raw reply string returned by the background task, parsed once in onCreate.
     */
    String resultsa;
    JSONObject jsonObjecta;
    JSONArray jsonArraya;
    /**
     * Number of objects in the reply array; the adapter loops up to this count, so it must equal
     * the length of each parsed array.
     */
    int sizea;
    int counta;
    boolean isConnected;

    //Single results
    String Code;
    String VideoTitle;
    String ImgSrc;
    String VideoType;
    String VideoName;
    String VideoDesc;
    String VideoLink;
    String UploadDate;


    //Arraylist to hold results
    ArrayList<String> Code3al;
    /**
     * The code, title, description, image, type, name and link list and array pairs are indexed in
     * parallel: position i in each one comes from the same reply object.
     */
    String[] Code3sl;

    ArrayList<String> VideoTitle3al;
    String[] VideoTitle3sl;

    ArrayList<String> VideoDesc3al;
    String[] VideoDesc3sl;

    ArrayList<String> ImgSrc3al;
    String[] ImgSrc3sl;

    ArrayList<String> UploadDate3al;
    String[] UploadDate3sl;

    ArrayList<String> VideoTypeal;
    String[] VideoTypesl;

    ArrayList<String> VideoNameal;
    String[] VideoNamesl;

    ArrayList<String> VideoLinkal;
    String[] VideoLinksl;

    //customadapter
    public MyCustomAdapter sortadapta;
    ListView contentlisting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webisodes);

        //Get the type of list to show
        method = "webisodelist";


        contentlisting = findViewById(R.id.contentlist);

        //check connection
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // treats as not connected.
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        isConnected = activeNetwork != null &&
                activeNetwork.isConnected();


        // Without a connection the NoConns screen is started with CLEAR_TOP and this activity
        // finishes, so no fetch runs and no adapter is set.
        if (!isConnected) {

            Intent intent = new Intent(getApplicationContext(), NoConns.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            //Run the background task
            BackgroundTask backgroundTaska = new BackgroundTask(this);

            try {

                // get() blocks until the task finishes and hands back its result string; the
                // method string is the task's only argument.
                resultsa = backgroundTaska.execute(method).get();

                //Initialize arraylist to hold results
                VideoLinkal = new ArrayList<String>();
                VideoNameal = new ArrayList<String>();
                Code3al = new ArrayList<String>();
                VideoTitle3al = new ArrayList<String>();
                VideoDesc3al = new ArrayList<String>();
                ImgSrc3al = new ArrayList<String>();
                VideoTypeal = new ArrayList<String>();


                try {
                    // A malformed reply or a missing key throws JSONException, caught below, which
                    // leaves the arrays null; for example, if the third of five objects lacks a
                    // field, the loop stops there and the adapter gets no rows, because the arrays
                    // are only built after the loop.
                    jsonObjecta = new JSONObject(resultsa);
                    jsonArraya = jsonObjecta.getJSONArray("bazzletvserver_rply");
                    counta = 0;
                    sizea = jsonArraya.length();
                    while (counta < sizea) {
                        JSONObject JO = jsonArraya.getJSONObject(counta);
                        // Only the code is trimmed; the other six fields are stored as the server
                        // sent them.
                        Code = JO.getString("R1").trim();
                        VideoTitle = JO.getString("R2");
                        ImgSrc = JO.getString("R3");
                        VideoType = JO.getString("R4");
                        VideoName = JO.getString("R5");
                        VideoDesc = JO.getString("R6");
                        VideoLink = JO.getString("R7");
                        Code3al.add(Code);
                        VideoTitle3al.add(VideoTitle);
                        VideoDesc3al.add(VideoDesc);
                        ImgSrc3al.add(ImgSrc);
                        VideoTypeal.add(VideoType);
                        VideoNameal.add(VideoName);
                        VideoLinkal.add(VideoLink);
                        counta++;
                    }

                    //Convert arraylist to array
                    Code3sl = new String[Code3al.size()];
                    // toArray fills the presized array and returns it, so each array ends with
                    // exactly sizea entries.
                    Code3sl = Code3al.toArray(Code3sl);

                    //Convert arraylist to array
                    VideoTitle3sl = new String[VideoTitle3al.size()];
                    VideoTitle3sl = VideoTitle3al.toArray(VideoTitle3sl);

                    //Convert arraylist to array
                    VideoDesc3sl = new String[VideoDesc3al.size()];
                    VideoDesc3sl = VideoDesc3al.toArray(VideoDesc3sl);

                    //Convert arraylist to array
                    ImgSrc3sl = new String[ImgSrc3al.size()];
                    ImgSrc3sl = ImgSrc3al.toArray(ImgSrc3sl);

                    //VideoName
                    VideoNamesl = new String[VideoNameal.size()];
                    VideoNamesl = VideoNameal.toArray(VideoNamesl);

                    //VideoType
                    VideoTypesl = new String[VideoTypeal.size()];
                    VideoTypesl = VideoTypeal.toArray(VideoTypesl);
                    //VideoLink
                    VideoLinksl = new String[VideoLinkal.size()];
                    VideoLinksl = VideoLinkal.toArray(VideoLinksl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                // InterruptedException and ExecutionException from get() are only logged; the
                // header and adapter are still set up, with whatever arrays were built.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            TextView tvshow = findViewById(R.id.header_show);
            tvshow.setText("Webisodes");

            // The adapter reads the activity's arrays in its constructor, so it must be created
            // after parsing.
            sortadapta = new MyCustomAdapter(this);


            contentlisting.setAdapter(sortadapta);
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing MainActivity in the back stack; the view
     * argument is unused, so the popup passes null.
     */
    public void gohome(View v) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens ShowWebisodes with the fixed group3 extra "fbr", the same extra key the list rows fill
     * with an entry's type.
     */
    public void testrun(View v){

        Intent gohere = new Intent(this, ShowWebisodes.class);
        gohere.putExtra("group3", "fbr");
        this.startActivity(gohere);

    }

    /**
     * Each of these go methods starts its screen without flags, so this activity stays in the back
     * stack; gowebisodes starts a new instance of this same activity.
     */
    public void golive(){
        Intent gohere = new Intent(this, Live.class);
        this.startActivity(gohere);
    }
    public void gowebisodes(){
        Intent gohere = new Intent(this, WebisodesList.class);
        this.startActivity(gohere);
    }
    public void gofeatures(){
        Intent gohere = new Intent(this, FeatureList.class);
        this.startActivity(gohere);
    }
    public void gocontactus(){
        Intent gohere = new Intent(this, Contactus.class);
        this.startActivity(gohere);
    }
    public void goaboutus(){
        Intent gohere = new Intent(this, Aboutus.class);
        this.startActivity(gohere);
    }


    /**
     * Builds the popup from webisodes_menu and maps each item id to a navigation method; returning
     * true marks the click handled, and any other id returns false.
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
                        gohome(null);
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
        popup.inflate(R.menu.webisodes_menu);
        popup.show();
    }

    //Custom Adapter
    class MyCustomAdapter extends BaseAdapter {

        /**
         * One SingleRow per parsed reply object, in reply order; its size is the list's row count.
         */
        ArrayList<SingleRow> resultslist1;
        Context context;

        MyCustomAdapter(Context c) {
            context = c;
            resultslist1 = new ArrayList<SingleRow>();

            // arrays stay null when the reply could not be fully parsed
            for (int i = 0; Code3sl != null && i < sizea; i++) {

                // Index i picks the same position in all seven parallel arrays; the null check on
                // Code3sl covers all of them because they are assigned together after the parsing
                // loop.
                resultslist1.add(new SingleRow(Code3sl[i], VideoTitle3sl[i], VideoDesc3sl[i], ImgSrc3sl[i], VideoTypesl[i], VideoNamesl[i], VideoLinksl[i]));

            }
        }

        public int getCount() {
            return resultslist1.size();
        }

        public Object getItem(int i) {
            return resultslist1.get(i);
        }

        /**
         * Row ids are simply the row positions.
         */
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row is inflated on every call; the passed-in view is not reused.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {

            //Inflate our layout
            LayoutInflater rowview = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = rowview.inflate(R.layout.stream_cell2, viewGroup, false);

            //Set the textviews
            TextView tvshowtitlecast = row.findViewById(R.id.tvshowtitle);
            TextView tvshowwebcast = row.findViewById(R.id.tbshowweb);
            TextView tvshowdesccast = row.findViewById(R.id.tvshowdesc);
            TextView tbshowlinkcast = row.findViewById(R.id.tbshowlink);
            ImageButton ivshowthumbcast = row.findViewById(R.id.ivshowthumb);


            //Get the particular row from resultslist
            final SingleRow temp = resultslist1.get(i);

            // The name is underlined over its full length to mark it as the tappable part of the
            // row.
            SpannableString contentul = new SpannableString(temp.VideoName);
            contentul.setSpan(new UnderlineSpan(), 0, contentul.length(), 0);
            tvshowtitlecast.setText(contentul);
            tvshowtitlecast.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Intent gohere = new Intent(WebisodesList.this, ShowWebisodes.class);
                    gohere.putExtra("group3", temp.VideoType);
                    WebisodesList.this.startActivity(gohere);

                }
            });




            tvshowdesccast.setText(temp.VideoDesc);
            tvshowwebcast.setText(temp.VideoTitle);
            tbshowlinkcast.setText(temp.VideoLink);

            // The thumbnail address is a fixed prefix, then the entry's image value, then .jpg;
            // Picasso loads it asynchronously into the button.
            Picasso.with(ivshowthumbcast.getContext()).load("http://www.media-host.example/images/appthumb/"+temp.ImgSrc+".jpg").into(ivshowthumbcast);

            return row;
        }
    }

    /**
     * Holds the seven strings of one reply object; the constructor argument order matches the call
     * in the adapter, not the R1 to R7 order of the reply.
     */
    class SingleRow {

        String Code;
        String VideoTitle;
        String VideoDesc;
        String ImgSrc;
        String VideoType;
        String VideoName;
        String VideoLink;

        SingleRow(String Code, String VideoTitle, String VideoDesc, String ImgSrc, String VideoType, String VideoName, String VideoLink) {

            this.Code = Code;
            this.VideoTitle = VideoTitle;
            this.VideoDesc = VideoDesc;
            this.ImgSrc = ImgSrc;
            this.VideoType = VideoType;
            this.VideoName = VideoName;
            this.VideoLink = VideoLink;

        }
    }
}

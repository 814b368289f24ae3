/*
 * Shows the pending version's code and name, which MainActivity saved in the "force" preferences,
 * and offers to open the app's store listing. When the saved forced flag is "1", the later button
 * is hidden and uplaterdumb is shown in its place. Back presses are ignored in every case, so the
 * buttons are the way out of this screen.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Update extends Activity {

    String vnamestring;
    String forceup;
    String newname;
    String newver;
    String forcesave;
    Button upnow;
    Button uplaterdumb;
    Button uplater;
    boolean isConnected;
    Intent goplay;
    Intent goweb;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);

        TextView vcode = findViewById(R.id.vcode);
        TextView vname = findViewById(R.id.vname);
        uplater = findViewById(R.id.uplater);
        uplaterdumb = findViewById(R.id.uplaterdumb);
        upnow = findViewById(R.id.upnow);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isConnected = activeNetwork != null && activeNetwork.isConnected();
        // With no active network, NoConns opens and this screen finishes.
        if(isConnected == false) {
            // Handle the no connection here
            Intent intent = new Intent(getApplicationContext(), NoConns.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {


            SharedPreferences vup = getSharedPreferences("force", MODE_PRIVATE);
            // The empty defaults mean a missing preference shows blank values and does not turn on
            // forced mode.
            forcesave = vup.getString("frocesave", "");
            vnamestring = vup.getString("vcode", "");
            newver = vup.getString("newver","");
            newname = vup.getString("newname","");


            vcode.setText("New Version Code: " + newver);
            vname.setText("New Version Name: " + newname);

            if(forcesave.equals("1")){
                // Making the button unclickable and GONE together keeps it out of both the layout
                // and touch handling.
                uplater.setClickable(false);
                uplater.setVisibility(View.GONE);
                uplaterdumb.setVisibility(View.VISIBLE);

            }

        }

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Tries the store app's market: URI first; if no activity handles it, the
     * ActivityNotFoundException falls back to the store's web page.
     */
    public void upnow (View view){
        try {
            goplay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dordavel.app.dordavel"));
            startActivity(goplay);
        } catch (ActivityNotFoundException anfe) {
            goweb = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.dordavel.app.dordavel"));
            startActivity(goweb);
        }
    }

    /**
     * Only closes this screen; the stored flags are left as they are, so they still apply on the
     * next launch.
     */
    public void uplater (View view){
        finish();
    }

}

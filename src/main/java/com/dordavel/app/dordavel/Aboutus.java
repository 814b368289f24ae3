/*
 * Shows the about screen by inflating the aboutus layout and does nothing else.
 */
package com.dordavel.app.dordavel;

import android.app.Activity;
import android.os.Bundle;

public class Aboutus extends Activity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);


    }

}

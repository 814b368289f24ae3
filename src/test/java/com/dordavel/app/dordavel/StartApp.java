/*
 * Prints a text snapshot of the launch screen to standard output. The screen's class is not named
 * in code: it comes from the package's launch intent and is loaded by reflection. The screen is
 * built through its lifecycle while the server answers on the port from server_url. Each list row
 * prints as title, description and date, followed by every activity the screen started and a line
 * if it finished.
 */
package com.dordavel.app.dordavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavel.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start example: the host's part only. It serves the sample data from the server stand-in, starts the
 *  launcher's activity under Robolectric and prints what its screen shows. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.server_url)).getPort();
        // The sample file is served in place rather than copied; the server only reads it, so the
        // run leaves it unchanged.
        HttpServer server = StubServer.start(Paths.get("stubs/server/sample-data.json"), port);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws if the launcher class is not an Activity, which stops the run
            // before anything prints.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            System.out.println("== " + app.getString(R.string.app_name) + ": " + screen.getSimpleName());
            ListView list = activity.findViewById(R.id.contentlist);
            // A screen with no contentlist view, or one without an adapter, skips the row loop and
            // prints only the header and navigation lines.
            ListAdapter rows = list == null ? null : list.getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                android.view.View row = rows.getView(i, null, list);
                System.out.println(((TextView) row.findViewById(R.id.tvshowtitle)).getText() + "\n    "
                        + ((TextView) row.findViewById(R.id.tvshowdesc)).getText() + "\n    "
                        + ((TextView) row.findViewById(R.id.tbshowdate)).getText());
            }
            // Each call pops one started intent, so the loop lists them all in start order;
            // substring(1) drops the leading dot of the short class name.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("-> opened " + next.getComponent().getShortClassName().substring(1));
            }
            if (activity.isFinishing()) System.out.println("-> " + screen.getSimpleName() + " finished");
        } finally {
            // Stopping in finally frees the port even when building the screen or printing its
            // rows throws.
            server.stop(0);
        }
    }
}

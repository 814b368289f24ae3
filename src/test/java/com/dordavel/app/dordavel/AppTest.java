/*
 * Robolectric tests that drive each screen against a local HTTP server bound to the port in the
 * app's server_url resource. Before each test the sample data is copied into a temporary file that
 * StubServer reads again for every request. A test can therefore edit data and call save() to
 * change the replies of later requests. serve() swaps in a server with a fixed reply so screens
 * can be checked against bad or failing answers. The static helpers build an activity through its
 * lifecycle, read what it started next, read a row's text or pick a popup menu item.
 */
package com.dordavel.app.dordavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordavel.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    JSONObject data;
    Path dataFile;
    HttpServer server;
    int port;

    @Before
    public void startServer() throws Exception {
        // Row dates are formatted in the default time zone, so fixing UTC keeps expected strings
        // such as November 25, 2023 08:13AM the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        data = new JSONObject(Files.readString(Paths.get("stubs/server/sample-data.json")));
        dataFile = tmp.newFile("data.json").toPath();
        save();
        // Taking the port from the app's own URL makes the test server listen exactly where
        // BackgroundTask connects.
        port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = StubServer.start(dataFile, port);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges, which frees the port for
        // the next test's server.
        server.stop(0);
    }

    /**
     * Writes the whole data object back to the file; any change to data has no effect on replies
     * until this runs, since the server reads only the file.
     */
    void save() throws Exception {
        Files.writeString(dataFile, data.toString());
    }

    /** Swaps the stand-in for a server that answers every request with this body, or with 404 for null. */
    void serve(String body) throws Exception {
        server.stop(0);
        // Rebinding the same port works only because the previous server was stopped on the line
        // above.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        if (body != null) server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so onCreate's blocking
        // fetch has already finished when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Each call pops one started intent, so a second call gives the next one, or null when none
     * remain; an in-package short name starts with a dot, as in .NoConns.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the menu button to open the popup, fires the chosen item on the most recent popup,
     * then reports the activity that item started.
     */
    static String menu(Activity activity, int item) {
        activity.findViewById(R.id.menu_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return next(activity);
    }

    /**
     * With the sample data, home lists four videos from active shows, newest upload first. A first
     * launch starts nothing else, while a second launch starts Update but stays open. Later only
     * closes Update.
     */
    @Test
    public void homeListsActiveShowsVideosNewestFirstThenOffersTheUpdateOnce() throws Exception {
        MainActivity home = start(MainActivity.class);
        ListAdapter list = ((ListView) home.findViewById(R.id.contentlist)).getAdapter();
        assertEquals(4, list.getCount());
        View row = list.getView(0, null, null);
        assertEquals("Morning News, Monday", text(row, R.id.tvshowtitle));
        assertEquals("Headlines of the week.", text(row, R.id.tvshowdesc));
        assertEquals("November 25, 2023 08:13AM", text(row, R.id.tbshowdate));
        assertEquals("Fresh Beats, Episode 2", text(list.getView(1, null, null), R.id.tvshowtitle));
        assertEquals("Fresh Beats, Episode 1", text(list.getView(3, null, null), R.id.tvshowtitle));
        assertEquals(null, next(home));
        assertFalse(home.isFinishing());

        MainActivity again = start(MainActivity.class);
        assertEquals(".Update", next(again));
        assertFalse(again.isFinishing());
        Update update = start(Update.class);
        assertEquals("New Version Code: 2", ((TextView) update.findViewById(R.id.vcode)).getText().toString());
        assertEquals("New Version Name: 1.1", ((TextView) update.findViewById(R.id.vname)).getText().toString());
        update.findViewById(R.id.uplater).performClick();
        assertTrue(update.isFinishing());

        serve("{\"bazzletvserver_rply\":[{\"Code3\":\"a\"}]}"); // no live status, a video without its fields
        // A reply whose only video lacks its fields must give an empty list on home rather than
        // blank rows or a crash.
        assertEquals(0, ((ListView) start(MainActivity.class).findViewById(R.id.contentlist)).getCount());
    }

    @Test
    public void everyNetworkScreenOpensNoConnsWhenOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[] {MainActivity.class, WebisodesList.class, Live.class, FeatureList.class, Update.class}) {
            Activity activity = start(screen);
            // The screen name is the failure message, so a failing run says which screen did not
            // redirect.
            assertEquals(screen.getSimpleName(), ".NoConns", next(activity));
            assertTrue(activity.isFinishing());
        }
        Activity show = Robolectric.buildActivity(ShowWebisodes.class, new Intent(app, ShowWebisodes.class).putExtra("group3", "fbr")).setup().get();
        assertEquals(".NoConns", next(show));
    }

    @Test
    public void liveReplyOpensLiveWhichPlaysTheStreamLink() throws Exception {
        data.getJSONObject("live").put("status", "1");
        save();
        MainActivity home = start(MainActivity.class);
        assertEquals(".Live", next(home));
        assertEquals(0, ((ListView) home.findViewById(R.id.contentlist)).getCount());

        Live live = start(Live.class);
        VideoView video = live.findViewById(R.id.livevideo);
        assertEquals("http://localhost/live/stream.m3u8", shadowOf(video).getVideoURIString());
        assertEquals(1, shadowOf(video).getCurrentVideoState()); // playing

        serve(null);
        assertEquals(null, shadowOf((VideoView) start(Live.class).findViewById(R.id.livevideo)).getVideoURIString());
    }

    @Test
    public void forcedUpdateHidesLaterAndSendsToTheStore() throws Exception {
        data.getJSONObject("version").put("oldest", 2);
        save();
        MainActivity home = start(MainActivity.class);
        assertEquals(".Update", next(home));
        assertTrue(home.isFinishing());

        Update update = start(Update.class);
        assertEquals(View.GONE, update.findViewById(R.id.uplater).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.uplaterdumb).getVisibility());
        // By default back finishes an activity, so staying open here shows the forced update
        // overrides it.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        update.findViewById(R.id.upnow).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dordavel.app.dordavel", store.getDataString());

        // The forced update comes back on every launch, and home starts nothing besides it.
        MainActivity again = start(MainActivity.class);
        assertEquals(".Update", next(again));
        assertTrue(again.isFinishing());
        assertEquals(null, next(again));
    }

    @Test
    public void webisodesListShowsAndAShowNameOpensItsWebisodes() throws Exception {
        WebisodesList webisodes = start(WebisodesList.class);
        assertEquals("Webisodes", ((TextView) webisodes.findViewById(R.id.header_show)).getText().toString());
        ListAdapter list = ((ListView) webisodes.findViewById(R.id.contentlist)).getAdapter();
        assertEquals(2, list.getCount());
        View row = list.getView(0, null, null);
        TextView name = row.findViewById(R.id.tvshowtitle);
        assertEquals("Fresh Beats Radio", name.getText().toString());
        // Exactly one underline span must cover the name text.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), UnderlineSpan.class).length);
        assertEquals("Fresh Beats, Episode 2", text(row, R.id.tbshowweb));
        assertEquals("www.dordavel.example/fbr", text(row, R.id.tbshowlink));

        name.performClick();
        Intent open = shadowOf(webisodes).getNextStartedActivity();
        assertEquals("fbr", open.getStringExtra("group3"));
        ShowWebisodes show = Robolectric.buildActivity(ShowWebisodes.class, open).setup().get();
        assertEquals("Fresh Beats Radio", ((TextView) show.findViewById(R.id.header_show)).getText().toString());
        ListAdapter episodes = ((ListView) show.findViewById(R.id.contentlist)).getAdapter();
        assertEquals(2, episodes.getCount());
        assertEquals("Fresh Beats, Episode 2", text(episodes.getView(0, null, null), R.id.tvshowtitle));
        assertEquals("November 21, 2023 08:53PM", text(episodes.getView(0, null, null), R.id.tbshowdate));
        show.findViewById(R.id.home_button).performClick();
        assertEquals(".MainActivity", next(show));

        // A reply that is not the name-then-JSON form, or one whose only video lacks its fields,
        // must leave the episode list empty rather than crash.
        serve("no such show");
        assertEquals(0, ((ListView) Robolectric.buildActivity(ShowWebisodes.class, open).setup().get().findViewById(R.id.contentlist)).getCount());
        serve("Fresh Beats Radiozzzzzz{\"bazzletvserver_rply\":[{\"Code3\":\"a\"}]}");
        assertEquals(0, ((ListView) Robolectric.buildActivity(ShowWebisodes.class, open).setup().get().findViewById(R.id.contentlist)).getCount());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity home = start(MainActivity.class);
        assertEquals(".Live", menu(home, R.id.home_menu0));
        assertEquals(".FeatureList", menu(home, R.id.home_menu1));
        assertEquals(".WebisodesList", menu(home, R.id.home_menu2));
        assertEquals(".Contactus", menu(home, R.id.home_menu3));
        assertEquals(".Aboutus", menu(home, R.id.home_menu4));

        assertEquals(".MainActivity", menu(start(WebisodesList.class), R.id.home_menu2));
        ShowWebisodes show = Robolectric.buildActivity(ShowWebisodes.class,
                new Intent(home, ShowWebisodes.class).putExtra("group3", "ktc")).setup().get();
        assertEquals(".WebisodesList", menu(show, R.id.home_menu2));
        assertEquals(".MainActivity", menu(show, R.id.home_menu5));
    }

    @Test
    public void featureListListsExactlyTheFeaturedVideosNewestFirst() throws Exception {
        ListAdapter list = ((ListView) start(FeatureList.class).findViewById(R.id.contentlist)).getAdapter();
        assertEquals(2, list.getCount());
        View row = list.getView(0, null, null);
        assertEquals("Morning News, Monday", text(row, R.id.tvshowtitle));
        assertEquals("Headlines of the week.", text(row, R.id.tvshowdesc));
        assertEquals("November 25, 2023 08:13AM", text(row, R.id.tbshowdate));
        assertEquals("Fresh Beats, Episode 2", text(list.getView(1, null, null), R.id.tvshowtitle));

        serve(null);
        assertEquals(0, ((ListView) start(FeatureList.class).findViewById(R.id.contentlist)).getCount());
    }

    @Test
    public void contactAndAboutShowTheirText() {
        TextView contact = (TextView) ((android.view.ViewGroup) start(Contactus.class).findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(contact.getText().toString().contains("contact@dordavel.example"));
        assertEquals(2, ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class).length);
        TextView about = (TextView) ((android.view.ViewGroup) start(Aboutus.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getContext().getString(R.string.about_text), about.getText().toString());
    }
}

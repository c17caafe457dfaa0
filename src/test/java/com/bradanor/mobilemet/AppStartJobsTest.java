/*
 * Robolectric tests that run the app from a launcher intent to the home activity, against a local
 * server that serves the files under src/test/resources/server. They check the tiled home page,
 * the terms dialog, the side menu, tile taps, the options menu, the version prompt, the offline
 * screen and how a downloaded UI config is read. Before each test a new server starts and the
 * forecast SDK's singletons are reset. After each test the server is closed and the SDK statics
 * that the home activity sets are cleared, so no test sees another's state. Small helpers find the
 * home activity, the page it is showing and that page's tile views.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.StartApp.Launch;
import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.views.BaseTileView;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.baynews9.baynews9plus.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, terms, side menu, tiles, options menu and connectivity from the program's start
 * (launcher activity, the local server on the test data).
 */
// The note bar draws its temperature into a bitmap, which needs native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    /**
     * Set in startServer and closed in stopServer, so each test works against its own server.
     */
    private AutoCloseable server;

    @Before
    public void startServer() throws Exception {
        // a fresh install: the SDK's singletons outlive a test in the shared class loader
        com.sybemex.forecastsdk.SdkTestSupport.resetSingletons();
        // The URLs asserted below, such as the web page and the stream, are answered from this
        // data.
        server = Launch.startServer(new File("src/test/resources/server"));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        // MobileMetActivity sets these SDK statics; they outlive the test in the shared class loader
        BaronForecast.disableAccessKeyRegenerate = false;
        BaronForecast.purgedKeyHandler = null;
        BaronForecast.mapButtonHander = null;
        BaronForecast.alertsViewHandler = null;
        BaronForecast.showMapButtonInAlertDetails = false;
    }

    private static Intent launcher() {
        // This is the intent the device launcher sends, so the start goes through the app's
        // launcher activity and its flow rather than straight to the home screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static MobileMetActivity home() throws Exception {
        // Follows the start to wherever it ends. The assert message names the activity that was
        // reached, which helps when the flow stops short of the home activity.
        Activity a = Launch.toHome(launcher(), false);
        assertTrue("reached " + a, a instanceof MobileMetActivity);
        return (MobileMetActivity) a;
    }

    private static Fragment page(MobileMetActivity home) {
        // The page on show is whatever fragment sits in view_frame; opening a page from the side
        // menu or from a tile puts a different fragment there.
        return home.getSupportFragmentManager().findFragmentById(R.id.view_frame);
    }

    /** The tile views of the tiled home page, row by row. */
    private static List<BaseTileView> tiles(TiledHomeFragment homePage) {
        // The home page's child fragments are its rows, and each row's child fragments are its
        // tiles. Children of a row that are not BaseTileView are skipped, so the list runs row by
        // row and, within a row, in fragment order.
        List<BaseTileView> out = new ArrayList<BaseTileView>();
        for (Fragment row : homePage.getChildFragmentManager().getFragments())
            for (Fragment f : row.getChildFragmentManager().getFragments())
                if (f instanceof BaseTileView) out.add((BaseTileView) f);
        return out;
    }

    // Start to the home screen, the tiled home page of ui2.json, terms accepted with OK
    @Test
    public void startReachesHomeWithTilesAndTermsAccepted() throws Exception {
        MobileMetActivity home = home();
        // The tiled page is already in place while the terms dialog is still showing over it.
        assertTrue(page(home) instanceof TiledHomeFragment);
        TiledHomeFragment homePage = (TiledHomeFragment) page(home);
        // forecast, map, alerts+ugc, web+ad, extweb+rss, article+twitter, and media, a last row nothing closes
        assertEquals(7, homePage.getChildFragmentManager().getFragments().size());
        List<String> kinds = new ArrayList<String>();
        for (BaseTileView t : tiles(homePage)) kinds.add(t.getClass().getSimpleName());
        // Eleven tiles in the row order given above: 1 + 1 + 2 + 2 + 2 + 2 + 1 = 11 across the
        // seven rows.
        assertEquals(Arrays.asList("MasterWeatherConditionView", "WeatherMapView", "AlertsTileView", "UGCTileView",
                "WebPageTileView", "AdTileView", "ExternalWebPageView", "TabletFeedView", "TabletArticleFeedView",
                "TabletTwitterTileView", "TabletMediaView"), kinds);
        // Launch.describe gives the screen as text, and both words must appear somewhere in it.
        String screen = Launch.describe(home);
        assertTrue(screen, screen.contains("Traffic") && screen.contains("Weather Map"));
        // the News tile names no image, so it gets the default one
        for (Object t : ((com.bradanor.mobilemet.modules.config.models.pages.HomePageModel) com.bradanor.mobilemet.utils.config.SybeMexConfig.getPage(homePage)).tiles)
            if (t instanceof com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel)
                assertEquals("android.resource://" + home.getPackageName() + "/" + R.drawable.categories_news,
                        ((com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel) t).placeholder_icon);

        // The terms dialog is a fragment found by its tag. Every test starts as a fresh install,
        // so the dialog must be present here.
        DialogFragment terms = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("accept_terms");
        assertNotNull("terms shown on first run", terms);
        // After acceptTerms, the settings prefs hold termsAccepted as true and the activity keeps
        // running.
        assertTrue(Launch.acceptTerms());
        assertTrue(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("termsAccepted", false));
        assertFalse(home.isFinishing());

        // Losing the connection on the home screen shows the offline screen
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started before
        }
        // The loop above emptied the queue of activities started during the start. The next
        // started activity read below is therefore the one caused by the connectivity broadcast.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code that asks the
        // connectivity manager.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast is what makes the home screen check the network again; changing the shadow
        // alone sends nothing.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launch.run(300);
        assertEquals(NoInternetActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // Declining the terms closes the app
    @Test
    public void decliningTermsClosesApp() throws Exception {
        MobileMetActivity home = home();
        DialogFragment terms = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("accept_terms");
        // Cancelling the dialog is the decline path. The activity must then finish, and
        // termsAccepted must stay false.
        terms.getDialog().cancel();
        Launch.run(300);
        assertTrue(home.isFinishing());
        assertFalse(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("termsAccepted", false));
    }

    // Offline: no connection shows the offline screen, which closes when the connection returns;
    // the start then goes on to the home screen
    @Test
    public void offlineStartShowsNoInternetScreenUntilConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so the same network can be given back
        // later in the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The landing activity is built here rather than through Launch.toHome. That way the test
        // keeps its controller and can move it through pause, stop, restart and resume.
        ActivityController<LandingPageActivity> landing = Robolectric.buildActivity(LandingPageActivity.class, launcher()).setup();
        Activity shown = Launch.follow(landing.get(), false);
        assertTrue("reached " + shown, shown instanceof NoInternetActivity);
        // The offline screen now covers the landing page, so the landing page is paused and
        // stopped the way a device would do it.
        landing.pause().stop();

        // Restoring the saved network and then sending the broadcast is what lets the offline
        // screen finish itself.
        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launch.run(300);
        assertTrue(shown.isFinishing());
        // the landing page is on top again
        landing.restart().resume();
        // Following the landing page again, once it is back on top, shows that the start goes on
        // to the home activity.
        Activity home = Launch.follow(landing.get(), false);
        assertTrue("reached " + home, home instanceof MobileMetActivity);
    }

    // The side menu lists the config's pages and opens each
    @Test
    public void sideMenuListsConfigPagesAndOpensEach() throws Exception {
        MobileMetActivity home = home();
        Launch.acceptTerms();
        // The side menu is the list with the platform's list id. Each item is a NavTab, read in
        // adapter order.
        ListView list = (ListView) home.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) titles.add(((NavTab) list.getItemAtPosition(i)).getMenuTitle());
        assertEquals(Arrays.asList("Home", "Forecast", "Map", "Alerts", "News", "Sports", "Traffic", "School Closings",
                "Weather Tweets", "Weather Radio", "Share a Photo"), titles);

        // Each pair is a menu title and the simple name of the fragment that page must put in
        // view_frame. Home is last, so the back press below has a known earlier page: the Weather
        // Radio one, MediaView. School Closings and Share a Photo are left out because they start
        // other activities instead of changing the page.
        String[][] expected = {
                {"Forecast", "ForecastViewFragment"}, {"Map", "MapViewFragment"}, {"Alerts", "BSAlertsInboxFragment"},
                {"News", "TabletCategories"}, {"Sports", "TabletArticlesViewPager"}, {"Traffic", "WebPageView"},
                {"Weather Tweets", "TabletTwitterView"}, {"Weather Radio", "MediaView"}, {"Home", "TiledHomeFragment"}};
        for (String[] e : expected) {
            Launch.openFromSideMenu(home, e[0]);
            assertEquals(e[0], e[1], page(home).getClass().getSimpleName());
            // The action bar title is the menu title with two leading spaces, so for Forecast it
            // reads "  Forecast".
            assertEquals("  " + e[0], ((android.widget.TextView) home.findViewById(R.id.action_bar_title)).getText().toString());
        }
        // back goes to the page opened before
        home.onBackPressed();
        // Back pops to the page opened before Home, after the pause has let the change complete.
        Launch.run(500);
        assertEquals("MediaView", page(home).getClass().getSimpleName());

        Launch.openFromSideMenu(home, "School Closings");
        // School Closings opens a page in a browser through an ACTION_VIEW intent rather than as a
        // fragment.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18765/web/page.html", browser.getDataString());
        // Share a Photo starts the SubmitContentPopup activity instead of replacing the page.
        Launch.openFromSideMenu(home, "Share a Photo");
        assertEquals(SubmitContentPopup.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home page's tile of the given kind. */
    private static BaseTileView tile(MobileMetActivity home, String kind) {
        // Returns the first tile whose simple class name matches, or null when there is none. It
        // only works while Home is showing, because the page is cast to TiledHomeFragment.
        for (BaseTileView t : tiles((TiledHomeFragment) page(home)))
            if (t.getClass().getSimpleName().equals(kind)) return t;
        return null;
    }

    // A tap on a tile opens its page; the web tile opens its whole URL, the media tile plays its stream,
    // and the ad tile keeps one ad however often the home page comes back
    @Test
    public void tileTapOpensItsPage() throws Exception {
        MobileMetActivity home = home();
        Launch.acceptTerms();
        // Each pair is a tile kind and the simple name of the fragment its tap must put in
        // view_frame.
        String[][] expected = {
                {"WeatherMapView", "MapViewFragment"}, {"AlertsTileView", "BSAlertsInboxFragment"},
                {"WebPageTileView", "TabletWebView"}, {"TabletFeedView", "TabletCategories"},
                {"TabletArticleFeedView", "TabletArticlesViewPager"}, {"TabletTwitterTileView", "TabletTwitterView"}};
        for (String[] e : expected) {
            // A tap replaces the home page, so Home is opened again before every tap to get fresh
            // tile views.
            Launch.openFromSideMenu(home, "Home");
            tile(home, e[0]).getView().performClick();
            Launch.run(500);
            assertEquals(e[0], e[1], page(home).getClass().getSimpleName());
            // For the web tile, the WebView must have loaded the full URL with its query string,
            // not the bare page.
            if (e[1].equals("TabletWebView"))
                assertEquals("http://127.0.0.1:18765/web/page.html?region=tampa-bay&layers=incidents,cameras,speeds,closures&units=imperial",
                        shadowOf((android.webkit.WebView) page(home).getView().findViewById(R.id.webview)).getLastLoadedUrl());
        }
        Launch.openFromSideMenu(home, "Home");
        // Clearing the started services first makes the next started service the one the play
        // button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Playback is started by the play button inside the media tile, not by a tap on the tile
        // itself.
        tile(home, "TabletMediaView").getView().findViewById(R.id.play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:18765/media/stream.mp3", play.getDataString());
        // The stream intent carries the page title in notify_title, which is used for the playback
        // notification.
        assertEquals("Weather Radio", play.getStringExtra("notify_title"));
        // The UGC tile opens the photo popup activity rather than a page.
        tile(home, "UGCTileView").getView().performClick();
        Launch.run(500);
        assertEquals(SubmitContentPopup.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        tile(home, "ExternalWebPageView").getView().performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18765/web/page.html", browser.getDataString());
        // back from the browser, twice
        for (int i = 0; i < 2; i++) {
            // Pausing and resuming the home activity is what coming back from the browser looks
            // like. The ad container must still hold a single child afterwards, so a resume must
            // not add another ad.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            Launch.run(300);
        }
        assertEquals(1, ((android.view.ViewGroup) tile(home, "AdTileView").getView().findViewById(R.id.adContainer)).getChildCount());
    }

    // A downloaded UI config (ui.zip) replaces the bundled one; unknown page/tile types and web
    // pages with an unknown www id are left out; an unreadable config falls back to Forecast, Map, Alerts
    @Test
    public void downloadedUiConfigRulesAndFallback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Four pages: one with an unknown type, a web page naming a www id that data.www lacks, a
        // web page naming the id w, and a tiles page typed Std-Tiles that holds one known tile and
        // one unknown tile.
        writeUiZip(app, "{\"data\": {\"www\": [{\"id\": \"w\", \"url\": \"http://127.0.0.1:18765/web/page.html\"}]},"
                + " \"phone\": {\"pages\": [{\"type\": \"std-bogus\", \"menu_title\": \"Bogus\"},"
                + " {\"type\": \"std-web\", \"menu_title\": \"Gone\", \"www\": \"missing\"},"
                + " {\"type\": \"std-web\", \"menu_title\": \"Web\", \"www\": \"w\"},"
                + " {\"type\": \"Std-Tiles\", \"menu_title\": \"Home\", \"tiles\": [{\"type\": \"std-map\"}, {\"type\": \"std-bogus\"}]}]}}");
        try {
            com.bradanor.mobilemet.utils.config.SybeMexConfig config = loadConfig(app);
            // Only Web and Home are kept. The unknown type and the page with the missing www id
            // are dropped, and Std-Tiles with its capitals is still read as a tiles page.
            assertEquals(Arrays.asList("Web", "Home"), menuTitles(config));
            // getPage(1) is Home, the second page kept. Of its two tiles only std-map is left.
            assertEquals(1, ((com.bradanor.mobilemet.modules.config.models.pages.HomePageModel) config.getPage(1)).tiles.size());

            // JSON that breaks off after its first key cannot be parsed, and loading then falls
            // back to the Forecast, Map and Alerts pages.
            writeUiZip(app, "{\"phone\": ");
            assertEquals(Arrays.asList("Forecast", "Map", "Alerts"), menuTitles(loadConfig(app)));
        } finally {
            // the opened archive is static: later tests start without one
            app.getFileStreamPath("ui.zip").delete();
            // Deleting the file alone would leave the static archive that is already open, so
            // uiArchive is set to null by reflection.
            java.lang.reflect.Field archive = com.bradanor.mobilemet.utils.config.SybeMexConfig.class.getDeclaredField("uiArchive");
            archive.setAccessible(true);
            archive.set(null, null);
        }
    }

    private static void writeUiZip(Context app, String json) throws Exception {
        // FileOutputStream overwrites an existing ui.zip. The archive holds one entry, ui.json,
        // with the given text as UTF-8.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(app.getFileStreamPath("ui.zip")));
        zip.putNextEntry(new java.util.zip.ZipEntry("ui.json"));
        zip.write(json.getBytes("UTF-8"));
        zip.close();
    }

    private static com.bradanor.mobilemet.utils.config.SybeMexConfig loadConfig(Context app) throws Exception {
        // A new config object is made each time, so only static state carries over from an earlier
        // load.
        com.bradanor.mobilemet.utils.config.SybeMexConfig config = new com.bradanor.mobilemet.utils.config.SybeMexConfig();
        // The refresh may still be running after this call returns, so the loop below keeps
        // calling Launch.run(100) until refreshingUI is false.
        config.refreshDynamicUI(app);
        while (config.refreshingUI) Launch.run(100);
        return config;
    }

    private static List<String> menuTitles(com.bradanor.mobilemet.utils.config.SybeMexConfig config) {
        List<String> titles = new ArrayList<String>();
        // The order of config.pages is the side menu order.
        for (com.bradanor.mobilemet.modules.config.models.pages.PageModel p : config.pages) titles.add(p.getMenuTitle());
        return titles;
    }

    // Options menu - units, share, about, note-bar prefs
    @Test
    public void optionsMenuUnitsShareAboutNoteBar() throws Exception {
        // The device is placed at a fixed spot, so the forecast on the Forecast page comes for
        // that location.
        Launch.placeDevice(27.95, -82.46);
        MobileMetActivity home = home();
        Launch.acceptTerms();
        SybeMexApplication app = SybeMexApplication.getInstance();
        Launch.openFromSideMenu(home, "Forecast");
        // The temperature is read while imperial units are still on; later it is checked to be
        // 79º.
        String before = ((android.widget.TextView) home.findViewById(R.id.tv_currentbasicTemp)).getText().toString();
        // Listeners registered before Home shows. Taking the set difference later leaves only
        // those added by Home's forecast tile.
        java.util.Set<BaronForecastListener> beforeHome = new java.util.HashSet<>(BaronForecast.getInstance().updateListeners);
        Launch.openFromSideMenu(home, "Home");
        // the forecast tile's places listen for unit changes while Home shows, and no longer once it is left
        List<BaronForecastListener> tileListeners = new ArrayList<>(BaronForecast.getInstance().updateListeners);
        tileListeners.removeAll(beforeHome);
        assertFalse("the forecast tile listens while Home shows", tileListeners.isEmpty());

        shadowOf(home).clickMenuItem(R.id.setUnitPreferences);
        Launch.run(300);
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(app.getUseMetric());
        // The first item of the units dialog turns metric on, as the next assert shows.
        units.getListView().performItemClick(null, 0, 0);
        Launch.run(300);
        assertTrue(app.getUseMetric());
        Launch.openFromSideMenu(home, "Forecast");
        assertEquals("79º", before);
        // 79 °F is (79 − 32) × 5 / 9 ≈ 26.1 °C, shown as 26º once metric is on.
        assertEquals("26º", ((android.widget.TextView) home.findViewById(R.id.tv_currentbasicTemp)).getText().toString());
        // Home has been left at this point, and none of the tile's listeners may still be
        // registered.
        assertTrue("the forecast tile still listens once Home is left", java.util.Collections.disjoint(BaronForecast.getInstance().updateListeners, tileListeners));
        Launch.openFromSideMenu(home, "Home");

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started before the menu pick
        }
        // The share item starts a chooser; the activity queue was emptied just before, so the next
        // activity read is this chooser.
        shadowOf(home).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        shadowOf(home).clickMenuItem(R.id.about);
        Launch.run(300);
        android.support.v7.app.AlertDialog about = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The About dialog has three entries, and the first one starts WebViewActivity.
        assertEquals(3, about.getListView().getCount());
        about.getListView().performItemClick(null, 0, 0);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bradanor.mobilemet.activities.WebViewActivity", web.getComponent().getClassName());

        // Item 1 of the note-bar dialog sets the temperature mode to 1, as the app reports
        // afterwards.
        shadowOf(home).clickMenuItem(R.id.setNoteBarPreferences);
        Launch.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, app.getNoteBarTempMode());
    }

    // The version prompt comes when the remote config names another version
    @Test
    public void versionPromptWhenRemoteVersionDiffers() throws Exception {
        String version = VersionManager.version;
        // The local version 0.9 differs from the one the remote config names, and that difference
        // brings the prompt. The real value is put back in finally so later tests see it.
        VersionManager.version = "0.9";
        try {
            MobileMetActivity home = home();
            boolean prompted = false;
            // The prompt is found among every dialog shown, by its title, because other dialogs
            // may have been shown as well.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && "NEW VERSION AVAILABLE".equals(shadowOf((AlertDialog) d).getTitle().toString())) prompted = true;
            assertTrue(prompted);
            // A stored lastVersionCheck above zero shows that the check ran and recorded its time.
            assertTrue(home.getSharedPreferences("settings", 0).getLong("lastVersionCheck", 0) > 0);
        } finally {
            VersionManager.version = version;
        }
    }
}

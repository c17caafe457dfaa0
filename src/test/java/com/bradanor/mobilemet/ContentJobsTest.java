/*
 * Robolectric tests that start the app from the launcher to the home activity, with terms
 * accepted, and then work through the content pages against a LocalServer serving the test
 * resources. They cover feeds fetched by FeedService into FeedProvider, the news grid, article and
 * video screens, the web, twitter and radio pages, photo upload through ImageUploadService,
 * refetching with stored validators, and a tablet layout. Robolectric records service starts
 * without running them, so helpers drain the started-service queue and either run FeedService or
 * hand the starts to one MediaPlayerService. Other helpers count FeedProvider items and collect
 * views of a given type from a view tree.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.bradanor.mobilemet.StartApp.Launch;
import com.bradanor.mobilemet.activities.ExoVideoPlayerActivity;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.ads.AdView;
import com.sybemex.forecastsdk.SdkTestSupport;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The content pages from the program's start, on the local server's test data.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Set to null by the unreachable-host test once it has stopped the server, and replaced by the
     * refetch test with a server on copied data.
     */
    private LocalServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Port 18765 is the one that every URL asserted below names, so the config's feeds and
        // pages reach this server.
        server = LocalServer.start(new File("src/test/resources/server"), 18765);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The null check covers the test that has already stopped the server and cleared the
        // field.
        if (server != null) server.stop();
    }

    private static MobileMetActivity home() throws Exception {
        Activity a = Launch.toHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        assertTrue("reached " + a, a instanceof MobileMetActivity);
        // Terms are accepted here, so every test in this file starts with no terms dialog over the
        // home screen.
        Launch.acceptTerms();
        return (MobileMetActivity) a;
    }

    private static Fragment page(MobileMetActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.view_frame);
    }

    /** Runs the FeedService starts queued so far (other services' starts are dropped); returns how many. */
    private int runFeedService() {
        int runs = 0;
        Intent next;
        // Every queued start is taken off the queue. Only FeedService starts are run, each in a
        // new service instance through create, handleIntent and destroy, so starts of other
        // services are lost.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (FeedService.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildIntentService(FeedService.class, next).create().handleIntent().destroy();
                runs++;
            }
        }
        return runs;
    }

    private int itemCount(String selection, String[] args) {
        // Counts rows of the items table that match the selection; a null selection counts every
        // row. Only _id is asked for, since just the count is used.
        Cursor c = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[]{"_id"}, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        // Depth-first with the root checked first, so matches come in child-index order down the
        // tree.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    // The News page fetches both feeds into FeedProvider, lists them per
    // category, opens an article in the article pager and a video item in the video player; an article page
    // opened before the first fetch and the home page's article tile show the fetched items
    @Test
    public void newsPageFetchesFeedsListsItemsAndOpensArticleAndVideo() throws Exception {
        MobileMetActivity home = home();
        Launch.openFromSideMenu(home, "Sports");
        android.support.v4.view.ViewPager sports = (android.support.v4.view.ViewPager) page(home).getView().findViewById(R.id.articlesViewPager);
        // Before any fetch the Sports pager has no pages. It gets one once the feed service has
        // run.
        assertEquals(0, sports.getAdapter().getCount());
        // the home page (tiles) starts the fetch of every feed of the config
        assertTrue(runFeedService() >= 1);
        Launch.run(500);
        assertEquals(1, sports.getAdapter().getCount());
        Launch.openFromSideMenu(home, "Home");
        // Waits until the server has seen a request for rays.png before the items and the screen
        // text are checked.
        assertTrue(SdkTestSupport.runUntil(() -> !server.requests("/web/rays.png").isEmpty()));
        // Four items in all: 3 from news.xml and 1 from sports.xml.
        assertEquals(4, itemCount(null, null));
        assertEquals("HEAD then GET", 2, server.requests("/rss/news.xml").size());
        // The ad tile of the home page shows the stand-in ad
        assertTrue(Launch.describe(home), Launch.describe(home).contains("Ad local-banner-unit"));
        assertEquals(1, itemCount("title = ?", new String[]{"Rays win the opener"}));
        // A video item keeps its media URL and mime type in the url and url_mimetype columns.
        Cursor video = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[]{"url", "url_mimetype"},
                "guid = ?", new String[]{"news-3"}, null);
        assertTrue(video.moveToFirst());
        assertEquals("http://127.0.0.1:18765/web/forecast.mp4", video.getString(0));
        assertEquals("video/mp4", video.getString(1));
        video.close();

        // the News page asks again, but the throttle holds a new fetch back for five minutes
        Launch.openFromSideMenu(home, "News");
        assertTrue(page(home) instanceof TabletCategories);
        assertEquals(0, runFeedService());

        // The grids fill from the provider, so the News page is given time to load before it is
        // read.
        Launch.run(1000);
        // one grid per category: Top Stories (news.xml, 3 items) and Sports (sports.xml, 1 item)
        List<GridView> grids = find(page(home).getView(), GridView.class);
        assertEquals(2, grids.size());
        GridView grid = grids.get(0);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(1, grids.get(1).getAdapter().getCount());
        String screen = Launch.describe(home);
        assertTrue(screen, screen.contains("Storm moves across the bay") && screen.contains("Forecast video: cooler weekend"));
        assertTrue(screen, screen.contains("Ad local-banner-unit"));

        // newest first by date: storm (18:00), video (15:00), bridge (12:00)
        int bridge = -1, forecast = -1;
        // The grid's items are cursors over the items table. Positions are found from the start of
        // each title rather than assumed, so the clicks below hit the intended rows.
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor row = (Cursor) grid.getItemAtPosition(i);
            String title = row.getString(row.getColumnIndexOrThrow("title"));
            if (title.startsWith("Bridge")) bridge = i;
            if (title.startsWith("Forecast")) forecast = i;
        }
        // performItemClick needs a view, so the adapter builds one for the row being clicked.
        grid.performItemClick(grid.getAdapter().getView(bridge, null, grid), bridge, grid.getAdapter().getItemId(bridge));
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(TabletArticlesActivity.class.getName(), article.getComponent().getClassName());
        // Robolectric only records the started activity, so it is built here from the captured
        // intent.
        TabletArticlesActivity articles = Robolectric.buildActivity(TabletArticlesActivity.class, article).setup().get();
        Launch.run(1000);
        TabletArticlesViewPager pager = (TabletArticlesViewPager) articles.getSupportFragmentManager().findFragmentByTag("articles_view_pager");
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.articlesViewPager);
        // The pager holds the three Top Stories items and opens at index 2. That is the bridge
        // item's place in newest-first order: storm 0, video 1, bridge 2.
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(2, vp.getCurrentItem());
        boolean shown = false;
        for (WebView w : find(vp, WebView.class)) {
            // A WebView that has had no loadDataWithBaseURL counts as empty text. The picked
            // article counts as shown only if one view has both the bridge title and bridge.png.
            String data = shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
            if (data.contains("Bridge reopens after repairs") && data.contains("bridge.png")) shown = true;
        }
        assertTrue("the picked article is shown", shown);
        // The article activity carries a banner AdView somewhere in its window.
        assertFalse(find(articles.getWindow().getDecorView(), AdView.class).isEmpty());

        grid.performItemClick(grid.getAdapter().getView(forecast, null, grid), forecast, grid.getAdapter().getItemId(forecast));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The video item opens the player with its media URL in the url extra, and the player's
        // VideoView gets the same URI.
        assertEquals("http://127.0.0.1:18765/web/forecast.mp4", player.getStringExtra("url"));
        ExoVideoPlayerActivity exo = Robolectric.buildActivity(ExoVideoPlayerActivity.class, player).setup().get();
        android.widget.VideoView video2 = find(exo.getWindow().getDecorView(), android.widget.VideoView.class).get(0);
        assertEquals("http://127.0.0.1:18765/web/forecast.mp4", shadowOf(video2).getVideoURIString());
    }

    // The web page loads its config URL and shares it
    @Test
    public void webPageLoadsConfigUrlAndSharesIt() throws Exception {
        MobileMetActivity home = home();
        Launch.openFromSideMenu(home, "Traffic");
        Launch.run(500);
        WebView web = find(page(home).getView(), WebView.class).get(0);
        String traffic = "http://127.0.0.1:18765/web/page.html?region=tampa-bay&layers=incidents,cameras,speeds,closures&units=imperial";
        assertEquals(traffic, shadowOf(web).getLastLoadedUrl());
        // a link followed inside the page opens there, with no native bridge
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // onPageFinished for the config URL comes first, as on a device. The interface named
        // android is there before the link is followed and gone after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, traffic);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18765/web/other.html"));
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        shadowOf(home).clickMenuItem(R.id.shareArticle);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. That intent carries the page
        // URL as its text and the menu title Traffic as its subject.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(traffic, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Traffic", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse("banner ad on the web page", find(page(home).getView(), AdView.class).isEmpty());

        // the About list's first entry opens its page in WebViewActivity, which loads the given URL
        shadowOf(home).clickMenuItem(R.id.about);
        Launch.run(300);
        android.app.Dialog aboutList = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The About dialog may be a framework AlertDialog or a support one, so both are handled.
        android.widget.ListView items = aboutList instanceof android.app.AlertDialog ? ((android.app.AlertDialog) aboutList).getListView()
                : ((android.support.v7.app.AlertDialog) aboutList).getListView();
        items.performItemClick(null, 0, 0);
        Intent about = shadowOf(app).getNextStartedActivity();
        // isValidIntent and getUrl read the intent the way WebViewActivity does, so the loaded URL
        // is compared with what the activity takes from that intent.
        assertTrue(com.bradanor.mobilemet.activities.WebViewActivity.isValidIntent(about));
        com.bradanor.mobilemet.activities.WebViewActivity aboutPage =
                Robolectric.buildActivity(com.bradanor.mobilemet.activities.WebViewActivity.class, about).setup().get();
        WebView aboutWeb = (WebView) aboutPage.findViewById(R.id.webview);
        assertEquals(com.bradanor.mobilemet.activities.WebViewActivity.getUrl(about), shadowOf(aboutWeb).getLastLoadedUrl());
    }

    // The twitter page builds its content for the web view's size from the twitter config
    @Test
    public void twitterPageBuildsItsContent() throws Exception {
        MobileMetActivity home = home();
        Launch.openFromSideMenu(home, "Weather Tweets");
        Launch.run(500);
        WebView web = find(page(home).getView(), WebView.class).get(0);
        // Robolectric's WebView keeps a 0x0 frame (its provider ignores setFrame); give it the frame a
        // device's layout pass gives it, then run the layout listeners
        org.robolectric.util.ReflectionHelpers.setField(web, "mRight", 320);
        org.robolectric.util.ReflectionHelpers.setField(web, "mBottom", 360);
        // With left and top at 0, setting right to 320 and bottom to 360 gives a 320 by 360 frame.
        // The global layout dispatch then runs the listener that builds the content for that size.
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNotNull("content built on layout", shadowOf(web).getLastLoadDataWithBaseURL());
        String content = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The content embeds the twitter config's link and widget id, with width and height taken
        // from the frame: 320 and 360.
        assertTrue(content, content.contains("href=\"http://127.0.0.1:18765/twitter/weather.html\"")
                && content.contains("data-widget-id=\"1001\"") && content.contains("width=\"320\" height=\"360\""));
        // The base URL for the built content is the twitter site, not the local server.
        assertEquals("http://www.twitter.com", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    private static android.media.MediaPlayer player(com.bradanor.mobilemet.services.MediaPlayerService service) throws Exception {
        // Reads the service's private mediaPlayer field by reflection. A null result means no
        // player is held, as after stop.
        java.lang.reflect.Field f = com.bradanor.mobilemet.services.MediaPlayerService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (android.media.MediaPlayer) f.get(service);
    }

    /** Hands every MediaPlayerService start queued so far to the one running service. */
    private void deliver(org.robolectric.android.controller.ServiceController<com.bradanor.mobilemet.services.MediaPlayerService> service) {
        Intent next;
        // Each MediaPlayerService start goes to the same controller through startCommand(0, 1), so
        // one service instance keeps its player from one command to the next. Starts of other
        // services are dropped. The main looper is then idled so work posted by the commands runs.
        while ((next = shadowOf(app).getNextStartedService()) != null)
            if (com.bradanor.mobilemet.services.MediaPlayerService.class.getName().equals(next.getComponent().getClassName()))
                service.withIntent(next).startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // The radio page plays, changes the volume, pauses (headphones out) and stops the stream through
    // MediaPlayerService, with its notification while playing
    @Test
    public void radioPagePlaysPausesStopsAndSetsVolume() throws Exception {
        String stream = "http://127.0.0.1:18765/media/stream.mp3";
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare it:
        // 600000 ms long here, with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(stream),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        MobileMetActivity home = home();
        // Emptying the queue first means the first start delivered is the one from the play
        // button.
        shadowOf(app).clearStartedServices();
        Launch.openFromSideMenu(home, "Weather Radio");
        View media = page(home).getView();
        org.robolectric.android.controller.ServiceController<com.bradanor.mobilemet.services.MediaPlayerService> service =
                Robolectric.buildService(com.bradanor.mobilemet.services.MediaPlayerService.class).create();

        media.findViewById(R.id.play).performClick();
        deliver(service);
        android.media.MediaPlayer mp = player(service.get());
        assertTrue(mp.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(stream), shadowOf(mp).getDataSource());
        android.app.Notification note = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Weather Radio", shadowOf(note).getContentTitle().toString());
        assertEquals("Live", shadowOf(note).getContentText().toString());

        ((android.widget.SeekBar) media.findViewById(R.id.volume)).setProgress(40);
        // A progress of 40 reaches the player as 0.4, so progress p becomes a volume of p / 100.
        deliver(service);
        assertEquals(0.4f, shadowOf(mp).getLeftVolume(), 0.001f);

        // The platform sends this broadcast when headphones are unplugged. The pause takes effect
        // once the looper has run and the resulting start is delivered.
        app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        deliver(service);
        assertFalse(mp.isPlaying());
        // A pause keeps the same player object, so play can resume it instead of preparing the
        // stream again.
        assertTrue("paused keeps the player", player(service.get()) == mp);

        media.findViewById(R.id.play).performClick();
        deliver(service);
        assertTrue("play resumes the paused stream", mp.isPlaying());

        media.findViewById(R.id.stop).performClick();
        deliver(service);
        // Stop drops the player and takes the service out of the foreground.
        assertNull(player(service.get()));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    // The Share a Photo page's popup leads to the submission form, and a filled form uploads the
    // picked picture through ImageUploadService to the local UGC host, with its notifications
    @Test
    public void submitPhotoUploadsThroughImageUploadService() throws Exception {
        MobileMetActivity home = home();
        // The write-storage permission is granted up front, so the submit flow goes ahead without
        // a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Launch.openFromSideMenu(home, "Share a Photo");
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        com.bradanor.mobilemet.dialogs.SubmitContentPopup popup =
                Robolectric.buildActivity(com.bradanor.mobilemet.dialogs.SubmitContentPopup.class, popupIntent).setup().get();
        assertEquals("Send us your weather photos.", ((android.widget.TextView) popup.findViewById(R.id.infoText)).getText().toString());

        popup.findViewById(R.id.sendPicture).performClick();
        Intent pick = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 30 PNG is written to the cache dir and serves as the picked picture.
        File picture = new File(app.getCacheDir(), "storm.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A RESULT_OK pick carrying the file URI finishes the popup, and the popup starts the form
        // for that picture.
        shadowOf(popup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(popup.isFinishing());

        Intent formIntent = shadowOf(popup).getNextStartedActivity();
        com.bradanor.mobilemet.activities.UserContentSubmissionActivity form =
                Robolectric.buildActivity(com.bradanor.mobilemet.activities.UserContentSubmissionActivity.class, formIntent).setup().get();
        Launch.run(500);
        ((android.widget.EditText) form.findViewById(R.id.name)).setText("Ann Reader");
        ((android.widget.EditText) form.findViewById(R.id.email)).setText("ann@example.com");
        ((android.widget.EditText) form.findViewById(R.id.description)).setText("Clouds over the bay");
        // The send item needs the menu to exist, so clickMenuItem must report that it handled the
        // click. The confirm dialog that follows has to be accepted.
        assertTrue(shadowOf(form).clickMenuItem(R.id.send));
        Launch.run(300);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.run(300);
        assertTrue(form.isFinishing());
        // The sender's name is kept in the UGC prefs for the next submission.
        assertEquals("Ann Reader", form.getSharedPreferences("UGC", 0).getString("name", null));

        Intent upload = shadowOf(app).getNextStartedService();
        // Starts of other services come before the upload start, so they are skipped until the
        // ImageUploadService start is found.
        while (upload != null && !com.bradanor.mobilemet.services.ImageUploadService.class.getName().equals(upload.getComponent().getClassName()))
            upload = shadowOf(app).getNextStartedService();
        assertNotNull(upload);
        assertEquals("Clouds over the bay", upload.getStringExtra("desc"));
        org.robolectric.android.controller.IntentServiceController<com.bradanor.mobilemet.services.ImageUploadService> uploader =
                Robolectric.buildIntentService(com.bradanor.mobilemet.services.ImageUploadService.class, upload).create();
        // the picture has no position, so the upload takes the device's: a GPS fix arrives
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(27.95);
        fix.setLongitude(-82.46);
        // The fix reaches the SDK's device manager before the intent is handled, so the service
        // has a position when it builds the upload.
        com.sybemex.forecastsdk.controllers.BSDeviceManager.getInstance().locationUpdatedWith(fix);
        uploader.handleIntent().destroy();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification 102 carries the result of the upload; 101, checked in the failure test, is
        // the progress notification.
        android.app.Notification done = shadowOf(nm).getNotification(102);
        assertNotNull(done);
        assertEquals(app.getString(R.string.uploadSuccess), shadowOf(done).getContentText().toString());
        List<LocalServer.Recorded> uploads = server.requests("ugc/upload/mobilemet");
        assertEquals(1, uploads.size());
        assertEquals("POST", uploads.get(0).method);
        String body = uploads.get(0).bodyText();
        assertTrue(body, body.contains("Ann Reader") && body.contains("ann@example.com") && body.contains("Clouds over the bay")
                && body.contains("-82.46") && body.contains("27.95"));
        // The body holds the form fields as well as the picture bytes, so it must be longer than
        // the PNG file alone.
        assertTrue(uploads.get(0).body.length > picture.length());
    }

    // After the throttle window a new fetch sends the validators stored from the first answer; a
    // "not modified" answer keeps the stored items, a changed feed replaces them and its validators, an
    // answer that is not a feed changes nothing
    @Test
    public void refetchAfterThrottleSendsValidatorsAndReplacesChangedItems() throws Exception {
        // The server data is copied to a temp dir and the server restarted on it with the same
        // port. The test can then rewrite rss/news.xml without touching the shared resources.
        File data = java.nio.file.Files.createTempDirectory("server").toFile();
        copy(new File("src/test/resources/server"), data);
        server.stop();
        server = LocalServer.start(data, 18765);
        home();
        assertTrue(runFeedService() >= 1);
        // The first fetch must have stored a non-empty etag for news.xml.
        String etag = feedEtag();
        assertTrue(etag != null && etag.length() > 0);

        refetch();
        List<LocalServer.Recorded> fetches = server.requests("/rss/news.xml");
        LocalServer.Recorded last = fetches.get(fetches.size() - 1);
        assertEquals("GET", last.method);
        // The last news.xml request must be a GET that sends the stored etag as if-none-match. The
        // count stays at 4, so the not-modified answer keeps the items.
        assertEquals(etag, last.headers.get("if-none-match"));
        assertEquals(4, itemCount(null, null));

        // the bridge item leaves the feed
        File news = new File(data, "rss/news.xml");
        String xml = new String(java.nio.file.Files.readAllBytes(news.toPath()), "UTF-8");
        // Removes the item whose title starts with Bridge. (?s) lets .*? run across lines, and the
        // lazy match stops at the first closing item tag.
        xml = xml.replaceAll("(?s)<item>\\s*<title>Bridge.*?</item>", "");
        java.nio.file.Files.write(news.toPath(), xml.getBytes("UTF-8"));
        refetch();
        assertEquals(3, itemCount(null, null));
        assertEquals(0, itemCount("guid = ?", new String[]{"news-2"}));
        assertFalse("the new validator is stored", etag.equals(feedEtag()));

        // an answer that is not a feed keeps the stored items; an empty media size is still read
        java.nio.file.Files.write(news.toPath(), "Service unavailable".getBytes("UTF-8"));
        refetch();
        assertEquals(3, itemCount(null, null));
        // An empty width attribute must not stop the parse: the count stays at 3.
        java.nio.file.Files.write(news.toPath(), xml.replace("width=\"120\"", "width=\"\"").getBytes("UTF-8"));
        refetch();
        assertEquals(3, itemCount(null, null));
    }

    private void refetch() {
        // Setting the last update six minutes back (360000 ms) puts it past the five-minute
        // throttle (300000 ms). refresh then queues exactly one FeedService start.
        app.getSharedPreferences("settings", 0).edit()
                .putLong("FeedService.LastUpdate", System.currentTimeMillis() - 6 * 60 * 1000).commit();
        FeedService.refresh(app);
        assertEquals(1, runFeedService());
    }

    private String feedEtag() {
        // The etag is stored per feed row and looked up by the feed's URL.
        Cursor feed = app.getContentResolver().query(FeedProvider.Feeds.CONTENT_URI, new String[]{"etag"},
                "url = ?", new String[]{"http://127.0.0.1:18765/rss/news.xml"}, null);
        assertTrue(feed.moveToFirst());
        String etag = feed.getString(0);
        feed.close();
        return etag;
    }

    private static void copy(File from, File to) throws java.io.IOException {
        // Files.copy throws if the target exists; the new temp dir has none.
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath());
        }
    }

    // Error path: when the UGC host cannot be reached, the upload ends with the failure
    // notification, which opens the app with the upload-failed message
    @Test
    public void uploadToUnreachableHostNotifiesFailure() throws Exception {
        home();
        File picture = new File(app.getCacheDir(), "storm.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // With the server stopped, nothing listens on the port. Clearing the field stops
        // stopServer from stopping it a second time.
        server.stop();
        server = null;
        // Built by hand with a position already set, so the popup and the form are skipped.
        Intent upload = new Intent(app, com.bradanor.mobilemet.services.ImageUploadService.class)
                .putExtra("uri", android.net.Uri.fromFile(picture)).putExtra("name", "Ann").putExtra("email", "ann@example.com")
                .putExtra("desc", "Clouds").putExtra("bucket", app.getString(R.string.ugcBucket))
                .putExtra("latitude", 27.95).putExtra("longitude", -82.46);
        Robolectric.buildIntentService(com.bradanor.mobilemet.services.ImageUploadService.class, upload).create().handleIntent().destroy();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification failed = shadowOf(nm).getNotification(102);
        assertNotNull(failed);
        assertEquals("Upload failed", shadowOf(failed).getContentText().toString());
        // The failure notification's content intent carries requestedPopupMessage set to
        // R.string.uploadFailed. That is the message shown when the app opens from the
        // notification.
        Intent open = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(R.string.uploadFailed, open.getIntExtra("requestedPopupMessage", 0));
        // Notification 101, the progress one, is removed once the upload has failed.
        assertNull("the progress notification is gone", shadowOf(nm).getNotification(101));
    }

    // On a tablet: the RSS article page shows the feed's newest item with the tablet script,
    // under a leaderboard banner
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletArticlePageShowsNewestItemUnderLeaderboard() throws Exception {
        // The test's qualifiers give a 960 by 600 dp screen with a smallest width of 600 dp. On
        // that screen Sports opens as RSSArticleView instead of the article pager.
        MobileMetActivity home = home();
        // Runs the feed fetch first, so the Sports feed has its item before the page opens.
        runFeedService();
        Launch.openFromSideMenu(home, "Sports");
        Launch.run(1000);
        assertTrue(page(home) instanceof com.bradanor.mobilemet.views.RSSArticleView);
        WebView web = find(page(home).getView(), WebView.class).get(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Rays win the opener</h2>") && html.contains("A late home run settled it."));
        // javascript_src is a private field, read by reflection, that names the script the page
        // loads with the article.
        assertEquals("tablet_article.js", org.robolectric.util.ReflectionHelpers.getField(page(home), "javascript_src"));
        String screen = Launch.describe(home);
        // The leaderboard banner is the 728x90 ad size.
        assertTrue(screen, screen.contains("Ad local-banner-unit (728x90)"));
    }
}

/*
 * Drives places, push alerts, alert settings, the keep-alive service, the note-bar temperature and
 * the home-screen widget through Robolectric against the local server. The widget host, alarm
 * manager, notification manager and location manager are all played by their shadows. Activities
 * started from other activities are only queued, so tests build each next screen from the queued
 * intent and hand results back with receiveResult, as the platform chains startActivityForResult.
 * Background work runs on other threads, so assertions on its results go through runUntil, which
 * polls until the condition holds. Every test gets a fresh server, and setUp cancels the widget
 * timer first.
 */
package com.bradanor.mobilemet;

import static com.sybemex.forecastsdk.SdkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.activities.FindPlaceActivity;
import com.bradanor.mobilemet.activities.PlainTextActivity;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.fragments.AlertLocationPrefsFragment;
import com.bradanor.mobilemet.fragments.NotificationPrefsFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.services.BSFirebaseMessagingService;
import com.bradanor.mobilemet.services.LocationUpdateService;
import com.bradanor.mobilemet.utils.WidgetUpdateTimer;
import com.bradanor.mobilemet.utils.config.AlertConfiguration;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.mobilemet.views.LocationPicker;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.picasso.PicassoProvider;
import com.sybemex.forecastsdk.SdkTestSupport;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import localserver.LocalServer;

/**
 * Places, push alerts, alert prefs, the alert keep-alive, the note-bar temperature and the
 * home-screen widget, each from its start on the local server's test data.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the timer's "alarm set" flag outlives a test; the alarm manager does not
        WidgetUpdateTimer.cancelAlarm(app);
        // on the port the host names point at (hosts.xml)
        server = LocalServer.start(new File("src/test/resources/server"), Integer.parseInt(app.getString(R.string.hostName).split(":")[1]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serves the test data with the widget's longer hourly and daily forecasts over it
     * (src/test/resources/places/): the widget fills its slots from three hours and five days.
     */
    private void serveWithLongerForecasts() throws Exception {
        // Stops the running server first so the port is free for the restart below.
        server.stop();
        // copyServerData gives a writable copy of the standard data. The two forecast files are
        // overwritten in that copy, leaving the resources untouched.
        Path data = SdkTestSupport.copyServerData();
        for (String name : new String[] {"hourly.json", "daily.json"}) {
            Files.copy(Paths.get("src/test/resources/places/reports/forecast", name), data.resolve("reports/forecast/" + name),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        server = LocalServer.start(data.toFile(), Integer.parseInt(app.getString(R.string.hostName).split(":")[1]));
    }

    /** The access key the app asks the key store for on its first call, as an earlier run leaves it. */
    private void haveAccessKey() {
        // Fails early, with a clear cause, when no key is stored for this host and key name.
        assertNotNull(SybeMexApplication.getInstance().getPrefsDatabase()
                .getAuth(app.getString(R.string.hostName), app.getString(R.string.baronKeystoreKey)));
    }

    /** Builds and shows the activity the given one started last. */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Peeks rather than pops, so the same intent stays queued for a later
        // getNextStartedActivity and receiveResult, which the tests rely on.
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertNotNull("nothing started from " + from, next);
        // Fails when the last start went to a different class.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The widget host's configure step for a new widget of this provider. */
    private WidgetConfigActivity configureNewWidget(int[] widgetId) {
        // The id comes back through the one-element array because the method returns the activity.
        // Tests pass the id on to the widget host's view lookups.
        widgetId[0] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.widget);
        // Names the activity explicitly and carries the widget id, as a host's configure request
        // does.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, WidgetConfigActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId[0]);
        return Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
    }

    // The plain text page shows its caption and text
    @Test
    public void plainTextPageShowsItsText() {
        Intent intent = new Intent(app, PlainTextActivity.class).putExtra("caption", "Notices").putExtra("text", "Line one");
        // The caption becomes the title and the text becomes the body.
        PlainTextActivity page = Robolectric.buildActivity(PlainTextActivity.class, intent).setup().get();
        assertEquals("Notices", page.getTitle().toString());
        assertEquals("Line one", ((TextView) page.findViewById(R.id.bodyText)).getText().toString());
    }

    // From the widget's configure screen, the chooser opens the finder; a typed city and an address are
    // looked up on the server (the first search of a fresh install fetches the access key), an empty search
    // fetches nothing, and the picked place is saved and returned
    @Test
    public void findPlaceByCityAndAddressSavesAndReturnsIt() throws Exception {
        int[] widgetId = new int[1];
        WidgetConfigActivity config = configureNewWidget(widgetId);
        config.findViewById(R.id.choose_location_button).performClick();
        PlacesChooserActivity chooser = follow(config, PlacesChooserActivity.class);
        chooser.findViewById(R.id.enterNewLocation).performClick();
        final FindPlaceActivity find = follow(chooser, FindPlaceActivity.class);
        final ListView results = (ListView) find.findViewById(R.id.findPlaceResultsList);
        EditText entry = (EditText) find.findViewById(R.id.entry);

        entry.setText("Tampa");
        // Typing alone triggers the city search; runUntil waits for its single result.
        assertTrue(runUntil(() -> results.getCount() == 1));
        assertEquals("Tampa, FL 33602", results.getItemAtPosition(0).toString());
        // The query begins with name=Tampa, so the typed text is sent as the name parameter.
        assertTrue(server.requests("reports/geocode/city.json").get(0).query.startsWith("name=Tampa&"));

        // the first OK press with an empty field: no address call, an empty list once that search is done
        // (a press while an address search runs is ignored)
        entry.setText("");
        find.findViewById(R.id.ok).performClick();
        final View progress = find.findViewById(R.id.progressBar1);
        // An empty list together with a hidden spinner marks the empty search as finished.
        assertTrue(runUntil(() -> results.getCount() == 0 && progress.getVisibility() == View.GONE));
        // No address request at all is made for the empty field.
        assertEquals(0, server.requests("reports/geocode/address.json").size());

        entry.setText("1 Main St");
        find.findViewById(R.id.ok).performClick();
        assertTrue(runUntil(() -> results.getCount() == 1));
        // The address search sends the text form-encoded, with spaces as plus signs.
        assertTrue(server.requests("reports/geocode/address.json").get(0).query.startsWith("location=1+Main+St&"));

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(find.isFinishing());
        Intent found = shadowOf(find).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        PlacesChooserActivity.PlacesChooserResult place = found.getParcelableExtra("selectedLocation");
        assertEquals("Tampa, FL 33602", place.name);
        // The coordinates come from the server's geocode answer.
        assertEquals(27.9506, place.lat, 1e-6);
        assertEquals(-82.4572, place.lon, 1e-6);
        // saved: adding the same name again gives the stored row's id
        assertEquals(place.placeID, SybeMexApplication.getInstance().getPrefsDatabase().addPlace("Tampa, FL 33602", 0, 0, ""));

        // the chooser hands the place on, and the configure screen shows it
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK, found);
        assertTrue(chooser.isFinishing());
        // Passes the chooser's result on to the configure screen, which then shows the place name.
        shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Tampa, FL 33602", ((TextView) config.findViewById(R.id.location_text_view)).getText().toString());
    }

    // The chooser lists the saved places, deletes one after the confirm dialog, and returns the
    // device location when asked for it
    @Test
    public void placesChooserListsDeletesAndUsesCurrentLocation() throws Exception {
        MyPrefsDatabase prefs = SybeMexApplication.getInstance().getPrefsDatabase();
        // Two saved places, added out of alphabetical order so the sort shows in the list.
        prefs.addPlace("Tampa, FL", 27.95, -82.46, "US");
        prefs.addPlace("Orlando, FL", 28.54, -81.38, "US");
        WidgetConfigActivity config = configureNewWidget(new int[1]);
        config.findViewById(R.id.choose_location_button).performClick();
        PlacesChooserActivity chooser = follow(config, PlacesChooserActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.cachedLocationsList);
        assertEquals(2, list.getCount());

        // rows are sorted by name; delete "Orlando, FL"
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Orlando, FL", ((TextView) row.findViewById(R.id.city_entry)).getText().toString());
        // The row's delete button opens a confirm dialog that names the place.
        row.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Remove Orlando, FL from list?", ((TextView) confirm.findViewById(R.id.delete_confirm_text)).getText().toString());
        // button1 confirms the delete. Idling lets the delete and the list refresh finish.
        confirm.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        // The database row is gone as well.
        Cursor saved = prefs.getPlaces();
        assertEquals(1, saved.getCount());
        saved.close();

        // Using the current location finishes the chooser at once with a device-location result
        // instead of a saved place.
        chooser.findViewById(R.id.useCurrent).performClick();
        assertTrue(chooser.isFinishing());
        PlacesChooserActivity.PlacesChooserResult current = shadowOf(chooser).getResultIntent().getParcelableExtra("selectedLocation");
        assertTrue(current.isDeviceLocation());
    }

    // The widget host adds a widget, its configure screen gets a place, and the widget shows that
    // place's conditions and forecast from the server; its timer and its refresh button fetch again
    @Test
    public void widgetConfiguredWithPlaceShowsConditionsAndRefreshes() throws Exception {
        serveWithLongerForecasts();
        // Fails early if no access key is stored.
        haveAccessKey();
        final int[] widgetId = new int[1];
        WidgetConfigActivity config = configureNewWidget(widgetId);
        config.findViewById(R.id.choose_location_button).performClick();
        Intent chooser = shadowOf(config).getNextStartedActivity();
        // Skips the chooser screens by answering their request with a ready result for place id 7.
        Intent chosen = new Intent().putExtra("selectedLocation",
                new PlacesChooserActivity.PlacesChooserResult("7", "Tampa, FL", 27.95, -82.46, "US"));
        shadowOf(config).receiveResult(chooser, Activity.RESULT_OK, chosen);
        config.findViewById(R.id.add_widget_button).performClick();
        // Adding finishes with OK and returns the same widget id, which the host needs to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId[0], shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // the data arrive on another thread; hiding the spinner is the last step of drawing them
        assertTrue(runUntil(() -> host.getViewFor(widgetId[0]).findViewById(R.id.progress_spinner).getVisibility() == View.INVISIBLE));
        View widget = host.getViewFor(widgetId[0]);
        assertEquals("Tampa, FL", text(widget, R.id.placeName));
        // served 26 C, shown in the app's default units
        assertEquals("79º", text(widget, R.id.current_tempText));
        assertEquals("75º", text(widget, R.id.hourOne_tempText));
        assertEquals("72º", text(widget, R.id.hourThree_tempText));
        assertEquals("TUE", text(widget, R.id.dayOne_dateText));
        assertEquals("81º | 63º", text(widget, R.id.dayOne_tempText));
        assertEquals("77º | 59º", text(widget, R.id.dayThree_tempText));
        // Only one conditions request has been made so far, for Tampa.
        assertEquals(1, server.requests("reports/metar/nearest.json").size());

        // the config button reopens the configure screen for this widget, which moves it to another place
        host.getViewFor(widgetId[0]).findViewById(R.id.config_button).performClick();
        // The config button starts the configure screen, built here from the queued intent. For an
        // existing widget its button reads Update Widget.
        WidgetConfigActivity update = Robolectric.buildActivity(WidgetConfigActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Update Widget", ((TextView) update.findViewById(R.id.add_widget_button)).getText().toString());
        update.findViewById(R.id.choose_location_button).performClick();
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("selectedLocation",
                new PlacesChooserActivity.PlacesChooserResult("8", "Orlando, FL", 28.54, -81.38, "US")));
        update.findViewById(R.id.add_widget_button).performClick();
        // Waits for the new name together with exactly one Orlando fetch, so the move itself
        // fetched once.
        assertTrue(runUntil(() -> text(host.getViewFor(widgetId[0]), R.id.placeName).equals("Orlando, FL") && orlandoFetches() == 1));

        // the timer's alarm, as the alarm manager fires it, fetches again for every widget
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The widget timer repeats every 600000 ms, that is ten minutes.
        assertEquals(10 * 60 * 1000, alarm.interval);
        // Sending the operation runs what the alarm would run. The Orlando count reaching 2 shows
        // that it fetched for this widget.
        alarm.operation.send();
        assertTrue(runUntil(() -> orlandoFetches() == 2));

        // the refresh button
        host.getViewFor(widgetId[0]).findViewById(R.id.refresh_button).performClick();
        // The refresh button brings the third Orlando fetch.
        assertTrue(runUntil(() -> orlandoFetches() == 3));

        // the map button starts the app on the map page, centred on the widget's place (the alert location),
        // not on the device's
        StartApp.Launch.placeDevice(27.95, -82.46);
        Robolectric.setupContentProvider(PicassoProvider.class);
        host.getViewFor(widgetId[0]).findViewById(R.id.map_button).performClick();
        Activity opened = StartApp.Launch.toHome(shadowOf(app).getNextStartedActivity(), false);
        assertEquals("  Map", ((TextView) opened.findViewById(R.id.action_bar_title)).getText().toString());
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) opened.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(28.54, -81.38), map[0].getCameraPosition().target);
        // No alert locations are set: opening the app from the widget leaves them unchanged.
        assertNull(BaronForecast.getInstance().getAlertLocations());
    }

    /** The widget's condition fetches for its second place. */
    private int orlandoFetches() {
        // Counts conditions requests whose query begins with Orlando's latitude. The trailing &
        // keeps a longer number, such as 28.541, from matching.
        return (int) server.requests("reports/metar/nearest.json").stream().filter(r -> r.query.startsWith("lat=28.54&")).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // With the app started and registered, a new token goes to the alerts server; a push for a saved
    // location posts the notification that opens the app on the page it names and makes that location the
    // alert location; a push for a location this device does not have still notifies but changes nothing
    @Test
    public void pushForSavedLocationNotifiesAndOpensItsPage() throws Exception {
        // the image library's provider, which the platform creates at app start
        Robolectric.setupContentProvider(PicassoProvider.class);
        StartApp.Launch.toHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        // Waits for alert registration, which the token update and the location's server id below
        // depend on.
        assertTrue(runUntil(() -> BaronForecast.getInstance().isBaronAlertsRegistered()));
        BSFavoriteLocationModel saved = new BSFavoriteLocationModel(new LatLng(27.95, -82.46), "Home", "Tampa", "FL", "US");
        // Both callbacks are empty; the test waits on the registration below instead.
        BSFavLocManager.getInstance().addLocation(saved, new CompletionHandler() {
            @Override public void onSuccess() { }
            @Override public void onFailure(Throwable error) { }
        });

        // A new token goes to the server as a PUT under subscriber/, with the token in
        // delivery_token.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-42"));
        assertTrue(runUntil(() -> server.requests("subscriber/").stream()
                .anyMatch(r -> r.method.equals("PUT") && r.bodyText().contains("\"delivery_token\":\"token-42\""))));

        assertTrue(runUntil(() -> saved.isRegisteredOnServer()));
        // The uuid exists only once the saved location is registered, so it is read after that
        // wait.
        String uuid = saved.getUuid();
        // The locations extra is a JSON array of location uuids.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", "Tornado Warning for Tampa")
                .putExtra("type", "std-forecast").putExtra("locations", "[\"" + uuid + "\"]"));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every alert push uses notification id 28193, so each later push replaces the one before
        // it.
        assertTrue(runUntil(() -> shadowOf(notifications).getNotification(28193) != null));
        Notification note = shadowOf(notifications).getNotification(28193);
        assertEquals("Tornado Warning for Tampa", shadowOf(note).getContentText().toString());
        LatLng[] alertLocations = BaronForecast.getInstance().getAlertLocations();
        assertEquals(1, alertLocations.length);
        // The alert location becomes the saved location's coordinate.
        assertEquals(BSFavLocManager.getInstance().getLocationForId(uuid).getCoordinate(), alertLocations[0]);

        // a tap on the notification starts the app on the forecast page
        Activity opened = StartApp.Launch.toHome(shadowOf(note.contentIntent).getSavedIntent(), false);
        // Type std-forecast opens the Forecast page; the title carries two leading spaces.
        assertEquals("  Forecast", ((TextView) opened.findViewById(R.id.action_bar_title)).getText().toString());

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", "Flood Watch")
                .putExtra("type", "std-map").putExtra("locations", "[\"unknown-location\"]"));
        assertTrue(runUntil(() -> "Flood Watch".equals(shadowOf(shadowOf(notifications).getNotification(28193)).getContentText().toString())));
        // The same array instance: an unknown uuid still notifies but leaves the alert locations
        // untouched.
        assertTrue(alertLocations == BaronForecast.getInstance().getAlertLocations());

        // an article push without its feed's id still opens the app
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", "Road closed")
                .putExtra("type", "std-rss-article").putExtra("locations", "[\"" + uuid + "\"]"));
        assertTrue(runUntil(() -> "Road closed".equals(shadowOf(shadowOf(notifications).getNotification(28193)).getContentText().toString())));
        opened = StartApp.Launch.toHome(shadowOf(shadowOf(notifications).getNotification(28193).contentIntent).getSavedIntent(), false);
        // The app stays open on the home activity even though the article push names no feed.
        assertTrue(opened + " is open", opened instanceof MobileMetActivity && !opened.isFinishing());
    }

    /** Starts the messaging service with the intent, as the platform hands a push or token to it. */
    private static void deliver(Intent intent) {
        // Creates a fresh service for each delivery and hands it the intent through onStartCommand
        // with start id 1.
        Robolectric.buildService(BSFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    // The alert location screen picks a place for "home" on the map picker (found by address on the
    // server) and saves it; the alert type screen saves a checked type
    @Test
    public void alertPrefsScreensSaveTheirChoices() throws Exception {
        haveAccessKey();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the fragment, and commitNow adds it synchronously.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlertLocationPrefsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = (ListView) host.findViewById(R.id.listView);
        // Four alert places, with Home first; it shows Not monitored until a location is set.
        assertEquals(4, places.getCount());
        View home = places.getAdapter().getView(0, null, places);
        assertEquals("Home", ((TextView) home.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Not monitored", ((TextView) home.findViewById(android.R.id.text2)).getText().toString());
        home.performClick();
        // Keeps the pick intent so it can be answered later; follow only peeks, so the intent is
        // still queued.
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        final LocationPicker picker = follow(host, LocationPicker.class);
        shadowOf(Looper.getMainLooper()).idle();
        // an empty address looks nothing up
        picker.findViewById(R.id.findButton).performClick();
        ((EditText) picker.findViewById(R.id.addressField)).setText("Tampa");
        picker.findViewById(R.id.findButton).performClick();
        // Exactly one address request in all, so the earlier press with an empty field sent none.
        assertTrue(runUntil(() -> server.requests("reports/geocode/address.json").size() == 1
                && picker.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        picker.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the fragment's host, which saves it as Home.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        AlertConfiguration alerts = SybeMexApplication.getInstance().getAlertConfiguration();
        assertTrue(alerts.isLocationEnabled(AlertConfiguration.HOME));
        assertEquals(27.9506, alerts.getLocation(AlertConfiguration.HOME).lat, 1e-6);
        // homeOK is read with a default of false, so the assertion passes only if the flag was
        // stored.
        assertTrue(app.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).getBoolean("homeOK", false));
        // A rebuilt row shows the new state text.
        home = places.getAdapter().getView(0, null, places);
        assertEquals("Tap to modify", ((TextView) home.findViewById(android.R.id.text2)).getText().toString());

        FragmentActivity typesHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        typesHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotificationPrefsFragment()).commitNow();
        ListView types = (ListView) typesHost.findViewById(R.id.listView);
        assertEquals(6, types.getCount());
        // Six alert types; position 4 is flash flood warnings, stored under flag FFW.
        View flood = types.getAdapter().getView(4, null, types);
        assertEquals("Flash flood warnings", ((TextView) flood.findViewById(android.R.id.text1)).getText().toString());
        CheckBox floodBox = (CheckBox) flood.findViewById(android.R.id.checkbox);
        // One click toggles the box whatever its starting state, so the checks compare with its
        // state after the click.
        floodBox.performClick();
        assertEquals(floodBox.isChecked(), alerts.getAlertFlag(AlertConfiguration.FFW));
        // The default is the opposite of the checked state, so the two are equal only if the ffw
        // key was written.
        assertEquals(floodBox.isChecked(), app.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).getBoolean("ffw", !floodBox.isChecked()));
    }

    // After an app upgrade, the broadcast restarts the legacy alert service, which pings its account on
    // the server; without alert credentials it stops and pings nothing
    @Test
    public void upgradeBroadcastRestartsKeepAliveThatPingsItsAccount() throws Exception {
        haveAccessKey();
        // Alerts are enabled, so the service goes on to its account step, which needs credentials.
        app.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
        LocationUpdateService noAccount = upgrade();
        // Without credentials the service stops itself.
        assertTrue(shadowOf(noAccount).isStoppedBySelf());

        SybeMexApplication.getInstance().getPrefsDatabase().setAlertCredentials(app.getString(R.string.hostName),
                app.getString(R.string.baronKeystoreKey), new MyPrefsDatabase.AlertCredentials(42, "mailbox", "registration"));
        LocationUpdateService service = upgrade();
        // One PUT ping for account 42, and one request in all under accounts/, so the
        // credential-less run pinged nothing.
        assertTrue(runUntil(() -> server.requests("saftnet/accounts/42/ping").size() == 1));
        assertEquals("PUT", server.requests("saftnet/accounts/42/ping").get(0).method);
        assertEquals(1, server.requests("saftnet/accounts/").size());
        // onDestroy is called by hand to end the service's work before teardown.
        service.onDestroy();
    }

    /** Sends the package-replaced broadcast as the platform does and creates the service it starts. */
    private LocationUpdateService upgrade() {
        // setPackage limits the broadcast to this app, as with the platform's own package-replaced
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The next queued start must be LocationUpdateService's.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1).get();
    }

    // With a device fix, turning the note-bar temperature on in the options menu posts the ongoing
    // notification and sets its timer; the timer's alarm fetches the device location's current conditions
    // and the notification shows the temperature
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the updater draws the temperature into a bitmap
    public void noteBarShowsCurrentTemperatureAndTimerRefreshesIt() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Fine location is granted and a GPS location simulated before launch, so the device
        // position is known when the app asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.95);
        fix.setLongitude(-82.46);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Sets note-bar mode 1 before launch.
        SybeMexApplication.getInstance().setNoteBarTempMode(1);
        Activity home = StartApp.Launch.toHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        // Waits until the device manager holds a valid device location that the user has enabled.
        assertTrue(runUntil(() -> BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation() != null));

        shadowOf(home).clickMenuItem(R.id.setNoteBarPreferences);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Choosing the first menu entry posts notification id 100 at once.
        assertNotNull(shadowOf(notifications).getNotification(100));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The note-bar timer repeats every 1200000 ms, that is twenty minutes.
        assertEquals(20 * 60 * 1000, alarm.interval);
        // Firing the alarm fetches the conditions, and the notification text is replaced once they
        // arrive.
        alarm.operation.send();
        assertTrue(runUntil(() -> shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString()
                .equals("Partly Cloudy with a temperature of 79º")));
        Notification note = shadowOf(notifications).getNotification(100);
        assertEquals("Current Location", shadowOf(note).getContentTitle().toString());
        // The small icon is the drawable for 79.
        assertEquals(R.drawable.temp_79, note.icon);
        // The ongoing flag keeps the user from swiping the notification away.
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}

/*
 * Keeps one WeatherWidget per home-screen widget id in a static map and redraws each widget's
 * RemoteViews from current-conditions data. The static entry points setLocationPrefs, close and
 * updateAll are synchronized on the class, and they create, refresh or drop instances. update
 * either reverse-geocodes the device location first or queries right away; both paths end in
 * fetchConditions. That method queries the content resolver on the shared executor and fills the
 * views in onPostExecute. Per-widget settings live in a private "WeatherWidget" preferences file
 * under keys suffixed with the widget id, with coordinates stored as whole millionths of a degree.
 */
package com.bradanor.mobilemet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Class that encapsulates behavior of an App Widget */
public class WeatherWidget implements WeatherWidgetReverseGeocoderListener {

    /**
     * Live instances keyed by app widget id. It is changed only inside the synchronized static
     * methods, including the private activate, which only they call.
     */
    private static HashMap<Integer, WeatherWidget> widgets = new HashMap<Integer, WeatherWidget>();

    private static boolean initialized = false;

    /**
     * Column indexes come from the WxCols enum ordinals, so the provider's cursor columns must
     * keep the enum's declaration order.
     */
    final static int timezoneColumn = WeatherDataProvider.WxCols.tz.ordinal();
    final static int temperatureColumn = WeatherDataProvider.WxCols.tmp.ordinal();
    final static int descriptionColumn = WeatherDataProvider.WxCols.wxdesc.ordinal();
    final static int conditionCodeColumn = WeatherDataProvider.WxCols.wxcode.ordinal();
    final static int dayColumn = WeatherDataProvider.WxCols.day.ordinal();

    private final DateFormat timeFormat;
    
    private int retryCount = 0;
    private boolean closed = false;
    /**
     * True exactly when locationId is -1, the marker for the device's current location.
     */
    private boolean useCurrentLocation = false;
    
    /**
     * 0 means the widget has no location yet, and update then returns before any query.
     */
    private int locationId;
    private double latitude;
    private double longitude;
    private String locationName;
    private int backgroundColor = WidgetConfigActivity.INITIAL_COLOR;
    /**
     * Mark for updateAll's sweep: cleared at the start of each pass and set by update, so
     * instances still false afterwards are dropped.
     */
    private boolean updated = false;

    RemoteViews views;
    Bitmap background;
    final int widgetId;
    final AppWidgetManager appWidgetManager;
    private ScheduledThreadPoolExecutor executor;
    ContentResolver resolver;
    /**
     * Time of the last query that returned a row; the offline branch compares against it to decide
     * when to show the warning.
     */
    Date lastUpdate = null;
    private SybeMexApplication app;

    private final SharedPreferences prefs;

    /**
     * Restores the persisted settings for this widget id, with defaults for missing keys (id 0,
     * coordinates 0, empty name).
     */
    private WeatherWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        
        this.appWidgetManager = appWidgetManager;
        widgetId = appWidgetId;
        timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
        
        prefs = context.getSharedPreferences("WeatherWidget", Context.MODE_PRIVATE);

        String id = String.valueOf(widgetId);
        locationId = prefs.getInt("ID" + id, 0);
        useCurrentLocation = (locationId == -1);
        // Stored integers are millionths of a degree, e.g. 45123456 becomes 45.123456.
        latitude = prefs.getInt("lat" + id, 0) * 1e-6;
        longitude = prefs.getInt("lon" + id, 0) * 1e-6;
        locationName = prefs.getString("name" + id, "");
        backgroundColor = prefs.getInt("backgroundColor" + id, WidgetConfigActivity.INITIAL_COLOR);
        // Must come after backgroundColor is loaded, because createBackground reads that field.
        background = createBackground(context);

        app = SybeMexApplication.getInstance();
        executor = app.getExecutor();
        resolver = context.getContentResolver();
    }
    
    /**
     * Persists the color right away with a synchronous commit; the bitmap is only redrawn on the
     * next fetchConditions.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("backgroundColor" + String.valueOf(widgetId), backgroundColor);
        ed.commit();        
    }
    
    /**
     * Does nothing when an instance already exists for the id. Otherwise it builds one from the
     * stored settings, registers it, runs a first update and sets the update alarm.
     */
    private static void activate(final Context context, int appWidgetId,
            AppWidgetManager appWidgetManager) {
        WeatherWidget widget = widgets.get(appWidgetId);
        if (widget == null) {
            Log.i("BaronWx:Widget", String.format("Activating widget %d", appWidgetId));
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            // A missing provider info is only logged; activation goes on anyway.
            if (info == null) {
                Log.e("BaronWx:Widget", "Widget has no info");
            } else {
                Log.i("BaronWx:Widget", String.format("Configured update period: %d", info.updatePeriodMillis));
            }
            widget = new WeatherWidget(context, appWidgetId, appWidgetManager);
            widgets.put(appWidgetId, widget);
            widget.update(context);
            
            WidgetUpdateTimer.setAlarm(context);
        }
    }
    
    /**
     * Set the location, refresh and persist the settings.
     */
    public static synchronized void setLocationPrefs(Context context, int appWidgetId, 
            int locationId, double latitude, double longitude, String name,
            int backgroundColor) {

        // Makes sure an instance exists; a newly created one first updates with whatever settings
        // were persisted before this call.
        activate(context, appWidgetId, AppWidgetManager.getInstance(context));

        WeatherWidget widget = widgets.get(appWidgetId);
        if (widget != null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The color is taken from the default preferences' "color_2" entry, falling back to
            // INITIAL_COLOR, not from the backgroundColor argument.
            widget.setBackgroundColor(prefs.getInt("color_2", WidgetConfigActivity.INITIAL_COLOR));

            // -1 marks the device's current location
            widget.useCurrentLocation = (locationId == -1);
            widget.locationId = locationId;
            widget.latitude = latitude;
            widget.longitude = longitude;
            widget.locationName = name;
            // The refresh starts before the new settings are written, and it may finish on another
            // thread afterwards.
            widget.update(context);
            
            SharedPreferences.Editor ed = widget.prefs.edit();
            String id = String.valueOf(widget.widgetId);
            ed.putInt("ID" + id, locationId);
            // Casting truncates toward zero, e.g. 12.3456789 is stored as 12345678.
            ed.putInt("lat" + id, (int) (latitude * 1000000));
            ed.putInt("lon" + id, (int) (longitude * 1000000));
            ed.putString("name" + id, name);
            ed.commit();
        }
    }

    /** Close (deactivate) the widget(s). */
    public static synchronized void close(Context context, int[] appWidgetIds) {
        // Ids with no live instance are skipped.
        for (int appWidgetId : appWidgetIds) {
            WeatherWidget widget = widgets.get(appWidgetId);
            if (widget != null) {
                widget.closed = true;
                widgets.remove(appWidgetId);
            }
        }
    }

    public static synchronized void updateAll(Context context) {
        
        // Stamps the refresh time before updating anything.
        WeatherWidgetProvider.setTimeSinceLastUpdate(new Date());
        
        // Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, WeatherWidgetProvider.class);
        // Every id the system holds for WeatherWidgetProvider.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
        
        updateAll(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Refreshes the given ids, then drops every instance not touched in this pass.
     */
    public static synchronized void updateAll(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        
        for (WeatherWidget w : widgets.values())
            w.updated = false;
        
        // With no ids the alarm is cancelled, and the sweep below then removes all instances,
        // since every flag was just cleared.
        if (appWidgetIds.length == 0) {
            WidgetUpdateTimer.cancelAlarm(context);
        } else {
            // Update passed ids.
            for (int appWidgetId : appWidgetIds) {
                WeatherWidget widget = widgets.get(appWidgetId);
                if (widget == null) {
                    // activate runs update, which sets the flag, so a newly created instance
                    // survives the sweep.
                    activate(context, appWidgetId, appWidgetManager);
                } else {
                    widget.update(context);
                }
            }
        }
        
        // Deactivate widgets not in the list passed in, remove from the map.
        Iterator<WeatherWidget> it = widgets.values().iterator();
        // Removing through the iterator keeps the loop valid while it deletes from the map.
        while (it.hasNext()) {
            WeatherWidget w = it.next();
            if (w.updated == false) {
                w.closed = true;
                it.remove();
            }
        }
    }
    
    private void update(Context context) {
        
        // Set before the early return, so an unconfigured widget still counts as updated and is
        // kept.
        updated = true;

        if (locationId == 0) {
            return;
        }

        if (useCurrentLocation) {
            // If no location is available, nothing is fetched and the display stays as it was.
            Location location = WidgetConfigActivity.getCurrentLocation(context);
            if (location != null) {
                // The geocoder reports back through setReverseGeocodeAddress, which then fetches
                // the conditions.
                WeatherWidgetReverseGeocoderManager.getAddressFromLocation(location, context, this);
            }
        } else {
            fetchConditions(context);
        }
    }

    /**
     * Query the current conditions and set the information on the remote view
     */
    private void fetchConditions(final Context context) {
        
        // Locale.US keeps a '.' as the decimal separator, and six decimals match the stored
        // precision, e.g. id 7 at 45.5 gives ".../7?lat=45.500000&lon=...".
        final String url = String.format(Locale.US, "%s/%d?lat=%.6f&lon=%.6f", WeatherDataProvider.CURRENT_CONDITIONS_URI, locationId, latitude, longitude);
        // The name is captured now, so later location changes do not alter this task's label.
        final String name = locationName;

        final AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected final Cursor doInBackground(Void... params) {
                // Runs off the main thread; a null or empty cursor is handled in onPostExecute as
                // offline.
                return resolver.query(Uri.parse(url), null, null,  null, null);
            }

            @Override
            protected final void onPostExecute(Cursor cursor) {
                
                try {
                    // The views and background are rebuilt on every result, so a new background
                    // color takes effect here.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    background = createBackground(context);
                    views.setImageViewBitmap(R.id.widget_background_image, background);
                    
                    if (cursor != null && cursor.moveToFirst()) {
                        
                        lastUpdate = new Date();
                        
                        views.setViewVisibility(R.id.widget_description, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_temperature, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_image, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_location_name, View.VISIBLE);
                        
                        String temp = cursor.getString(temperatureColumn);
                        String description = cursor.getString(descriptionColumn);
                        int conditionCode = cursor.getInt(conditionCodeColumn);
                        boolean day = cursor.getInt(dayColumn) != 0;
                        String timezone = cursor.getString(timezoneColumn);
                        
                        WeatherImageLookupTable.WeatherImageIds ids = WeatherImageLookupTable.get(conditionCode);

                        int image;
                        // Daytime uses the inverse day icon and nighttime the standard night icon.
                        if (day) {
                            image = ids.dayInverse;
                        } else {
                            image = ids.nightStandard;
                        }

                        Calendar calendar = Util.getCalendar(timezone);
                        calendar.setTime(new Date());
                        Util.formatCalendar(calendar, true, false);

                        // A null name is formatted as the text "null".
                        String area = String.format(Locale.US, "%s", name);

                        views.setTextViewText(R.id.widget_temperature, temp);
                        views.setTextViewText(R.id.widget_description, description);
                        
                        int visibility;
                        // -1 from the lookup table means no icon, so the image view is hidden.
                        if (image != -1) {
                            views.setImageViewResource(R.id.widget_image, image);
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.INVISIBLE;
                        }
                        
                        views.setViewVisibility(R.id.widget_image, visibility);
                        views.setTextViewText(R.id.widget_location_name, area);
                        
                        Intent intent = new Intent(context, LandingPageActivity.class);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Putting the intent's own URI in its data makes intents for different
                        // widget ids distinct, so FLAG_UPDATE_CURRENT with request code 0 keeps
                        // each widget's own extras.
                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.widget_background_image, pendingIntent);

                        views.setViewVisibility(R.id.widget_warning, View.INVISIBLE);

                        appWidgetManager.updateAppWidget(widgetId, views);

                    } else {
                        // Assume offline
                        
                        double age = 0;
                        // Age in seconds since the last successful query.
                        if (lastUpdate != null) {
                            age = (new Date().getTime() - lastUpdate.getTime()) / 1000.0;
                        }
                        
                        // The warning shows when nothing was fetched since this instance was
                        // created, or the last data is at least 7200 s old. For example, data from
                        // 90 minutes ago (5400 s) pushes nothing, and the old display stays.
                        if (lastUpdate == null || age >= 60 * 60 * 2) {
                            views.setViewVisibility(R.id.widget_warning, View.VISIBLE);
                            views.setViewVisibility(R.id.widget_description, View.INVISIBLE);
                            views.setViewVisibility(R.id.widget_temperature, View.INVISIBLE);
                            views.setViewVisibility(R.id.widget_image, View.INVISIBLE);
                            views.setViewVisibility(R.id.widget_location_name, View.INVISIBLE);
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                } finally {
                    // The cursor is closed even if building the views throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        
       // Runs on the application's shared executor.
       Util.executeTask(executor, task, new Void[0]);
    }

    /**
     * Draws the widget background at the widget_width by widget_height dimensions. It paints a
     * rounded rectangle with a vertical gradient from a brighter top shade down to
     * backgroundColor, then draws the border drawable over it.
     */
    final Bitmap createBackground(Context context) {

        // Create background
        Resources res = context.getResources();
        int width = res.getDimensionPixelSize(R.dimen.widget_width);
        int height = res.getDimensionPixelSize(R.dimen.widget_height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(backgroundColor);
        RectF rect = new RectF(0F, 0F, width, height);
        
        int color = backgroundColor;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Raises the HSV value channel by 0.2 for the top color, capped at 1, e.g. 0.9 becomes
        // 1.0.
        hsv[2] += 0.20;
        if (hsv[2] > 1.0F)
            hsv[2] = 1.0F;
        // The top color is fully opaque, while the bottom color keeps backgroundColor's own alpha.
        int c = Color.HSVToColor(255, hsv);
        // Both x coordinates are width/2, so the gradient runs straight from top to bottom.
        LinearGradient shader = new LinearGradient(width/2, 0, 
                width/2, height, c, color, Shader.TileMode.CLAMP);
        p.setShader(shader);
        
        final float rd = 13F;
        canvas.drawRoundRect(rect, rd, rd, p);
        
        Drawable borderDrawable = res.getDrawable(R.drawable.widget_border);
        borderDrawable.setBounds(0, 0, width, height);
        borderDrawable.draw(canvas);
        
        return bitmap;
    }
    
    /**
     * Geocoder callback: takes the coordinates from the location and the label from the address
     * locality, or "Current Location" when no address came back, then queries. None of this is
     * persisted.
     */
    @Override
    public void setReverseGeocodeAddress(Address address, Location location, Context context) {
        
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        locationName = "Current Location";
        if (address != null) {
            locationName = address.getLocality();
        }
        this.latitude = latitude;
        this.longitude = longitude;

        fetchConditions(context);
    }
}

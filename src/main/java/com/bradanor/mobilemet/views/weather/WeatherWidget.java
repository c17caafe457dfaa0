/*
 * Home-screen weather widget provider that updates its widgets one at a time. onUpdate, the timer
 * broadcast and the refresh click each fill widgetIds with widget ids and call updateNextWidget.
 * That method takes the first id, asks a WeatherWidgetModel to update its weather, and continues
 * with the next id from the completion callback. Location add and update broadcasts set up a model
 * for a single widget and then fetch its weather. onDeleted clears each removed widget's
 * preferences and cancels the update alarm once no widgets of this provider remain. A static
 * last-update time feeds a 20-minute check for screen-off updates.
 */
package com.bradanor.mobilemet.views.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.WidgetUpdateTimer;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * These three action strings are matched against incoming intents in onReceive.
     */
    public static final String REFRESH_CLICKED = "weatherWidgetRefreshButtonClick";
    public static final String CONFIG_CLICKED = "weatherWidgetConfigButtonClick";
    public static final String MAP_CLICKED = "weatherWidgetMapButtonClick";

    private boolean disposed = false;

    private boolean pendingRefresh = false;
    private static boolean stateFlag = false;
    /**
     * Queue of widget ids still waiting for an update, consumed from the front by
     * updateNextWidget.
     */
    private List<Integer> widgetIds = new ArrayList<Integer>();

    /**
     * Static, so it is shared by all instances in the process; it stays null until something sets
     * it.
     */
    public static Date timeSinceLastUpdate;

    public static Date getTimeSinceLastUpdate() {
        return timeSinceLastUpdate;
    }

    public static void setTimeSinceLastUpdate(Date timeSinceLastUpdate) {
        WeatherWidget.timeSinceLastUpdate = timeSinceLastUpdate;
    }

    /**
     * Returns true if no update has been recorded or at least 1200 s have passed. For example,
     * 1199.9 s truncates to 1199 and gives false, while 1200.4 s gives true.
     */
    public static boolean shouldUpdateIfScreenIsOff() {
        Date dateNow = new Date();

        if (getTimeSinceLastUpdate() == null) {
            return true;
        }

        double s = (dateNow.getTime() - getTimeSinceLastUpdate().getTime()) / 1000.0;

        if ((int) s >= 1200) {
            return true;
        }

        return false;
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.dLog("BaronWx:Widget", "WeatherWidget onUpdate", context);

        // Replaces any leftover queue with this batch of ids.
        widgetIds.clear();

        for(int widgetId : appWidgetIds) {
            widgetIds.add(widgetId);
        }

        // Starts the chain; the remaining ids are handled from the completion callbacks.
        updateNextWidget(context, appWidgetManager);

        WidgetUpdateTimer.setAlarm(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and similar
        // methods; the custom actions below are handled after that.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        Logger.dLog("BaronWx:Widget", "WeatherWidget onReceive() " + intent.getAction(), context);

        if (action.compareTo("WeatherWidgetAddLocation") == 0) {
            Logger.dLog("BaronWx:Widget", "Location Added, onReceive() " + intent.getAction(), context);

            // A missing widget id defaults to -1, and missing coordinates default to 0.
            int wid = intent.getIntExtra("widgetID", -1);
            String placeID = intent.getStringExtra("placeID");
            Double lat = new Double(intent.getDoubleExtra("lat", 0));
            Double lon = new Double(intent.getDoubleExtra("lon", 0));
            String placeName = intent.getStringExtra("name");

            final WeatherWidgetModel model = new WeatherWidgetModel(context, wid);
            // Setup and the weather fetch run in sequence, and the widget's intents are refreshed
            // only after a successful fetch. A setup failure is ignored.
            model.setupForLocation(placeID, lat, lon, placeName, context, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    model.updateWeather(context, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.dLog("BaronWx:Widget", "updateWeather success", context);

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                            model.updateIntents(context, appWidgetManager);
                        }
                        @Override
                        public void onFailure(Throwable error) {
                            Logger.dLog("BaronWx:Widget", "updateWeather failure", context);
                        }
                    });
                }
                @Override
                public void onFailure(Throwable error) {

                }
            });

            // Runs right after starting setup, without waiting for the callbacks, and pushes a
            // fresh copy of the base widget layout.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            appWidgetManager.updateAppWidget(wid, views);
        } else if (action.compareTo("WeatherWidgetUpdateLocation") == 0) {
            // Same flow as adding a location, except updateIntents runs immediately after the
            // layout push rather than after the fetch succeeds.
            Logger.dLog("BaronWx:Widget", "Location Updated, onReceive() " + intent.getAction(), context);

            int wid = intent.getIntExtra("widgetID", -1);
            String placeID = intent.getStringExtra("placeID");
            Double lat = new Double(intent.getDoubleExtra("lat", 0));
            Double lon = new Double(intent.getDoubleExtra("lon", 0));
            String placeName = intent.getStringExtra("name");

            final WeatherWidgetModel model = new WeatherWidgetModel(context, wid);
            model.setupForLocation(placeID, lat, lon, placeName, context, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    model.updateWeather(context, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.dLog("BaronWx:Widget", "updateWeather success", context);
                        }
                        @Override
                        public void onFailure(Throwable error) {
                            Logger.dLog("BaronWx:Widget", "updateWeather failure", context);
                        }
                    });
                }
                @Override
                public void onFailure(Throwable error) {

                }
            });

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            appWidgetManager.updateAppWidget(wid, views);
            model.updateIntents(context, appWidgetManager);
        } else if (action.compareTo("WeatherWidgetUpdateForTimer") == 0) {
            // Queues every widget instance of this provider for a sequential refresh.
            ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);



            Logger.eLog("BaronWx:Widget", "WeatherWidgetUpdateForTimer allWidgetIds size: " + allWidgetIds.length, context);
            widgetIds.clear();
            for (int appWidgetId : allWidgetIds) {
                Logger.eLog("BaronWx:Widget", "Timer Refresh for " + appWidgetId, context);
                widgetIds.add(appWidgetId);
            }

            updateNextWidget(context, appWidgetManager);
        } else if (REFRESH_CLICKED.equals(intent.getAction())) {
            // A manual refresh takes the same path as the timer: all of this provider's widgets
            // are queued.
            Logger.eLog("BaronWx:Widget", "Refresh Clicked", context);

            ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            widgetIds.clear();
            for (int appWidgetId : allWidgetIds) {
                Logger.eLog("BaronWx:Widget", "Timer Refresh for " + appWidgetId, context);
                widgetIds.add(appWidgetId);
            }

            updateNextWidget(context, appWidgetManager);
        } else if (MAP_CLICKED.equals(intent.getAction())) {
            // A map click is only logged here.
            Logger.eLog("BaronWx:Widget", "Map Clicked", context);
        } else if (CONFIG_CLICKED.equals(intent.getAction())) {

            // The widget id is read, but a config click is only logged.
            int wid = intent.getIntExtra("widgetID", -1);
            Logger.eLog("BaronWx:Widget", "Config Clicked", context);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // nothing to do here
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
        super.onDeleted(context, appWidgetIds);

        Logger.iLog("BaronWx:Widget", "WeatherWidget onDeleted", context);

        for(int i = 0; i < appWidgetIds.length; i++) {
            // Each widget has its own preferences file, named from its id; for example, id 42 uses
            // "WeatherWidget_42". apply() writes the cleared file in the background.
            SharedPreferences prefs = context.getSharedPreferences("WeatherWidget_" + appWidgetIds[i], Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }

        ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // The shared alarm is cancelled only when no widgets of this provider remain.
        if (allWidgetIds.length == 0) {
            WidgetUpdateTimer.cancelAlarm(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.iLog("BaronWx:Widget", "WeatherWidget onDisabled", context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.iLog("BaronWx:Widget", "WeatherWidget onEnabled", context);
        SybeMexApplication.getInstance();
    }

    /**
     * An empty queue ends the chain. Both success and failure move on, so one failing widget does
     * not stop the others. For example, with ids [3, 7], id 3 is removed and updated; its callback
     * then removes and updates 7, and the next call finds the queue empty and returns.
     */
    private void updateNextWidget(final Context context, final AppWidgetManager appWidgetManager) {
        if (widgetIds.size() == 0) {
            return;
        }

        int appWidgetId = widgetIds.remove(0);

        final WeatherWidgetModel model = new WeatherWidgetModel(context, appWidgetId);
        model.updateWeather(context, new CompletionHandler() {
            @Override
            public void onSuccess() {
                updateNextWidget(context, appWidgetManager);
            }

            @Override
            public void onFailure(Throwable error) {
                updateNextWidget(context, appWidgetManager);
            }
        });
        // Called right after updateWeather is started, not from its callbacks.
        model.updateIntents(context, appWidgetManager);
    }

    public void dispose() {
        this.disposed = true;
    }


}

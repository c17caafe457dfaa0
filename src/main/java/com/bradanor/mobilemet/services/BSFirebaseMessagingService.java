/*
 * Receives Firebase push tokens and data messages and turns each message into a system
 * notification that deep-links into the landing screen. A new token is handed to the forecast SDK.
 * For a message, the data fields are read and a completion handler is built. That handler runs
 * once favorite locations are available, either straight away or after an async favorites load. It
 * keeps the device and favorite locations whose uuids the push lists and passes their coordinates
 * to the SDK as alert locations. It then marks the app as started from a push, chooses the target
 * tab from the message type and posts the notification.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BSFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Resolves the app label through its string resource id, so the manifest label must be a
     * resource reference for getString to find it.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * The same id names the channel created on API 26+ and is passed to the notification builder,
     * so the two must stay equal for the notification to land in that channel.
     */
    String channelId = "channel-baron";
    String channelName ="Channel Baron";
    int channelImportance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onNewToken( String refreshedToken) {
        super.onNewToken(refreshedToken);
        // Logs the token, stores it as the device token in the forecast SDK singleton, then calls
        // ping on that singleton.
        Logger.iLog("BaronWx:Push", "onNewToken: "+refreshedToken, getApplicationContext());
        BaronForecast.getInstance().setDeviceToken(refreshedToken);
        BaronForecast.getInstance().ping();
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        // Each field falls back to a default when the data map or the key is missing; the text
        // defaults to an empty string, so the notification can have an empty body.
        final String alert = message.getData() != null && message.getData().get("message") != null ? message.getData().get("message").toString() : "";
        // The fallback keeps type non-null, which the string switch below needs; since it matches
        // no case, a missing type opens the map tab.
        String type = message.getData() != null && message.getData().get("type") != null ? message.getData().get("type").toString() : "Type Not Present";
        final String dataID = message.getData() != null && message.getData().get("dataID") != null ? message.getData().get("dataID").toString() : "Data ID Not Present";
        final String dataURL = message.getData() != null && message.getData().get("dataURL") != null ? message.getData().get("dataURL").toString() : "Dat URL Not Present";
        // Expected to be a JSON array of location uuid strings; an empty default makes Gson return
        // null, so no location filtering happens.
        final String locations = message.getData() != null && message.getData().get("locations") != null ? message.getData().get("locations").toString() : "";
        String noise = message.getData() != null && message.getData().get("sound") != null ? message.getData().get("sound").toString() : "";;

        final Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.surroundedbywater);
        final Gson gson = new Gson();
        // Array type token used to parse the locations JSON into a String array.
        Type listType = new TypeToken<String[]>() {}.getType();

        SybeMexApplication application = SybeMexApplication.getInstance();

        /*
        * Load the Favorite Locations on this device
        * Load the Device Locations ( Current Location ) on this device
        * Filter these to those that were contained in the push notification
        * Do this async
        * when completed show the notification
        * */
        final Context context = getApplicationContext();
        // Shared by the already-loaded path and the async favorites load, so filtering,
        // alert-location setup and posting stay the same on both paths.
        CompletionHandler completionHandler = new CompletionHandler() {
            @Override
            public void onSuccess() {
                /*
                * Filter the locations by the ones that are in the push notification
                * */
                BSLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
                // This reads the captured JSON string, because the local list declared on the next
                // line is not yet in scope; for example, '["a","b"]' yields {"a","b"}.
                String[] uuids = gson.fromJson(locations, (Type) listType);
                // Shadows the captured locations string from here on and holds the loaded
                // favorites.
                List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
                List<BSLocationModel> filterLocations = new ArrayList<BSLocationModel>();
                Logger.iLog("LandingPage", "IntentReceiever: number of locations = " + locations.size(), getApplicationContext());
                // Output order follows the uuid order. A uuid equal to the device location's adds
                // that location and skips the favorites scan. Any other uuid adds every favorite
                // with that uuid, so repeats add repeats. Example: uuids ["d","f1"], device "d",
                // favorites f1 and f2 gives [device, f1].
                if (uuids != null) {
                    for (int i = 0; i < uuids.length; i++) {
                        String s = uuids[i];
                        if (deviceLocation != null && s.equals(deviceLocation.getUuid())) {
                            filterLocations.add(deviceLocation);
                        } else {
                            for (int j = 0; j < locations.size(); j++) {
                                BSLocationModel bsLocationModel = locations.get(j);
                                if (bsLocationModel != null && s.equals(bsLocationModel.getUuid())) {
                                    filterLocations.add(bsLocationModel);
                                }
                            }
                        }
                    }
                }

                // If nothing matched, the SDK's alert locations are left as they were instead of
                // being cleared.
                if (!filterLocations.isEmpty()) {

                    // Coordinates keep the order of filterLocations, one entry per matched
                    // location.
                    LatLng[] coordinates = new LatLng[filterLocations.size()];
                    for (int i = 0; i < filterLocations.size(); i++) {
                        BSLocationModel bsLocationModel = filterLocations.get(i);
                        LatLng latLng = bsLocationModel.getCoordinate();
                        coordinates[i] = latLng;
                    }
                    BaronForecast.getInstance().setAlertLocations(coordinates);
                }

                if (application != null) {
                    application.notifyPushNotificationHandler();
                }
                // Flag on the application singleton that the landing screen can read to know it
                // was opened from a push.
                SybeMexApplication.getInstance().startingFromPush = true;
                Logger.iLog("LandingPage", "startingFromPush = " + SybeMexApplication.getInstance().startingFromPush, getApplicationContext());
                SharedPreferences prefs = context.getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
                // The extra gets this stored value plus one, so it is always higher than what was
                // saved, e.g. 4 becomes 5. This method only reads the key and does not write back
                // the incremented value.
                int lastTabSwitchCookie = prefs.getInt("lastTabSwitchCookie", 0);

                Intent resultIntent = new Intent(context, LandingPageActivity.class);
                resultIntent.putExtra("deepLink", true);
                // Sets the Activity to start in a new, empty task
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Maps the push type to a tab name. Web and RSS types also carry dataID and
                // dataURL, Twitter carries only dataURL, and std-ext-web opens the same STD_WEB
                // tab as std-web.
                switch (type){
                    case "std-forecast":
                        resultIntent.putExtra("tab", TabController.TabType.STD_FORECAST.toString());
                        break;
                    case "std-map":
                        resultIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
                        break;
                    case "std-web":
                        resultIntent.putExtra("tab", TabController.TabType.STD_WEB.toString());
                        resultIntent.putExtra("dataID", dataID);
                        resultIntent.putExtra("dataURL", dataURL);
                        break;
                    case "std-ext-web":
                        resultIntent.putExtra("tab", TabController.TabType.STD_WEB.toString());
                        resultIntent.putExtra("dataID", dataID);
                        resultIntent.putExtra("dataURL", dataURL);
                        break;
                    case "std-twitter":
                        resultIntent.putExtra("tab", TabController.TabType.STD_TWITTER.toString());
                        resultIntent.putExtra("dataURL", dataURL);
                        break;
                    case "std-rss":
                        resultIntent.putExtra("tab", TabController.TabType.STD_RSS.toString());
                        resultIntent.putExtra("dataID", dataID);
                        resultIntent.putExtra("dataURL", dataURL);
                        break;
                    case "std-rss-article":
                        resultIntent.putExtra("tab", TabController.TabType.STD_RSS_ARTICLE.toString());
                        resultIntent.putExtra("dataID", dataID);
                        resultIntent.putExtra("dataURL", dataURL);
                        break;
                    case "std-ugc":
                        resultIntent.putExtra("tab", TabController.TabType.STD_UGC.toString());
                        break;
                    case "std-tiles":
                        resultIntent.putExtra("tab", TabController.TabType.STD_TILES.toString());
                        break;
                    default:
                        resultIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
                        break;
                }
                //This will force the app to go to the tab we want
                resultIntent.putExtra("tabSwitchCookie", (lastTabSwitchCookie + 1));
                resultIntent.putExtra("openedFromPush", true);

                final Random rnd = new Random();
                // nextInt(9999) gives 0 to 9998, so the request code is 1 to 9999; it differs from
                // push to push only by chance.
                int nextId = rnd.nextInt(9999) + 1;
                // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code
                // and an equal intent gets its extras replaced by this one's.
                final PendingIntent pending = PendingIntent.getActivity(context, nextId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // 2. Build Notification with Notification Manager
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Channels exist only from API 26. Creating a channel whose id already exists
                // changes only its name and description, so new light or vibration settings don't
                // reach devices that already have the channel.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    notificationChannel.setDescription("Channel description");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(context.getResources().getColor(R.color.ledColor));
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // On API 26+ the channel's settings govern sound, lights and vibration; below
                // that, the sound, defaults and LED fields set here and below take effect.
                NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.lollipop_notification : R.drawable.ic_launcher)
                        .setSound(notificationSound)    //if set it will be used if not it uses the default
                        .setContentTitle(getApplicationName(context))
                        .setContentText(alert)
                        .setContentIntent(pending)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                // 3. Build Notification and issue it
                Notification notification = ncBuilder.build();
                // These legacy LED fields act only on devices without notification channels.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = context.getResources().getColor(R.color.ledColor);
                notification.ledOnMS = 300; //300 mSec on
                notification.ledOffMS = 1000; //1 Second off
                // A fixed notification id means each new push replaces the notification shown for
                // the previous one.
                notificationManager.notify(28193, notification);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.iLog("BaronWx:Push", "Favorites load failed: " + throwable, getApplicationContext());
                onSuccess();
            }
        };
        // The device manager load is started without a callback, so the handler waits only for
        // favorites, not for this load.
        if (!BSDeviceManager.getInstance().hasLoaded()) {
            BSDeviceManager.getInstance().load();
        }

        if (!BSFavLocManager.getInstance().hasLoaded()) {
            Logger.iLog("BSFavLocManager", "Load called from BSFirebaseMessagingService", getApplicationContext());
            // The notification is shown only after favorites finish loading. A failed load is
            // logged and the notification is still shown.
            BSFavLocManager.getInstance().load(new LoadCompletionHandler(this, completionHandler));
        }
        else{
            Logger.iLog("BSFavLocManager", "BSFirebaseMessagingService Already Loaded", getApplicationContext());
            // Favorites are already in memory, so the handler runs synchronously on the thread
            // delivering the message.
            completionHandler.onSuccess();
        }
    }
}

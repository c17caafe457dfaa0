/*
 * Posts, refreshes or cancels an ongoing notification showing the current temperature and
 * condition for the user's enabled device location. Each call either cancels the notification or
 * rebuilds it from scratch and posts it under one fixed id, so each update replaces the last. On
 * API 26 and up it creates a per-location channel and picks a drawable named after the rounded
 * temperature. From API 23 to 25 it draws the temperature text into a bitmap with textAsBitmap and
 * uses that as the small icon. The conditionText field is the only state kept between calls.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

public class NotificationTempUpdater {

    /**
     * Set only when the condition has a temperature and text, so it keeps the previous call's
     * value otherwise; it is read only by the API 26+ temperature notification.
     */
    private String conditionText;
    private String label = "";
    /**
     * Shared by cancel and notify, so cancelling removes whatever an earlier update posted.
     */
    final int notificationId = 100; // Id of the temperature notification

    public void updateNotificationTemp(Context context, Boolean show){

        // Below API 23 the method returns before cancelling or posting anything, which keeps
        // Icon.createWithBitmap in the older branch within its API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Build.VERSION_CODES.M is 23.
            return;
        }

        Logger.iLog("NotificationTempUpdater", "updateNotificationTemp", context);

        // Hiding returns before any location lookup, so it works even when no location is
        // available.
        if (!show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManagerCompat.from(context).cancel(notificationId);
            } else {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);
            }
            return;
        }

        BSDeviceLocationModel currentLocationModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        Bitmap tempIconBitmap = null;

        // Returns without cancelling, so an already posted notification stays unchanged when the
        // mode is 1 or there is no location.
        if (SybeMexApplication.getInstance().getNoteBarTempMode() == 1 || currentLocationModel == null) {
            return;
        }
        String currentTempString = "";

        // -1000 marks "no reading"; both later checks compare against it exactly.
        double currentTemp = -1000;
        if (currentLocationModel != null) {


            Units requestedUnits = BaronForecast.getInstance().getTemperatureUnits();
            if (currentLocationModel.getCondition() != null && currentLocationModel.getCondition().temperature != null && currentLocationModel.getCondition().weatherCodeText != null) {
                // Converted into the user's configured temperature units before rounding.
                currentTemp = currentLocationModel.getCondition().temperature.getValue(requestedUnits, requestedUnits);
                conditionText = currentLocationModel.getCondition().weatherCodeText;
                Logger.iLog("BSForecastSDK:Weather NotificationTempUpdater", "Temp bar set to: " + currentTemp + " with issue time of: " + currentLocationModel.getCondition().issueTime, context);
            } else {
                Logger.iLog("NotificationTempUpdater", "temp set to 0º", context);
                currentTemp = -1000;
            }

            // Rounds to whole degrees, e.g. 72.6 gives "73º" and -3.4 gives "-3º"; the string is
            // read only when a reading exists.
            currentTempString = Math.round(currentTemp) + "º";
        }

        if (currentTemp != -1000) {
            // Only the API 23 to 25 branch uses this bitmap.
            tempIconBitmap = textAsBitmap(currentTempString, 120, Color.WHITE);

        }

        // Spaces are stripped, so the nickname "Home Base" gives "HomeBase_baron_weather_channel";
        // each distinct nickname gets its own channel.
        final String CHANNEL_ID = (currentLocationModel.getNickName() + "_baron_weather_channel").replaceAll(" ", "");

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

            // Importance is low, so these updates show up without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, currentLocationModel != null ? currentLocationModel.getNickName() : "", NotificationManager.IMPORTANCE_LOW);

                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(notificationChannel);

                // Request code matches the notification id; FLAG_UPDATE_CURRENT reuses any
                // existing pending intent with that code and updates its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                        new Intent(context, LandingPageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            //Create the notification to be shown
            if(currentTemp != -1000) {
                int icon = 0;
                String pictureName;

                //Determine if the temp is positive or negative
                if (currentTempString.startsWith("-")) {
                    // Strips the minus sign and then the trailing degree sign, so "-5º" gives
                    // "temp_m5".
                    String temp = currentTempString.substring(1);
                    pictureName = "temp_m" + temp.substring(0, temp.length() - 1);
                } else {
                    // Drops the trailing degree sign, so "73º" gives "temp_73".
                    pictureName = "temp_" + currentTempString.substring(0, currentTempString.length() - 1);
                }

                // The drawable is found by name at runtime, so renaming the temp_ drawables breaks
                // this lookup without any compile error.
                icon = context.getResources().getIdentifier(pictureName, "drawable", context.getPackageName());

                Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)

                        .setSmallIcon(icon)
                        .setContentTitle(currentLocationModel.getNickName())
                        .setContentText(conditionText + " with a temperature of " + currentTempString)
                        .setContentIntent(pendingIntent)
                        .setChannelId(CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setNumber(0)
                        .build();
                // Keeps the notification from being swiped away or removed by clear-all.
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

                NotificationManagerCompat.from(context).notify(notificationId, notification);

            }else{
                // With no reading, a blank ongoing notification with the app icon replaces any
                // earlier temperature one under the same id.
                Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)

                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle("")
                        .setContentText("")
                        .setChannelId(CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .build();
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

                NotificationManagerCompat.from(context).notify(notificationId, notification);
            }
        } else{

            // Uses the platform builder without a channel, since this branch runs only below API
            // 26.
            Notification.Builder notificationBuilder;
            if (tempIconBitmap != null) {

                notificationBuilder = new Notification.Builder(context)
                        .setContentTitle(currentLocationModel.getNickName())
                        .setContentText("")
                        .setSmallIcon(Icon.createWithBitmap(tempIconBitmap));

            } else {
                notificationBuilder = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle("")
                        .setContentText("");
            }

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context,
                            notificationId,
                            // just launch the landing activity
                            new Intent(context, LandingPageActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            Notification note = notificationBuilder.build();
            note.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            // Same value as notificationId, so the cancel path also removes this notification.
            int notifyID = 100;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyID, note);
        }

    }

    /**
     * Method to convert text into a bitmap that can be used as an icon in the notification tray.
     * @param text String of the text being turned into a bitmap
     * @param textSize float of the desired text size
     * @param textColor int of the hexcolor of the text
     * @return bitmap with the drawn text
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(true);
        // Putting the baseline at minus the ascent puts the top of the tallest glyph at y = 0.
        float baseline = -paint.ascent(); // ascent() is negative
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 101.6 becomes 102.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        // The height spans ascent plus descent, e.g. an ascent of -90 and a descent of 24 give a
        // baseline of 90 and a height of 114.
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Drawn from x = 0 with left alignment, so the text fills the bitmap width that was
        // measured.
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

}

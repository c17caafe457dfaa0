/*
 * Collects static helpers shared across the app. They cover unit conversion and formatting of
 * weather observations, time and date strings, JSON config readers and image loading, persisting
 * Bundles in SharedPreferences, ad fragment placement, analytics events, Play services checks,
 * support and share emails, conditional download of remote config files, and a bounded task
 * executor. Most helpers stand alone. The shared state is a per-thread calendar handed out by
 * getLocalCalendar, the preference keys that BundleSerializer writes and BundleDeserializer reads
 * back, and the validator keys the fetch methods keep under a caller-given prefix. Several helpers
 * read the application instance for a context or for the config's page list.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.fragments.AdViewFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable.WeatherImageIds;
import com.bradanor.webapi.BaronTextProducts.Metar;
import com.bradanor.webapi.BaronTextProducts.NDFDHourly;
import com.bradanor.webapi.BaronTextProducts.TemperatureVal;
import com.bradanor.webapi.BaronTextProducts.Val;
import com.bradanor.webapi.BaronTextProducts.WindVal;
import com.bradanor.webapi.BaronTextProducts.XmlDate;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {

    /**
     * Turns a raw value and its unit label into display text in one unit system. An implementation
     * converts only from the labels it recognizes; any other label is printed unchanged next to
     * the unconverted value.
     */
    @NoObfuscate
    public interface UnitsConversion {
        /**
         * When addUnits is false only the rounded number is returned, so callers can place their
         * own degree sign or label.
         */
        public String getTemperature(float t, String units, boolean addUnits);

        public String getSpeed(float s, String units);

        public String getDistance(float d, String units);

        public String getPressure(float p, String units);
    }
    /**
     * Converts to Celsius, metres per second, kilometres and hectopascals. The number is rounded
     * to whole units with the default locale's formatting.
     */
    @NoObfuscate
    public static class MetricUnitsConversion implements UnitsConversion{
        @Override
        public String getTemperature(float t, String units, boolean addUnits)
        {
            // Only the last character of the label decides the scale, case-insensitively, so "F",
            // "degF" and "f" all read as Fahrenheit; an empty label becomes '?' and takes the
            // default branch instead of failing on charAt.
            char unit = units.length() == 0 ? '?' : Character.toUpperCase(units.charAt(units.length()-1));

            String unitStr;

            switch(unit) {
                case 'F':
                    // Example: 68 F gives (68 - 32) * 5 / 9 = 20, printed as "20°C".
                    t = (t - 32) * 5.f / 9.f;
                    unitStr = "\u00B0C";
                    break;
                case 'K':
                    t = t - 273.15f;
                    unitStr = "\u00B0C";
                    break;
                case 'C':
                    unitStr = "\u00B0C";
                    break;
                default:
                    // An unknown scale leaves both the value and the original label as they came
                    // in, so the output may not be in Celsius.
                    unitStr = units;
                    break;
            }

            // %.0f rounds half up, so 20.5 prints as "21"; no space sits between the number and
            // the degree label.
            if( addUnits )
                return String.format("%1$.0f%2$s", t, unitStr);
            else
                return String.format("%1$.0f", t);
        }

        @Override
        public String getSpeed(float s, String units) {
            String unitStr;

            // Only the exact label "mph" is converted: 10 mph times 0.44704 is 4.47, printed "4
            // m/s". "MPH" or "kt" pass through unconverted.
            if( units.equals("mph") )
            {
                s = (float)(s * 0.4470400004);
                unitStr = "m/s";
            }
            else
                unitStr = units;

            return String.format("%1$.0f %2$s", s, unitStr);
        }

        @Override
        public String getDistance(float d, String units) {
            String unitStr;

            // Miles and metres both end in kilometres: 10 mi gives 16.09, printed "16 km", and
            // 2400 m gives 2.4, printed "2 km". Any other label, including "km", passes through.
            if( units.equals("mi") )
            {
                d = (float)(d * 1.609344);
                unitStr = "km";
            }
            else if( units.equals("m") )
            {
                d = (float)(d * 0.001);
                unitStr = "km";
            }
            else
                unitStr = units;

            return String.format("%1$.0f %2$s", d, unitStr);
        }

        @Override
        public String getPressure(float p, String units) {
            String unitStr;

            // Inches of mercury to hectopascals: 30 in times 33.86 is 1015.9, printed "1016 hPa".
            if( units.equals("in") )
            {
                p = (float)(p * 33.8638866667);
                unitStr = "hPa";
            }
            else
                unitStr = units;

            return String.format("%1$.0f %2$s", p, unitStr);
        }
    }
    /**
     * Converts to Fahrenheit, miles per hour, miles and inches of mercury. Pressure keeps two
     * decimals; the other quantities are rounded to whole units.
     */
    @NoObfuscate
    public static class EnglishUnitsConversion implements UnitsConversion{
        @Override
        public String getTemperature(float t, String units, boolean addUnits)
        {
            // Same scale detection as the metric version: last character, upper-cased, with '?'
            // for an empty label.
            char unit = units.length() == 0 ? '?' : Character.toUpperCase(units.charAt(units.length()-1));

            String unitStr;

            switch(unit) {
                case 'C':
                    // Example: 20 C gives 20 * 9 / 5 + 32 = 68, printed "68°F".
                    t = t * 9 / 5 + 32;
                    unitStr = "\u00B0F";
                    break;
                case 'K':
                    // Kelvin is shifted to Celsius first: 300 K gives 26.85 C, then 80.33 F,
                    // printed "80°F".
                    t = (t - 273.15f) * 9 / 5 + 32;
                    unitStr = "\u00B0F";
                    break;
                case 'F':
                    unitStr = "\u00B0F";
                    break;
                default:
                    unitStr = units;
                    break;
            }

            if( addUnits )
                return String.format("%1$.0f%2$s", t, unitStr);
            else
                return String.format("%1$.0f", t);
        }

        @Override
        public String getSpeed(float s, String units) {
            String unitStr;

            // Only the exact label "m/s" is converted: 5 m/s times 2.2369 is 11.18, printed "11
            // mph".
            if(units.equals("m/s"))
            {
                s = (float) (s * 2.23693629);
                unitStr = "mph";
            }
            else
                unitStr = units;

            return String.format("%1$.0f %2$s", s, unitStr);
        }

        @Override
        public String getDistance(float d, String units) {
            String unitStr;

            // Only metres are converted here; 16093 m gives about 10, printed "10 mi", while "km"
            // and other labels pass through.
            if( units.equals("m") )
            {
                d = (float)(d * 0.000621371192);
                unitStr = "mi";
            }
            else
                unitStr = units;

            return String.format("%1$.0f %2$s", d, unitStr);
        }

        @Override
        public String getPressure(float p, String units) {
            String unitStr;

            if( units.equals("hPa") )
            {
                // Hectopascals to inches: 1013.25 hPa times 0.02953 gives 29.92, printed "29.92
                // in" thanks to the two-decimal format below.
                p = (float)(p * 0.0295299830714);
                unitStr = "in";
            }
            else
                unitStr = units;

            return String.format("%1$.2f %2$s", p, unitStr);
        }
    }

    /**
     * Both conversions keep no state, so these shared instances can be handed to any number of
     * wrappers and threads.
     */
    public static final UnitsConversion ENGLISH_UNITS_CONVERSION = new EnglishUnitsConversion();
    public static final UnitsConversion METRIC_UNITS_CONVERSION = new MetricUnitsConversion();

    /**
     * A calendar that remembers which zone id it was last given, so repeated requests for the same
     * zone skip the setTimeZone call.
     */
    private static final class LocalCalendar extends GregorianCalendar
    {
        private String timeZoneId = null;

        public final void setTimeZoneId(String id)
        {
            // A null id means the device default zone; it is reapplied only when a named zone had
            // been set, so a calendar already on the default is left alone.
            if( id == null )
            {
                if( timeZoneId != null )
                {
                    timeZoneId = null;
                    setTimeZone(TimeZone.getDefault());
                }
            }
            else if( !id.equals(timeZoneId) )
            {
                this.timeZoneId = id;
                // An id that TimeZone.getTimeZone does not recognize yields GMT, and that id is
                // still recorded, so later calls with it do nothing.
                setTimeZone(TimeZone.getTimeZone(id));
            }
        }
    }
    /**
     * Gives each thread its own LocalCalendar, because Calendar objects are mutable and not safe
     * to share between threads.
     */
    private static final class ThreadLocalCalendar extends ThreadLocal<Calendar> {
        @Override
        protected final Calendar initialValue() {
            return new LocalCalendar();
        }
    }
    /**
     * Single per-thread cache behind getLocalCalendar; every call on a thread gets the same
     * instance back.
     */
    private static final ThreadLocalCalendar calendarCache = new ThreadLocalCalendar();

    /**
     * Joins the user's medium date format and time format, both read from the application context,
     * so the output follows the device's locale and 12/24-hour setting.
     */
    public static String dateTimeStr(Calendar c)
    {
        Context ctx = SybeMexApplication.getInstance().getApplicationContext();
        java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(ctx);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(ctx);

        return dateFormat.format(c.getTime()) + " " + timeFormat.format(c.getTime());
    }

    /**
     * Builds a short time label by hand. In 12-hour mode 13:05 gives "1" or "1:05 PM" depending on
     * includeMinutes. In 24-hour mode it gives "13:05", and minutes are forced on. The optional
     * suffix is the zone's short name.
     */
    public static String timeStr(Calendar c, boolean includeMinutes, boolean includeTimeZone)
    {
        Context ctx = SybeMexApplication.getInstance().getApplicationContext();
        StringBuilder timeStr = new StringBuilder();

        if (DateFormat.is24HourFormat(ctx)) {
            timeStr.append(c.get(Calendar.HOUR_OF_DAY));
            // In 24-hour mode an hour alone such as "13" would read oddly, so minutes are switched
            // on regardless of the argument.
            includeMinutes = true;
        } else {
            int hour = c.get(Calendar.HOUR);

            // Calendar.HOUR runs 0 to 11, so midnight and noon come back as 0 and must be shown as
            // 12.
            if (hour == 0)
                hour = 12;

            timeStr.append(hour);
        }

        if (includeMinutes) {
            timeStr.append(String.format(":%02d", c.get(Calendar.MINUTE)));
        }

        if (!DateFormat.is24HourFormat(ctx)) {
            if (includeMinutes)
                timeStr.append(' ');

            timeStr.append(String.format("%s", c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));
        }

        if (includeTimeZone) {
            TimeZone tz = c.getTimeZone();

            timeStr.append(' ');
            // Asking whether this instant is in daylight time picks the matching short name, such
            // as the summer rather than the winter abbreviation for the same zone.
            timeStr.append(tz.getDisplayName(tz.inDaylightTime(c.getTime()), TimeZone.SHORT));
        }

        return timeStr.toString();
    }

    /**
     * Month is zero-based in Calendar, hence the +1. The result is month/day/year without zero
     * padding.
     */
    public static String dateStr(Calendar c) {
        return String.format("%1$d/%2$d/%3$d", c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
    }

    /**
     * Returns the calling thread's shared calendar switched to the given zone, or to the default
     * zone for null. The time it holds is whatever the last user on that thread left, so callers
     * must set it before use. A later call on the same thread changes the zone of any earlier
     * result.
     */
    public static Calendar getLocalCalendar(String timeZoneId)
    {
        Calendar calendar = calendarCache.get();

        ((LocalCalendar)calendar).setTimeZoneId(timeZoneId);

        return calendar;
    }

    /**
     * Readers for fields of the parsed JSON config, plus image helpers that look for a
     * config-supplied file before falling back to a bundled drawable.
     */
    @SuppressWarnings("unused")
    public static class Json {
        /** Returns resource id, or 0 if missing. */
        private static int drawableId(Context ctx, String name) {
            return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        }

        /**
         * Matches the size name case-insensitively: "standard" and "double" map to their sizes and
         * any other text, including a misspelling, falls to FULL; only a missing key throws.
         */
        public static AdTileModel.AdTileSize get_required_ad_size(JsonObject obj, String name) {
            if (!obj.has(name))
                throw new IllegalArgumentException("Missing required ad tile size: " + name);

            String a = obj.get(name).getAsString();

            if (a.equalsIgnoreCase("standard")) return AdTileModel.AdTileSize.STANDARD;
            else if (a.equalsIgnoreCase("double")) return AdTileModel.AdTileSize.DOUBLE;
            else return AdTileModel.AdTileSize.FULL;

        }

        /**
         * A missing key throws IllegalArgumentException so that a config without this field fails
         * at load time.
         */
        public static String get_required_string(JsonObject obj, String name) {
            if (!obj.has(name))
                throw new IllegalArgumentException("Missing required string: " + name);

            String a = obj.get(name).getAsString();

            return a;
        }

        public static String get_optional_string(JsonObject obj, String name, String dflt) {
            if (!obj.has(name))
                return dflt;
            else
                return obj.get(name).getAsString();
        }

        /**
         * Unlike the plain optional reader, the stored value gets a "landscape_" prefix, so "bg"
         * becomes "landscape_bg"; the default is returned as given, without the prefix.
         */
        public static String get_optional_landscape_string(JsonObject obj, String name, String dflt) {
            if (!obj.has(name))
                return dflt;
            else
                return "landscape_" + obj.get(name).getAsString();
        }

        /**
         * Missing keys return dflt; a present value that is not numeric makes Gson's getAsFloat
         * throw.
         */
        public static float get_optional_float(JsonObject obj, String name, float dflt) {
            if (!obj.has(name))
                return dflt;
            else
                return obj.get(name).getAsFloat();
        }

        public static int get_optional_int(JsonObject obj, String name, int dflt) {
            if (!obj.has(name))
                return dflt;
            else
                return obj.get(name).getAsInt();
        }

        public static boolean get_optional_boolean(JsonObject obj, String name, boolean dflt) {
            if (!obj.has(name))
                return dflt;
            else
                return obj.get(name).getAsBoolean();
        }

        /**
         * Tile size defaults to HALF both when "size" is absent and when its text is not quarter,
         * half or full.
         */
        public static HomeTile.TileSize get_optional_size(JsonObject obj) {
            String a;
            if (!obj.has("size"))
                return HomeTile.TileSize.HALF;
            else {
                a = obj.get("size").getAsString();
                if (a.equalsIgnoreCase("quarter")) return HomeTile.TileSize.QUARTER;
                if (a.equalsIgnoreCase("half")) return HomeTile.TileSize.HALF;
                if (a.equalsIgnoreCase("full")) return HomeTile.TileSize.FULL;
                return HomeTile.TileSize.HALF;
            }
        }

        /**
         * Loads an image into iv asynchronously through Glide, trying three places in turn. First
         * an existing file at the given path, then an entry in the config archive under the given
         * name or under the path from imagePathForFilename, and last a drawable named after the
         * final path segment. A null name leaves the view untouched.
         */
        public static void glide_bitmap_from_filepath(String fileName, Context ctx, ImageView iv) {

            if (fileName == null) return;

            File file = new File(fileName);

            // A file on disk wins outright, so a downloaded image overrides any bundled one of the
            // same name.
            if (file.exists()) {
                Glide.with(ctx).load(file).into(iv);
                return;

            }

            String alt_name = SybeMexConfig.imagePathForFilename(fileName, ctx);
            // The archive stream is opened only to test whether an entry exists; it is closed
            // right away and Glide is given alt_name, even when the match was on the original
            // name.
            InputStream is = SybeMexConfig.inputStreamForArchivedFile(fileName, ctx);
            if (is == null)
                is = SybeMexConfig.inputStreamForArchivedFile(alt_name, ctx);

            if (is != null) {
                safeClose(is);
                Glide.with(ctx).load(alt_name).into(iv);
                return;

            } else {
                // The fallback drawable is looked up by the text after the last '/', so
                // "icons/sun" looks up "sun"; a name with no slash is used whole.
                String[] separated = fileName.split("/");
                String name = separated[separated.length - 1];

                // getIdentifier returns 0 when no such drawable exists, and that 0 is handed to
                // Glide as-is.
                int resId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
                Glide.with(ctx).load(resId).into(iv);
            }
        }

        /**
         * Synchronous counterpart of glide_bitmap_from_filepath. It follows the same order of
         * file, archive and drawable, but it moves on to the next place whenever decoding yields
         * null. A null name returns null.
         */
        public static Bitmap load_bitmap_from_filepath(String fileName, Context ctx) {

            if (fileName == null)
                return null;

            File file = new File(fileName);

            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // A file that exists but cannot be decoded gives null here, and the lookup
                // continues in the archive.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                if (bitmap != null)
                    return bitmap;
            }

            String alt_name = SybeMexConfig.imagePathForFilename(fileName, ctx);
            InputStream is = SybeMexConfig.inputStreamForArchivedFile(fileName, ctx);
            if (is == null)
                is = SybeMexConfig.inputStreamForArchivedFile(alt_name, ctx);

            if (is != null) {
                Bitmap image;
                try {
                    // The stream is closed in finally so it is released even if decoding throws.
                    image = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
                } finally {
                    safeClose(is);
                }
                if (image != null)
                    return image;
            }

            // Last resort: a bundled drawable named after the final path segment, decoded from
            // resources.
            String[] separated = fileName.split("/");
            String name = separated[separated.length - 1];

            int resId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());

            BitmapFactory.Options options = new BitmapFactory.Options();
            return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        }

        /**
         * Returns the image for the "landscape_" variant of the named value. The result is a file
         * path when the config supplies one, or an android.resource URI built from the drawable
         * id. A missing key returns null.
         */
        public static String get_required_landscape_icon_resource(Context ctx, JsonObject obj, String name) {
            if (obj.get(name) == null) {
                return null;
            } else {
                String fileName = "landscape_" + obj.get(name).getAsString();

                String filePath = SybeMexConfig.imagePathForFilename(fileName, ctx);

                if (filePath != null)
                    return filePath;

                if (!obj.has(name)) {
                    throw new IllegalArgumentException("Missing required string: " + name);
                }

                int resId = drawableId(ctx, fileName);

                // If no drawable of that name exists the id is 0, so the URI ends in "/0".
                return "android.resource://" + ctx.getPackageName() + "/" + resId;
            }
        }

        /**
         * Resolves an icon name from the config into either a custom file path or an
         * android.resource URI for the bundled drawable of the same name; a missing key returns
         * null rather than throwing.
         */
        public static String get_required_icon_resource(Context ctx, JsonObject obj, String name) {
            if (obj.get(name) == null) {
                return null;
            } else {
                String fileName = obj.get(name).getAsString();

                String filePath = SybeMexConfig.imagePathForFilename(fileName, ctx);

                if (filePath != null)
                    return filePath;

                int resId = drawableId(ctx, fileName);
                return "android.resource://" + ctx.getPackageName() + "/" + resId;
            }
        }

        /**
         * Same as the three-argument form but the drawable name is prefix plus the JSON value, so
         * prefix "ic_" and value "rain" look for "ic_rain" as a custom image first and then as a
         * drawable.
         */
        public static String get_required_icon_resource(Context ctx, JsonObject obj, String prefix, String name) {
            // Check for custom icons first.
            String filePath = SybeMexConfig.imagePathForFilename(prefix + obj.get(name).getAsString(), ctx);

            if (filePath != null)
                return filePath;

            if (!obj.has(name))
                throw new IllegalArgumentException("Missing required string: " + name);

            int resId = drawableId(ctx, prefix + obj.get(name).getAsString());

            return "android.resource://" + ctx.getPackageName() + "/" + resId;
        }

        /**
         * Like get_required_icon_resource, but a missing key falls back to the dflt drawable name.
         * It returns null when dflt is null too.
         */
        public static String get_optional_icon_resource(Context ctx, JsonObject obj, String name, String dflt) {
            if (obj.get(name) == null) {
                // With the key absent, the default drawable is turned straight into a URI without
                // looking for a custom file of that name.
                return dflt == null ? null : "android.resource://" + ctx.getPackageName() + "/" + drawableId(ctx, dflt);
            } else {
                String filePath = SybeMexConfig.imagePathForFilename(obj.get(name).getAsString(), ctx);

                if (filePath != null)
                    return filePath;

                int resId;

                // This branch is reached only when obj.get(name) was non-null, so has(name) is
                // true here and the dflt branches below do not run.
                if (obj.has(name))
                    resId = drawableId(ctx, obj.get(name).getAsString());
                else if (dflt != null)
                    resId = drawableId(ctx, dflt);
                else
                    return null;

                return "android.resource://" + ctx.getPackageName() + "/" + resId;
            }
        }

        /**
         * Landscape form of get_optional_icon_resource: the JSON value gets a "landscape_" prefix
         * before the custom-file and drawable lookups, while dflt is used without the prefix.
         */
        public static String get_optional_landscape_icon_resource(Context ctx, JsonObject obj, String name, String dflt) {
            if (obj.get(name) == null) {
                return dflt == null ? null : "android.resource://" + ctx.getPackageName() + "/" + drawableId(ctx, dflt);
            } else {
                String fileName = "landscape_" + obj.get(name).getAsString();

                String filePath = SybeMexConfig.imagePathForFilename(fileName, ctx);

                if (filePath != null)
                    return filePath;

                int resId;

                if (obj.has(name))
                    resId = drawableId(ctx, fileName);
                else if (dflt != null)
                    resId = drawableId(ctx, dflt);
                else
                    return null;

                return "android.resource://" + ctx.getPackageName() + "/" + resId;
            }
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
         * IllegalArgumentException on text it cannot parse.
         */
        public static int get_optional_color(JsonObject obj, String name, int dflt) {
            if (!obj.has(name))
                return dflt;
            else {
                return Color.parseColor(obj.get(name).getAsString());
            }
        }
    }

    /**
     * A {@link android.support.v7.app.ActionBar.TabListener}
     * which takes care of a few common tasks, such as instantiating the tab's {@link Fragment}
     * when the tab is selected for the first time, and showing and hiding the tab's {@link Fragment}.
     *
     * <p>Each tab requires a tag name, a {@link Fragment} class, and an {@link Activity}
     * in which it runs. These are passed to the tab's
     * constructor. The tab can also be provided with an {@link android.os.Bundle}
     * of arguments, which will be passed along to the {@link Fragment} when it is instantiated.
     */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        /**
         * Null until the tab is first selected, unless the constructor found a fragment with this
         * tag left by the fragment manager.
         */
        private Fragment mFragment;
        private final AppCompatActivity mActivity;
        private final String mTag;
        private final Class<T> mClass;
        private final Bundle mArgs;

        /**
         * Constructor used each time a new tab is created.
         * @param activity  The host Activity, used to instantiate the fragment
         * @param tag  The identifier tag for the fragment
         * @param cls  The fragment's Class, used to instantiate the fragment
         */
        public TabListener(AppCompatActivity activity, String tag, Class<T> cls, Bundle args) {
            mActivity = activity;
            mTag = tag;
            mClass = cls;
            mArgs = args;

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state.  If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            FragmentManager fm = activity.getSupportFragmentManager();
            mFragment = fm.findFragmentByTag(mTag);
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(mFragment);
                ft.commit();
            }
        }

        public TabListener(AppCompatActivity activity, String tag, Class<T> cls)
        {
            this(activity, tag, cls, null);
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The fragment is created lazily on first selection and added to the activity's
            // content view under mTag, so later constructors can find it with findFragmentByTag.
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                ft.attach(mFragment);
            }
        }
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Detaching rather than removing keeps the fragment instance and its state for the
            // next selection.
            if (mFragment != null) {
                ft.detach(mFragment);
            }
        }
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected the already selected tab. Usually do nothing.
        }
    }

    public interface ProgressIndicatorHost
    {
        void showProgressIndicator(boolean show);
    }

    /**
     * Tracks a progress-indicator flag per fragment and shows only the active fragment's flag on
     * the host activity. A fragment's busy state set while it is inactive appears once it is
     * activated.
     */
    @SuppressWarnings("unused")
    public static class ProgressBarManager
    {
        private AppCompatActivity host;
        /**
         * Holds strong references to every fragment that ever called setVisible; entries are never
         * removed here.
         */
        private final Map<Fragment, Boolean> visibilityByFragment = new HashMap<Fragment, Boolean>();

        private Fragment activeFragment = null;

        public void setActivity(AppCompatActivity act) {
            host = act;
            // Reapplies the active fragment's saved state to a new host, for example after the
            // activity is recreated.
            if( activeFragment != null )
                activate(activeFragment);
        }

        public void activate(Fragment fragment) {
            Boolean visibility = visibilityByFragment.get(fragment);

            // A fragment with no recorded state leaves the indicator as it is; the host may be
            // null before setActivity is called.
            if( visibility != null && host != null )
                host.setProgressBarIndeterminateVisibility(visibility.booleanValue());

            activeFragment = fragment;
        }

        public void deactivate(Fragment fragment) {
            // Only the active fragment can clear the indicator, so a fragment being hidden after
            // another took over does not hide the newcomer's progress.
            if( activeFragment == fragment )
            {
                activeFragment = null;
                if( host != null )
                    host.setProgressBarIndeterminateVisibility(false);
            }
        }

        public void setVisible(Fragment fragment, boolean visible) {
            if ( fragment == activeFragment && host != null )
                host.setProgressBarIndeterminateVisibility(visible);

            // The flag is stored even when the fragment is inactive, so activate can show it
            // later.
            visibilityByFragment.put(fragment, visible);
        }
    }

    /** Type tags stored next to each serialized bundle value. */
    enum ValueType { BOOLEAN, INT, LONG, FLOAT, STRING, BUNDLE }

    /**
     * Rebuilds a Bundle written by BundleSerializer under the same name. It reads the key list,
     * then each key's type tag, then the value by type, and it recurses into nested bundles.
     */
    public static class BundleDeserializer
    {
        private final String prefix;
        private final SharedPreferences prefs;

        public BundleDeserializer(String name, SharedPreferences _prefs)
        {
            // Keys are namespaced by the name plus a dot, so name "state" and key "zoom" read the
            // preference "state.zoom".
            prefix = name + ".";
            prefs = _prefs;
        }

        @SuppressLint("NewApi")
        public Bundle read()
        {
            Bundle bundle = new Bundle();
            // Type tags are stored as enum ordinals, so the order of ValueType must stay the same
            // as when the data was written.
            ValueType[] types = ValueType.values();
            Set<String> keys = null;

            try {
                // The serializer stores a null bundle as an empty string under this key, and
                // reading it as a string set throws ClassCastException; that case and a missing
                // key both give an empty bundle.
                keys = prefs.getStringSet(prefix + "__allkeys__", null);
            } catch( ClassCastException ex ) {
                // a null bundle is stored as a plain string
            }

            if( keys == null )
                return bundle;

            for( String key : keys )
            {
                String prefKey = prefix + key;

                // Skips any key whose full preference name ends in ".vt", since that suffix marks
                // type tags.
                if( prefKey.endsWith(".vt") )
                    continue;

                int typeIdx = prefs.getInt(prefKey + ".vt", -1);

                // A key with no tag (-1) or an out-of-range ordinal is skipped. This covers values
                // of types the serializer does not store, whose names are still listed.
                if( typeIdx < 0 || typeIdx >= types.length )
                    continue;

                switch( types[typeIdx] ) {
                    case BOOLEAN:
                        bundle.putBoolean(key, prefs.getBoolean(prefKey, false));
                        break;
                    case INT:
                        bundle.putInt(key, prefs.getInt(prefKey, 0));
                        break;
                    case LONG:
                        bundle.putLong(key, prefs.getLong(prefKey, 0L));
                        break;
                    case FLOAT:
                        bundle.putFloat(key, prefs.getFloat(prefKey, 0.f));
                        break;
                    case STRING:
                        bundle.putString(key, prefs.getString(prefKey, ""));
                        break;
                    case BUNDLE:
                        // A nested bundle is read with its own key as the new prefix, so
                        // "state.loc" holds keys such as "state.loc.lat".
                        bundle.putBundle(key, new BundleDeserializer(prefKey, prefs).read());
                        break;
                    default:
                        break;
                }
            }

            return bundle;
        }
    }

    /**
     * Writes a Bundle into a SharedPreferences editor as flat keys: each value under prefix plus
     * key, its type ordinal under that name plus ".vt", and the key set under prefix plus
     * "__allkeys__". The caller must commit or apply the editor.
     */
    public static class BundleSerializer
    {
        private final String prefix;
        private SharedPreferences.Editor editor;

        public BundleSerializer(String name, SharedPreferences.Editor _editor)
        {
            prefix = name + ".";
            editor = _editor;
        }

        /**
         * The type tag sits next to its value so the reader knows which typed getter to use.
         */
        private void putType(String key, ValueType type)
        {
            editor.putInt(key + ".vt", type.ordinal());
        }

        @SuppressLint("NewApi")
        public void write(Bundle bundle)
        {
            String allKeysKey = prefix + "__allkeys__";

            if( bundle == null )
            {
                // A null bundle is marked by a plain string in place of the key set; the
                // deserializer turns that back into an empty bundle.
                editor.putString(allKeysKey, "");
                return;
            }

            // Values that are not boolean, int, long, float, String or Bundle get no value or tag,
            // but their keys still go into the stored key set.
            Set<String> keys = bundle.keySet();

            for( String key : keys )
            {
                Object value = bundle.get(key);
                String prefKey = prefix + key;

                if( value instanceof Boolean )
                {
                    editor.putBoolean(prefKey, (Boolean)value);
                    putType(prefKey, ValueType.BOOLEAN);
                }
                else if( value instanceof Integer )
                {
                    editor.putInt(prefKey, (Integer)value);
                    putType(prefKey, ValueType.INT);
                }
                else if( value instanceof Long )
                {
                    editor.putLong(prefKey, (Long)value);
                    putType(prefKey, ValueType.LONG);
                }
                else if( value instanceof Float )
                {
                    editor.putFloat(prefKey, (Float)value);
                    putType(prefKey, ValueType.FLOAT);
                }
                else if( value instanceof String )
                {
                    editor.putString(prefKey, (String)value);
                    putType(prefKey, ValueType.STRING);
                }
                else if( value instanceof Bundle )
                {
                    // Nested bundles recurse with the full preference key as the new prefix, so
                    // "state.loc" plus "lat" becomes "state.loc.lat".
                    new BundleSerializer(prefKey, editor).write((Bundle)value);
                    putType(prefKey, ValueType.BUNDLE);
                }
            }

            // The key set is written last, after all values and tags, within the same editor.
            editor.putStringSet(allKeysKey, keys);
        }
    }

    /**
     * Marker annotation.
     */
    public @interface NoObfuscate {}

    /**
     * Logs only the exception's toString, its class and message, under a fixed tag, without the
     * stack trace.
     */
    static void logError(Exception ex, Context ctx)
    {
        Logger.eLog("WeatherApp:Util", ex.toString(), ctx);
    }

    /**
     * Closes o and swallows IOException, for use in finally blocks where a close failure should
     * not hide the main result; o must not be null.
     */
    public static void safeClose(Closeable o)
    {
        try {
            o.close();
        } catch( IOException ex ) {}
    }

    /**
     * Decodes a raw resource into a bitmap; the stream is closed in finally even when decoding
     * throws.
     */
    public static Bitmap getImage(Context context, int id) {
        InputStream in = context.getResources().openRawResource(id);

        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            safeClose(in);
        }
    }

    /**
     * Whole days since the epoch in UTC, by integer division of milliseconds by 86,400,000; a time
     * 36 hours after the epoch gives code 1.
     */
    public static int getDateCode(Date d)
    {
        return (int)(d.getTime() / (24 * 60 * 60 * 1000));
    }

    public static Date getDateFromCode(int code) {
        // Maps a day code back to noon UTC of that day: code 1 gives (24 + 12) hours, that is 36
        // hours after the epoch. Noon keeps the date on the same calendar day in zones within 12
        // hours of UTC.
        return new Date(((code*24L+12) * 60L * 60L * 1000L));
    }

    /**
     * Puts a space before every character that changes when lower-cased: "MapView" becomes " Map
     * View", with a leading space because the first letter is upper case too.
     */
    public static String fromCamelCaseToHumanReadable(String text)
    {
        String camelCase = text;

        for( int i = 0; i < camelCase.length(); ++i )
        {
            if( camelCase.charAt(i) != camelCase.toLowerCase().charAt(i) )
            {
                camelCase = camelCase.substring(0, i) + " " + camelCase.substring(i);
                // Skips over the character just moved right by the inserted space so it is not
                // tested twice.
                ++i;
            }
        }

        return camelCase;
    }

    public static void logEvent(Context context, String name)
    {
        logEvent(context, name, null);
    }

    /**
     * Sends an analytics event by name, with its parameters only when the map has entries; the
     * context is not used by the logging calls.
     */
    public static void logEvent(Context context, String name, Map<String,String> params)
    {
        if( params == null || params.size() <= 0 ) //no extra params, so just register the event
        {
            FlurryAgent.logEvent(name);
        }
        else
        {
            FlurryAgent.logEvent(name, params);

            for( Map.Entry<String,String> entry : params.entrySet() ){}
        }
    }

    public static void logPageView(Context context, Object page)
    {
        // Passes an empty map, which logEvent treats the same as no parameters.
        logPageView(context, page, new HashMap<String,String>());
    }

    /**
     * A non-null url is sent as the event's single "url" parameter.
     */
    public static void logPageView(Context context, Object page, String url)
    {
        if( url == null )
            logPageView(context, page);
        else
        {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("url", url);
            logPageView(context, page, params);
        }
    }
    /**
     * Logs a page view for page, named after its class. The text after the last '.' of the class
     * name is mapped to a fixed label, or split at capitals otherwise. Then the page-view counter
     * is bumped.
     */
    public static void logPageView(Context context, Object page, Map<String,String> params)
    {
        // getName keeps a nested class's "Outer$Inner" form, which would then go through the
        // camel-case split as one name.
        final String names[] = page.getClass().getName().split("\\.");
        String name = names[names.length-1];

        if (name.equals("CurrentConditionsV2"))
            name = "Current Conditions";
        else if (name.equals("TiledProductsActivityBase") || name.equals("TiledProductsActivityV2"))
            name = "Weather Map";
        else if (name.equals("TabletWebView") || name.equals("TabletArticleWebView"))
            name = "Web";
        else if (name.equals("TiledHomeFragment"))
            name = "Home";
        else if (name.equals("AlertLocationPrefsFragment"))
            name = "Alert Locations";
        else if (name.equals("AlertPreferencesActivity"))
            name = "Alert Preferences";
        else if (name.equals("LocationPicker"))
            name = "Alert Location Picker";
        else if (name.equals("NoticesInboxActivity"))
            name = "Alerts Inbox";
        else if (name.equals("PlacesChooserActivity"))
            name = "Places Chooser";
        else if (name.equals("AlertSettingsOtherFragment"))
            name = "Other Alert Settings";
        else if (name.equals("SubmitContentPopup"))
            name = "Submit UGC Content";
        else if (name.equals("TermsConditionsActivity"))
            name = "Terms of Conditions";
        else if (name.equals("UserContentSubmissionActivity"))
            name = "UGC Submission Form";
        else
            name = fromCamelCaseToHumanReadable(name);

        // Every page event name ends in ": Page View", for example "Home: Page View" for
        // TiledHomeFragment.
        logEvent(context, name + ": Page View", params);

        // Counts a page view in the analytics library on top of the named event above.
        FlurryAgent.onPageView();
    }

    /** Shows the given image resource, or hides the view if there is none. */
    public static void setIconImage(ImageView view, int resId)
    {
        // Both -1 and 0 mean no icon. INVISIBLE rather than GONE keeps the view's space in the
        // layout, so neighbours do not shift.
        if( resId != -1 && resId != 0 )
        {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resId);
        }
        else
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the exact labels "C" and "K" are converted; any other label is taken as Fahrenheit
     * already and returned unchanged.
     */
    static float toFahrenheit(float t, String units)
    {
        if( units.equals("C") )
            return t * 9 / 5 + 32;
        else if( units.equals("K") )
            return (t - 273.15f) * 9 / 5 + 32;
        else
            return t;
    }

    /**
     * Rounds half up to the nearest ten: 47 gives 50, 45 gives 50 and 44 gives 40, and -45 gives
     * -40 because Math.round rounds toward positive infinity at .5.
     */
    public static float roundToTen(float val)
    {
        return Math.round(val/10) * 10.f;
    }

    /**
     * Sixteen compass points plus a repeated "N", so the index from (dir*4+45)/90, which reaches
     * 16 for bearings from about 349 to 360 degrees, still lands on north.
     */
    public static final String[] dirNames = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};


    /**
     * Index 0 is Sunday, so a Calendar.DAY_OF_WEEK value (SUNDAY is 1) needs 1 subtracted before
     * indexing.
     */
    public static final String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * Lets a worker thread sleep in steps that another thread can cut short by calling stop. The
     * worker loops while sleep returns true.
     */
    public static class MyThreadControl
    {
        boolean stopped = false;

        /**
         * Returns false at once if already stopped or if interrupted. Otherwise it waits up to
         * millis and returns whether stop was not called meanwhile. wait releases the monitor, so
         * stop can run during the sleep.
         */
        public synchronized boolean sleep(int millis)
        {
            if( stopped )
                return false;

            try {
                wait(millis);
            } catch(InterruptedException ex) {
                return false;
            }

            return !stopped;
        }

        /**
         * Sets the flag under the same lock sleep uses. notify wakes one waiting thread, which
         * then sees stopped and returns false.
         */
        public synchronized void stop()
        {
            stopped = true;

            notify();
        }
    }

    private static String cachedText;

    /**
     * Formats the fields of an observation report through the given unit conversion. Each getter
     * catches NullPointerException, so a missing report or sub-object yields "--", 0 or true
     * instead of an error.
     */
    public static class MetarWrapper
    {
        public MetarWrapper(Metar.Report _report, UnitsConversion u, Calendar c) {
            report = _report;
            units = u;
            calendar = c;
        }

        private final Metar.Report report;
        private final UnitsConversion units;
        private final Calendar calendar;

        /**
         * The caught NullPointerException covers both a null report and a null weather_code.
         */
        public String getWeather()
        {
            try {
                return report.weather_code.text;
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public boolean getDaylight()
        {
            try {
                return report.daylight;
            } catch(NullPointerException ex) {
                return true;
            }
        }

        /**
         * A missing code returns 0 silently. Text that is not a number is logged and also returns
         * 0.
         */
        public int getWeatherCode()
        {
            try {
                return Integer.parseInt(report.weather_code.value);
            } catch(NullPointerException ex) {
            } catch( NumberFormatException ex ) {
                logError(ex, ApplicationContextManager.getInstance().getAppContext());
            }

            return 0;
        }

        /**
         * Looks up the image ids for the numeric code, so a missing or unparsable code uses the
         * entry for 0.
         */
        public WeatherImageIds getWeatherImages( )
        {
            return WeatherImageLookupTable.get(getWeatherCode());
        }

        public String getTemperature()
        {
            try {
                TemperatureVal val = report.temperature;

                // Values below -1000 are taken as no reading and shown as "--".
                if( val.value < -1000 )
                    return "--";
                else
                    return units.getTemperature(val.value, val.units, true);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        /**
         * Picks what to show as the felt temperature. Heat index is used only when the air is at
         * least 75 F. Otherwise wind chill is used, then the plain temperature, and "--" if none
         * is valid. For example, 30 C converts to 86 F, so a valid heat index is used.
         */
        public String getFeelsLike()
        {
            try {
                float t;

                TemperatureVal val = report.temperature;

                // The 75 F test converts with toFahrenheit, which recognizes only the labels "C"
                // and "K".
                if( val.heat_index > -1000 && Util.toFahrenheit(val.value, val.units) >= 75 ) //if it is above 75 F
                    t = val.heat_index;
                else if( val.wind_chill > -1000 )
                    t = val.wind_chill;
                else if( val.value > -1000 )
                    t = val.value;
                else
                    return "--";

                return units.getTemperature(t, val.units, true);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getWind()
        {
            try {
                WindVal wind = report.wind;

                // Zero speed is shown as "Calm" with no direction.
                if( wind.speed == 0 )
                    return "Calm";

                // Integer division rounds the bearing to the nearest 22.5-degree point: 100 gives
                // 445/90 = 4, "E", and 350 gives 1445/90 = 16, the final "N". Bearings of 371 or
                // more overflow the table, and the catch below turns that into "--".
                int dirIdx = (wind.dir*4+45)/90;

                return String.format("%1$s %2$s", Util.dirNames[dirIdx], units.getSpeed(wind.speed, wind.speed_units));
            } catch(NullPointerException ex) {
                return "--";
            } catch(IndexOutOfBoundsException ex) {
                return "--";
            }
        }

        public String getDewPoint()
        {
            try {
                TemperatureVal val = report.temperature;

                if( val.dew_point < -1000 )
                    return "--";
                else
                    return units.getTemperature(val.dew_point, val.units, true);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getHumidity()
        {
            try {
                Val val = report.relative_humidity;

                // The unit label is appended with no space, so 65 and "%" print as "65%".
                return String.format("%1$.0f%2$s", val.value, val.units);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getVisibility()
        {
            try {
                Val val = report.visibility;

                // Distance and pressure text come entirely from the chosen UnitsConversion,
                // including the label.
                return units.getDistance(val.value, val.units);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getPressure()
        {
            try {
                Val val = report.pressure;

                return units.getPressure(val.value, val.units);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getIssueTime()
        {
            try {
                XmlDate issueTime = report.issuetime;

                // Writes the issue time into the calendar passed to the constructor, so any other
                // user of that calendar sees its time changed.
                calendar.setTime(issueTime);

                return Util.timeStr(calendar, true, true);
            } catch(NullPointerException ex) {
                return "--";
            }
        }
    }

    /**
     * Formats fields of an hourly forecast report the same way as MetarWrapper. Missing pieces
     * yield "--".
     */
    public static class NDFDHourlyWrapper
    {
        private NDFDHourly.Report report;
        private UnitsConversion units;

        public String getRelativeHumidity()
        {
            try {
                Val val = report.relative_humidity;

                return String.format("%1$.0f%2$s", val.value, val.units);
            } catch(NullPointerException ex) {
                return "--";
            }
        }

        public String getWind()
        {
            try {
                WindVal wind = report.wind;

                // Same compass rounding as MetarWrapper.getWind, but zero speed is not shown as
                // "Calm" and the text reads "direction at speed".
                int dirIdx = (wind.dir*4+45)/90;

                return String.format("%1$s at %2$s", Util.dirNames[dirIdx], units.getSpeed(wind.speed, wind.speed_units));
            } catch(NullPointerException ex) {
                return "--";
            } catch(IndexOutOfBoundsException ex) {
                return "--";
            }
        }
    }

    /**
     * Builds a themed dialog from the message_box layout with a title, a message and an OK button
     * that dismisses it. Callers may replace the button's text and listener, as buildErrorDialog
     * does.
     */
    public static Dialog createMessageDialog(Context root, int title, int message)
    {
        final Dialog dialog = new Dialog(root,R.style.BaronWxDialogTheme);
        dialog.setContentView(R.layout.message_box);

        dialog.setTitle(title);

        TextView messageText = (TextView)dialog.findViewById(R.id.message);
        messageText.setText(message);

        Button okButton = (Button)dialog.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns defaultValue when the bundle is null, the key is absent or the stored string is
     * null.
     */
    public static String getArgumentString(Bundle args, String name, String defaultValue)
    {
        if( args == null )
            return defaultValue;

        String value = args.getString(name);

        if( value == null )
            return defaultValue;

        return value;
    }

    /**
     * Returns the non-null ad entries configured for the fragment's page. The page index comes
     * from the "page_id" argument. It returns null when that index is out of range or the page has
     * no ads.
     */
    public static ArrayList<BSAdInfo> setupAdsForForecast(ForecastViewFragment fragment){

        Bundle args = fragment.getArguments();
        int pageIndex = args.getInt("page_id");

        // Negative or too-large page ids are rejected before get, so a bad argument returns null
        // rather than throwing.
        if(pageIndex >=0 && SybeMexApplication.getInstance().config.pages.size() > pageIndex)
        {
            PageModel pageModel = SybeMexApplication.getInstance().config.pages.get(pageIndex);

            if (pageModel != null && pageModel.ad_list.size() > 0) {

                List<BSAdInfo> list = (List<BSAdInfo>) pageModel.ad_list;

                ArrayList<BSAdInfo> returnList = new ArrayList<>();

                // Null slots in the configured list are dropped, so positions in the result can
                // differ from positions in ad_list.
                for( int i = 0 ; i < list.size() ; i++){
                    if(list.get(i)!=null)
                        returnList.add(list.get(i));
                }

                return returnList;
            }
        }
        return null;
    }

    /**
     * Picks the ad unit for a page and tile and shows it through showAdFragment. An out-of-range
     * page or a page without ads leaves unit null, and nothing is shown then.
     */
    private static void setupAdForPage(final FragmentManager manager, int pageIndex, int tileIndex, boolean bannerOnly)
    {
        String unit = null;

        if( pageIndex >= 0 && SybeMexApplication.getInstance().config.pages.size() > pageIndex) {
            PageModel pageModel = SybeMexApplication.getInstance().config.pages.get(pageIndex);

            if( pageModel != null && pageModel.ad_list.size() > 0) {
                List<BSAdInfo> ads_list = (List<BSAdInfo>) pageModel.ad_list;
                // A tile index outside the list falls back to the last ad: with 3 ads, tile 5 or
                // -1 uses index 2.
                if( tileIndex < 0 || tileIndex >= ads_list.size())
                    tileIndex = pageModel.ad_list.size() - 1;

                BSAdInfo ad_info = (ads_list)
                        .get(tileIndex);

                unit = ad_info.getAdNetworkKey();
            }
        }
        // Runs even when no unit was found; showAdFragment returns early on null.
        showAdFragment(manager,unit,bannerOnly);
    }

    /**
     * The fragment-based overloads read the page from the "page_id" argument and place the ad in
     * the fragment's child fragment manager. The view parameter takes no part in this.
     */
    public static void setupAd(Fragment fragment, View adContainer, int tileIndex, boolean bannerOnly)
    {
        Bundle args = fragment.getArguments();

        setupAdForPage(fragment.getChildFragmentManager(), args.getInt("page_id"), tileIndex, bannerOnly);
    }
    /**
     * Shows a known ad unit directly, skipping the page config lookup.
     */
    public static void setupAd(Fragment fragment, String unit, boolean bannerOnly)
    {
        showAdFragment(fragment.getChildFragmentManager(), unit, bannerOnly);
    }

    public static void setupAd(Fragment fragment, View adContainer, int tileIndex)
    {
        Bundle args = fragment.getArguments();

        setupAdForPage(fragment.getChildFragmentManager(), args.getInt("page_id"), tileIndex, false);
    }

    public static void setupAd(Fragment fragment, View adContainer)
    {
        Bundle args = fragment.getArguments();

        // With no tile index the first configured ad is used.
        setupAdForPage(fragment.getChildFragmentManager(), args.getInt("page_id"), 0, false);
    }

    /**
     * Activity variant: the ad goes into the activity's own fragment manager for an explicit page
     * index.
     */
    public static void setupAd(AppCompatActivity activity, int pageIndex, int tileIndex, boolean forceBanner)
    {
        setupAdForPage(activity.getSupportFragmentManager(), pageIndex, tileIndex, forceBanner);
    }

    /**
     * Adds an AdViewFragment to R.id.adContainer carrying the unit and banner flag as arguments.
     * It does nothing when unit is null or a fragment already occupies the container, so repeated
     * calls keep the first ad.
     */
    private static void showAdFragment(final FragmentManager manager, String unit, boolean forceBanner)
    {
        if( unit == null )
            return;

        Fragment fragment = manager.findFragmentById(R.id.adContainer);

        if (fragment == null)
        {
            Bundle args = new Bundle();

            args.putString("unit", unit);
            args.putBoolean("forceBanner", forceBanner);

            Fragment adFrag = new AdViewFragment();
            adFrag.setArguments(args);

            FragmentTransaction ft = manager.beginTransaction();

            ft.replace(R.id.adContainer, adFrag);

            // commit is asynchronous, so a second call before it runs would not yet see this
            // fragment in the container.
            ft.commit();
        }
    }

    /**
     * Debug text for a measure spec, for example a spec made with size 100 and EXACTLY gives
     * "exactly 100"; an unknown mode leaves the mode text empty.
     */
    @SuppressWarnings("WeakerAccess")
    @SuppressLint("SwitchIntDef")
    public static String describeSpec(int spec)
    {
        String mode = "";

        switch(View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.AT_MOST:
                mode = "at most";
                break;
            case View.MeasureSpec.UNSPECIFIED:
                mode = "unspecified";
                break;
            case View.MeasureSpec.EXACTLY:
                mode = "exactly";
                break;
        }

        int val = View.MeasureSpec.getSize(spec);

        return String.format("%1$s %2$d", mode, val);
    }

    public interface GooglePlayCheckListener
    {
        public void onUpdateButtonClicked();
    }

    /**
     * Checks that Play services are usable and initializes the Maps library. When services are
     * missing, outdated or disabled it shows a dialog whose button runs the library's resolution
     * intent.
     */
    private static final class GooglePlayChecker
    {
        public final Activity activity;

        public final int requestCode;

        public final GooglePlayCheckListener listener;

        public GooglePlayChecker(Activity _activity, int _requestCode, GooglePlayCheckListener _listener)
        {
            activity = _activity;
            requestCode = _requestCode;
            listener = _listener;
        }

        /**
         * Returns true only when Play services report SUCCESS and the Maps initializer also
         * returns SUCCESS. Any failed check returns false, and a services problem also shows a
         * dialog.
         */
        public final boolean checkAndInitialize()
        {
            // NoClassDefFoundError and ExceptionInInitializerError, caught at the end, cover
            // builds or devices where the Play services classes cannot be loaded; both return
            // false without a dialog.
            try {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

            if( playServicesStatus != ConnectionResult.SUCCESS )
            {
                final Dialog errorDialog;

                // The three common states get app-specific wording and button text; any other
                // status uses the library's own error dialog.
                switch( playServicesStatus ){
                    case ConnectionResult.SERVICE_MISSING:
                        errorDialog = buildErrorDialog(
                            R.string.googlePlayNotPresent,
                            R.string.getGooglePlayServices,
                            playServicesStatus);
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        errorDialog = buildErrorDialog(
                            R.string.googlePlayNeedsUpdate,
                            R.string.updateGooglePlayServices,
                            playServicesStatus);
                        break;
                    case ConnectionResult.SERVICE_DISABLED:
                        errorDialog = buildErrorDialog(
                            R.string.googlePlayDisabled,
                            R.string.enableGooglePlayServices,
                            playServicesStatus);
                        break;
                    default:
                        errorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, activity, requestCode);
                }

                errorDialog.show();
                return false;
            }
            else if( MapsInitializer.initialize(activity) != ConnectionResult.SUCCESS )
            {
                return false;
            }
            else
            {
                return true;
            }
            } catch( NoClassDefFoundError ex ) {
                return false;
            } catch( ExceptionInInitializerError ex ) {
                return false;
            }
        }

        /**
         * Reuses the generic message dialog but replaces its OK button's text and click handler.
         * The button notifies the listener, then fires the library's resolution intent, which
         * carries requestCode so the activity can react on return.
         */
        private Dialog buildErrorDialog(int messageId, int buttonId, int playServicesStatus)
        {
            final PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(playServicesStatus, activity, requestCode);

            final Dialog errorDialog = createMessageDialog(activity, R.string.googlePlayServices, messageId);

            final Button okButton = (Button)errorDialog.findViewById(R.id.okButton);

            okButton.setText(buttonId);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The listener runs before the intent is sent, so the host can record that
                        // the user went to update.
                        if( listener != null )
                            listener.onUpdateButtonClicked();

                        // A cancelled intent is ignored and the dialog is still dismissed.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {}

                    errorDialog.dismiss();
                }
            });

            return errorDialog;
        }
    }

    /**
     * Entry point for map screens; resumeRequestCode is passed to the resolution intents so the
     * activity can recheck after the user returns.
     */
    public static boolean checkGoogleMaps(Activity activity, int resumeRequestCode, GooglePlayCheckListener listener)
    {
        return new GooglePlayChecker(activity, resumeRequestCode, listener).checkAndInitialize();
    }

    public interface QueryableLocation
    {
        String getId();

        double getLatitude();

        double getLongitude();
    }

    /**
     * Immutable location record used wherever a QueryableLocation is needed.
     */
    public static class SavedPlace implements QueryableLocation
    {
        public final String id;
        public final String name;
        public final double latitude;
        public final double longitude;
        public final String country;

        public SavedPlace(String id, String name, double latitude, double longitude, String country)
        {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.country = country;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        /**
         * Exact, case-sensitive comparison with "US"; country must be non-null.
         */
        public boolean isServiceableArea() {
            return country.equals("US");
        }
    }

    /**
     * Puts the location button layout into the action bar and returns the inflated view so the
     * caller can attach listeners.
     */
    public static View showPlacesButton(AppCompatActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setCustomView(R.layout.ab_location_button);
        // setDisplayOptions changes only the bits in the mask, here DISPLAY_SHOW_CUSTOM, so title
        // and home options stay as they were.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        return actionBar.getCustomView();
    }

    public static void hidePlacesButton(AppCompatActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();

        // Clears only the custom-view bit; the custom view itself stays set for a later
        // showPlacesButton.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Opens an email chooser addressed to addr, with a footer of diagnostics below the body. The
     * footer lists OS level, app version, user, subscription and device ids and the device name.
     * When attachLog is set and readable, the local log text follows.
     */
    public static void emailSupport(Activity activity, boolean attachLog, String addr)
    {
        String app_version;
        try {
            // The version name from the package manager is followed by the internal version in
            // parentheses; if the package lookup fails, only the parenthesized part remains.
            app_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + " ("+VersionManager.version.toString()+")";
        } catch(PackageManager.NameNotFoundException ex) {
            app_version = "("+VersionManager.version.toString()+")";
        }

        int sdk_version = android.os.Build.VERSION.SDK_INT;
        String device_token = null;
        String subscriber_id = null;

        SybeMexApplication application = SybeMexApplication.getInstance();

        String alertHost = activity.getString(R.string.hostName);
        String baronKeystoreKey = activity.getString(R.string.baronKeystoreKey);

        application.getPrefsDatabase().getAlertCredentials(alertHost, baronKeystoreKey);

        // Missing ids get placeholder text so the footer never prints "null".
        device_token = BaronForecast.getInstance().getDeviceToken();
        if( device_token == null )
            device_token = "undefined";

        subscriber_id = BaronForecast.getInstance().getSubscriptionID();
        if( subscriber_id == null )
            subscriber_id = "";

        // The user id is the first item of the stored auth pair; "Unknown" stands when there is no
        // pair or it has no first item.
        Pair<String, String> oauth = application.getPrefsDatabase().getAuth(alertHost, baronKeystoreKey);
        String userID = "Unknown";
        if(oauth != null && oauth.first != null)
            userID = oauth.first;

        String device = getDeviceName();
        // Locale.US keeps the SDK number in ASCII digits regardless of the device locale.
        String message = String.format(Locale.US,
            "\n\n---\nSDK version: %1$d\nApp version: %2$s\nUser ID: %3$s\nSAF-T-Net ID: %4$s\nDevice Type: %5$s\nAPID: %6$s\n",
            sdk_version, app_version, userID, subscriber_id, device, device_token);

        String uriText =
                "mailto:"+ addr;

        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto links.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse(uriText));

        String log = "";

        // The log is read from the app's private files directory; a missing or unreadable file, or
        // a read error, leaves the log text empty.
        if(attachLog) {
            // we need to get the absolute path of the file
            File dir = activity.getFilesDir();
            File file = new File(dir, "BaronForecastLog.txt");
            if (file.exists() && file.canRead()) {
                try {

                    InputStream instream = activity.openFileInput("BaronForecastLog.txt");

                    // if file the available for reading
                    if (instream != null) {
                        // prepare the file for reading
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);

                        String line;
                        StringBuilder sb = new StringBuilder();

                        // read every line of the file into the line-variable, on line at a time
                        while ((line = buffreader.readLine()) != null)
                            sb.append(line);

                        instream.close();
                        log = sb.toString();

                    }
                } catch( IOException ex) {
                }
            }
        }

        message = message + "\n\n\n" + log;

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Service Request for Android");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // The chooser title notes when a log is attached.
        activity.startActivity(Intent.createChooser(emailIntent, "Email Support"+ (attachLog ? " - log attached" : "")));
    }

    /**
     * Builds a readable device name. Manufacturer "acme" with model "acme x1" gives "Acme x1",
     * because the model already starts with the manufacturer. With model "X1" the result is "Acme
     * X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if(model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return capitalizeFirst(model);
        else
            return capitalizeFirst(manufacturer) + " " + model;
    }

    /**
     * Upper-cases only the first character and keeps the rest as it is; null or empty input gives
     * "".
     */
    private static String capitalizeFirst(String s) {
        if (s == null || s.length() == 0)
            return "";

        char first = s.charAt(0);

        if (Character.isUpperCase(first))
            return s;
        else
            return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Opens an email chooser with no recipient, pre-filled with a subject and message built from
     * the app name and store link strings.
     */
    public static void shareApp(Activity activity)
    {
        String message = String.format(Locale.US,
        "I just downloaded a new weather app from %1$s and it's really slick! I thought you might like to try it out too. You can download it from the Google Play store here %2$s",
        activity.getString(R.string.app_name),
        activity.getString(R.string.playStoreURL)
        );

        String uriText =
                "mailto:";

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse(uriText));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.US,
    "Have you seen %1$s?",
        activity.getString(R.string.app_name)
        ));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        activity.startActivity(Intent.createChooser(emailIntent, "Share App"));
    }

    /**
     * Convienience method for getting a String[] of names from any Object[]
     * by calling toString() on each element
     */
    public static String[] getNames(Object[] objects)
    {
        // A null element makes toString throw NullPointerException.
        String[] names = new String[objects.length];

        for( int i = 0; i < objects.length; ++i )
            names[i] = objects[i].toString();

        return names;
    }

    /**
     * Removes the given view from its parent if the parent is a {@link ViewGroup}.
     * This is useful for e.g. fragments whose manager may not remove the views before
     * destroying them.
     */
    public static void yankFromParent(View v)
    {
        if( v == null )
            return;

        ViewParent parent = v.getParent();

        if( parent instanceof ViewGroup )
        {
            ViewGroup grp = (ViewGroup)parent;

            grp.removeView(v);
        }
    }

    /**
     * saves remote ui config file from a custom remote source
     * @param prefix should be a unique name for the preference key
     */
    public static void fetchRemoteUIConfigFile(Context ctx, String url, String fileName, String prefix) throws Exception
    {
        // Downloads url into the app's private file fileName unless the server reports no change.
        // ETag and Last-Modified values are stored in the "settings" preferences under prefix. The
        // new file is written to a .tmp name first and then swapped in. The last-check time is
        // saved every time a response arrives; a network failure throws before any preference
        // changes.
        String modified;
        String etag;
        URI uri = URI.create(url);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        SharedPreferences sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
        etag = sp.getString(prefix + ".etag", "");
        modified = sp.getString(prefix + ".modified", "");
        HttpGet httpGet = new HttpGet(uri);
        SharedPreferences.Editor editor = sp.edit();
        // The validators are sent only when "ui.zip" is present, so a missing local archive forces
        // a full download instead of a 304.
        boolean exists = ctx.getFileStreamPath("ui.zip").exists();

        Logger.dLog("WeatherApp:Util", "SybeMexConfig! Checking updates", ctx);
        if (etag.length() != 0 && exists) {

            Logger.dLog("WeatherApp:Util", String.format("SybeMexConfig! ETag was set, adding to header %s", etag), ctx);
            // If-None-Match and If-Modified-Since let the server answer 304 with no body when the
            // copy is current.
            httpGet.addHeader("If-None-Match", etag);
        }

        if (modified.length() != 0 && exists) {
            Logger.dLog("WeatherApp:Util", String.format("SybeMexConfig! Last-Modified was set, adding to header %s", modified), ctx);
            httpGet.addHeader("If-Modified-Since", modified);
        }

        HttpResponse response = httpClient.execute(httpGet);


        // 304 with a local file means nothing to do; only the check time below is updated.
        if (response.getStatusLine().getStatusCode() == 304 && exists) {
            Logger.dLog("WeatherApp:Util", "SybeMexConfig! Content wasn't changed", ctx);
        } else if (response.getStatusLine().getStatusCode() == 200 || !exists) {

            Logger.dLog("WeatherApp:Util", "SybeMexConfig! Found Update", ctx);
            // Writing to a temporary name first means a failed download does not overwrite the
            // existing file; the old file is deleted and the new one renamed in its place only
            // after the body is fully written.
            final String tmpFileName = fileName + ".tmp";
            FileOutputStream fos = ctx.openFileOutput(tmpFileName, Context.MODE_PRIVATE);

            if (response.getEntity() != null) {

                response.getEntity().writeTo(fos);

            }
            fos.close();

            File src = ctx.getFileStreamPath(tmpFileName);
            File dest = ctx.getFileStreamPath(fileName);
            dest.delete();
            src.renameTo(dest);

            Header lastModified = response.getLastHeader("Last-Modified");
            Header etagHeader = response.getLastHeader("Etag");

            // Each validator is refreshed from the response or removed, so a server that stops
            // sending one is not sent a stale value later.
            if (etagHeader != null) {

                editor.putString(prefix + ".etag", etagHeader.getValue());
            }
            else {
                editor.remove(prefix + ".etag");
            }

            if(lastModified != null) {
                editor.putString(prefix + ".modified", lastModified.getValue());
            }
            else {
                editor.remove(prefix + ".modified");
            }
        }

        // Recorded after every completed request, including 304 and other statuses, so callers can
        // rate-limit checks by this time.
        editor.putLong(prefix + ".LastUpdate", System.currentTimeMillis());

        editor.commit();
    }


    /**
     * saves remote product config file from a custom remote source
     * @param prefix should be a unique name for the preference key
     */
    public static void fetchRemoteProductConfigFile(Context ctx, String url, String fileName, String prefix) throws Exception
    {
        // Same conditional download as fetchRemoteUIConfigFile, for the product config file. Here
        // only a 200 response replaces the file; any other status keeps the current file and only
        // updates the check time.
        String modified;
        String etag;
        URI uri = URI.create(url);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        SharedPreferences sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
        etag = sp.getString(prefix + ".etag", "");
        modified = sp.getString(prefix + ".modified", "");
        HttpGet httpGet = new HttpGet(uri);
        SharedPreferences.Editor editor = sp.edit();
        // The validators depend on "productConfig.json" existing, so a missing local copy forces a
        // full request.
        boolean exists = ctx.getFileStreamPath("productConfig.json").exists();

        Logger.dLog("WeatherApp:Util", "SybeMexConfig! Checking updates", ctx);
        if (etag.length() != 0 && exists) {

            Logger.dLog("WeatherApp:Util", String.format("SybeMexConfig! ETag was set, adding to header %s", etag), ctx);
            httpGet.addHeader("If-None-Match", etag);
        }

        if (modified.length() != 0 && exists) {
            Logger.dLog("WeatherApp:Util", String.format("SybeMexConfig! Last-Modified was set, adding to header %s", modified), ctx);
            httpGet.addHeader("If-Modified-Since", modified);
        }

        HttpResponse response = httpClient.execute(httpGet);


        if (response.getStatusLine().getStatusCode() == 304 && exists) {
            Logger.dLog("WeatherApp:Util", "SybeMexConfig! Content wasn't changed", ctx);
        } else if (response.getStatusLine().getStatusCode() == 200) {

            Logger.dLog("WeatherApp:Util", "SybeMexConfig! Found Update", ctx);
            // The body goes to fileName plus ".tmp" and is renamed over fileName only after the
            // stream is closed.
            final String tmpFileName = fileName + ".tmp";
            FileOutputStream fos = ctx.openFileOutput(tmpFileName, Context.MODE_PRIVATE);
            response.getEntity().writeTo(fos);
            fos.close();

            File src = ctx.getFileStreamPath(tmpFileName);
            File dest = ctx.getFileStreamPath(fileName);
            dest.delete();
            src.renameTo(dest);

            Header lastModified = response.getLastHeader("Last-Modified");
            Header etagHeader = response.getLastHeader("Etag");

            if (etagHeader != null) {

                editor.putString(prefix + ".etag", etagHeader.getValue());
            }
            else {
                editor.remove(prefix + ".etag");
            }

            if(lastModified != null) {
                editor.putString(prefix + ".modified", lastModified.getValue());
            }
            else {
                editor.remove(prefix + ".modified");
            }
        }

        // Stored even when nothing was downloaded, so it marks the last check, not the last
        // change.
        editor.putLong(prefix + ".LastUpdate", System.currentTimeMillis());

        editor.commit();
    }

    /**
     * Builds an HTML fragment: the header in an h2, an optional byline list item, then text
     * appended as given.
     */
    public static String formatArticle(String header, String author, String text)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<h2>");
        sb.append(header);
        sb.append("</h2>");

        if( author != null )
        {
            sb.append("<ul class=\"byline\"><li>");
            sb.append(author);
            sb.append("</li></ul>");
        }

        sb.append(text);

        return sb.toString();
    }

    /**
     * Appends str and makes only the newly appended range bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text appended later from taking on the bold style.
     */
    public static void appendBold(SpannableStringBuilder builder, String str)
    {
        int start = builder.length();
        // end is the appended length, not an index, so the span runs from start to start + end;
        // appending "Hi" to 5 characters bolds 5 to 7.
        int end = str.length();

        builder.append(str);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Before API 11 executeOnExecutor does not exist, so on those versions the task runs through
     * plain execute and the executor argument has no effect.
     */
    public static <U> void executeTask(Executor executor, AsyncTask<U, ?, ?> task, U ...params)
    {
        if( Build.VERSION.SDK_INT >= 11 )
            task.executeOnExecutor(executor, params);
        else
            task.execute(params);
    }

    public interface PageRefresh {
        void refresh();
    }


    public interface PageRequestHandler {

        void showArticlePage(Bundle args,String pageID);

        void showCategoriesPage(Bundle args,String pageID);

        void showTwitterPage(Bundle args,String pageID);

        void showWebPage(Bundle args,String pageID);

    }

    public interface Reservation {
        void release();
    }

    public interface OnBackPressedListener {

        boolean onBackPressed();

    }
    /**
     * Builds the About submenu from R.array.aboutSubmenuItems. That array lists other string-array
     * resources, and each one's strings become one MenuItemAction. A missing top array gives an
     * empty list.
     */
    public static List<MenuItemAction> parseAboutMenuItems(Resources resources)
    {
        final TypedArray aboutSubmenuItems;
        try {
            aboutSubmenuItems = resources.obtainTypedArray(R.array.aboutSubmenuItems);
        } catch(Resources.NotFoundException ex) {
            return Collections.emptyList();
        }

        List<MenuItemAction> menuItems = new ArrayList<MenuItemAction>(aboutSubmenuItems.length());
        for( int i = 0; i < aboutSubmenuItems.length() ; ++i )
        {
            // Every entry must be an array resource id; an entry that is not one makes the whole
            // list invalid and throws.
            final int arrayId = aboutSubmenuItems.getResourceId(i, -1);

            if( arrayId != -1 )
            {
                String[] itemAttribs = resources.getStringArray(arrayId);
                MenuItemAction action = new MenuItemAction(itemAttribs);
                menuItems.add(action);
            }
            else
                throw new IllegalStateException("R.array.aboutSubmenuItems is not valid");
        }

        // TypedArray must be recycled after use; the list is returned only after that.
        aboutSubmenuItems.recycle();
        return menuItems;
    }

    /**
     * An Executor that queues tasks and runs them on at most maxWorkers threads of the shared
     * pool. Each runner drains the queue until it is empty, so bursts share a few pool threads
     * instead of filling all of them.
     */
    public static class TaskGate implements Executor {
        private final ScheduledThreadPoolExecutor executor;
        private final int maxWorkers;
        /**
         * Counts runners submitted and not yet exited; it is changed only under this object's
         * lock, in execute and takeNextTask.
         */
        private int activeWorkers = 0;

        /**
         * Pulls tasks until the queue is empty. A task that throws is logged and the runner moves
         * to the next one, so one failure does not stop the queue.
         */
        private final class TaskRunner implements Runnable
        {
            @Override
            public final void run() {
                Runnable task;
                while( (task = takeNextTask()) != null )
                    try {
                        task.run();
                    } catch( Exception ex ) {
                        Logger.eLog("WeatherApp:Util", "Background task failed", ex, ApplicationContextManager.getInstance( ).getAppContext() );
                    }
            }
        }

        private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

        public TaskGate(ScheduledThreadPoolExecutor _executor, int workers)
        {
            executor  = _executor;
            maxWorkers = workers;
        }

        @Override
        public synchronized void execute(Runnable runnable)
        {
            pendingTasks.add(runnable);

            // A new runner starts only while fewer than maxWorkers are active; otherwise the task
            // waits for a running runner to pick it up. With maxWorkers 2 and five tasks, two
            // runners share all five.
            if( activeWorkers < maxWorkers ) {
                executor.execute(new TaskRunner());
                ++activeWorkers;
            }
        }

        /**
         * The delay runs on the pool's scheduler, then the task goes through execute, so delayed
         * tasks also obey the worker limit.
         */
        public void schedule(final Runnable task, int delay, TimeUnit unit)
        {
            Runnable delayedTask = new Runnable() {
                    @Override
                    public final void run() {
                        execute(task);
                    }
                };

            executor.schedule(delayedTask, delay, unit);
        }

        /**
         * Checking for empty and decrementing the count happen under the same lock as execute. A
         * task added right after a runner leaves therefore sees the lower count and starts a new
         * runner instead of being stranded.
         */
        private synchronized Runnable takeNextTask()
        {
            if( pendingTasks.isEmpty() )
            {
                // The runner exits once it gets null, so the count is lowered here, before it
                // returns.
                --activeWorkers;

                return null;
            }

            return pendingTasks.pop();
        }
    }
}

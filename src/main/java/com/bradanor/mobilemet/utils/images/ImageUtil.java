/*
 * Maps forecast condition codes and moon phases to Android drawable and string resource IDs, and
 * builds a background image URL for a condition. Both getSybeMexIcon overloads end in the int
 * switch; the String form parses the code first and falls back to the na drawable if parsing
 * fails. The two moon methods test the same eight phase labels in the same order, so a new label
 * must be added to both. getBackgroundURLForCondition reads the bucket ID from the BaronForecast
 * singleton on each call and picks a URL scheme by that bucket.
 */
package com.bradanor.mobilemet.utils.images;

import android.content.Context;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.baynews9.baynews9plus.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static lookups with no shared state; each result depends only on the arguments,
 * except the background URL, which also depends on the forecast singleton's bucket.
 */
public class ImageUtil
{
    /**
     * Parses the code as a decimal int and delegates to the int overload; e.g. "14" with isNight
     * true yields rain_night.
     */
    public static int getSybeMexIcon(String conditionId, boolean isNight)
    {
        try
        {
            return getSybeMexIcon(Integer.parseInt(conditionId), isNight);
        }
        catch (Exception e)
        {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text
            // such as "14a", so all of these show the na drawable instead of propagating.
            return R.drawable.na;
        }
    }

    /**
     * Returns a drawable resource ID for a numeric condition code. Only some codes have a separate
     * night drawable; the rest ignore isNight. Any code without a case, such as 0, 1 or a negative
     * value, falls to default and returns na.
     */
    public static int getSybeMexIcon(int conditionId, boolean isNight)
    {
        switch (conditionId)
        {
            /* weather types */
            case 11:
                return R.drawable.blowing_snow;
            case 2:
                return R.drawable.haze;
            case 3:
                return R.drawable.fog;
            case 4:
                return R.drawable.dust;
            case 5:
                return R.drawable.smoke_fire;
            case 13:
                return R.drawable.rain_showers;
            case 16:
                return R.drawable.snow_shower;
            case 25:
                return R.drawable.rain_snow_shower;
            case 23:
                return R.drawable.showers_thunderstorms;
            case 12:
                return R.drawable.drizzle;
            case 28:
                return R.drawable.freezing_drizzle;
            case 14:
                // Codes with both day and night drawables branch on isNight; e.g. 14 gives rain by
                // day and rain_night at night.
                if (isNight)
                    return R.drawable.rain_night;
                else
                    return R.drawable.rain;
            case 17:
                if (isNight)
                    return R.drawable.snow_night;
                else
                    return R.drawable.snow;
            case 22:
                return R.drawable.rain_thunderstorm;
            case 27:
                return R.drawable.snow_sleet;
            case 18:
                if (isNight)
                    return R.drawable.sleet_night;
                else
                    return R.drawable.sleet;
            case 6:
                return R.drawable.frost;
            case 19:
                return R.drawable.freezing_drizzle;
            case 29:
                return R.drawable.freezing_rain;
            case 30:
                return R.drawable.freezing_rain_sleet;
            case 20:
                return R.drawable.freezing_rain;
            case 24:
                return R.drawable.rain_snow;
            case 26:
                return R.drawable.rain_sleet;
            case 21:
                if (isNight)
                    return R.drawable.thunderstorm_night;
                else
                    return R.drawable.thunderstorm;

            /* chance-of weather types */
            case 2012:
                // Every chance-of code except 2027 has a night variant.
                if (isNight)
                    return R.drawable.chance_drizzle_night;
                else
                    return R.drawable.chance_of_drizzle;
            // Several codes share one drawable: 2028, 2029, 2019 and 2020 all give
            // chance_freezing_rain by day and chance_freeze_rain_night at night.
            case 2028:
                if (isNight)
                    return R.drawable.chance_freeze_rain_night;
                else
                    return R.drawable.chance_freezing_rain;

            case 2029:
                if (isNight)
                    return R.drawable.chance_freeze_rain_night;
                else
                    return R.drawable.chance_freezing_rain;
            case 2030:
                if (isNight)
                    return R.drawable.chance_freeze_rain_sleet_night;
                else
                    return R.drawable.chance_freezing_rain_sleet;
            case 2023:
                if (isNight)
                    return R.drawable.chance_showers_thunderstorms_night;
                else
                    return R.drawable.chance_showers_thunderstorms;

            case 2025:
                if (isNight)
                    return R.drawable.chance_rain_snow_showers_night;
                else
                    return R.drawable.chance_rain_snow_showers;

            case 2014:
                if (isNight)
                    return R.drawable.chance_rain_night;
                else
                    return R.drawable.chance_rain;
            case 2013:
                if (isNight)
                    return R.drawable.chance_rain_showers_night;
                else
                    return R.drawable.chance_rain_showers;
            case 2020:
                if (isNight)
                    return R.drawable.chance_freeze_rain_night;
                else
                    return R.drawable.chance_freezing_rain;
            case 2019:
                if (isNight)
                    return R.drawable.chance_freeze_rain_night;
                else
                    return R.drawable.chance_freezing_rain;
            case 2022:
                if (isNight)
                    return R.drawable.chance_rain_thunderstorm_night;
                else
                    return R.drawable.chance_rain_thunderstorm;
            case 2024:
                if (isNight)
                    return R.drawable.chance_rain_snow_night;
                else
                    return R.drawable.chance_rain_snow;
            case 2027:
                return R.drawable.chance_snow_sleet;
            case 2026:
                if (isNight)
                    return R.drawable.chance_rain_sleet_night;
                else
                    return R.drawable.chance_of_rain_sleet;
            case 2018:
                if (isNight)
                    return R.drawable.chance_sleet_night;
                else
                    return R.drawable.chance_sleet;
            case 2021:
                if (isNight)
                    return R.drawable.chance_thunderstorm_night;
                else
                    return R.drawable.chance_thunderstorm;
            case 2016:
                if (isNight)
                    return R.drawable.chance_snow_showers_night;
                else
                    return R.drawable.chance_snow_showers;
            case 2017:
                if (isNight)
                    return R.drawable.chance_snow_night;
                else
                    return R.drawable.chance_snow;
            /* sky cover types */
            case 9000:
                if (isNight)
                    return R.drawable.clear_night;
                else
                    return R.drawable.sunny;
            case 9001:
                if (isNight)
                    return R.drawable.clear_night;
                else
                    return R.drawable.sunny;
            // 9003 gives partly_cloudy by day but shares mostly_clear_night with 9002 at night,
            // while 9000 and 9001 are identical.
            case 9003:
                if (isNight)
                    return R.drawable.mostly_clear_night;
                else
                    return R.drawable.partly_cloudy;
            case 9002:
                if (isNight)
                    return R.drawable.mostly_clear_night;
                else
                    return R.drawable.mostly_clear;
            case 9004:
                return R.drawable.mostly_cloudy;
            case 9005:
                return R.drawable.cloudy;

            /* temperature types */
            case 9105:
                return R.drawable.very_cold;
            case 9104:
                return R.drawable.very_hot;
            case 9103:
                return R.drawable.freezing;

            /* humidity obs */
            case 9101:
                return R.drawable.humid;
            case 9102:
                return R.drawable.dry;

            /* wind obs */
            case 9100:
                if (isNight)
                    return R.drawable.windy_night;
                else
                    return R.drawable.windy;

            // 9106 and 9107 give the same clear-sky pair as 9000, even though they sit under the
            // wind heading.
            case 9106:
                if (isNight)
                    return R.drawable.clear_night;
                else
                    return R.drawable.sunny;
            case 9107:
                if (isNight)
                    return R.drawable.clear_night;
                else
                    return R.drawable.sunny;

            case 9200:
                return R.drawable.rain_snow;
            case 9201:
                return R.drawable.thunderstorm_frozen_precip;

            // Unlisted codes, including any code that only exists in the background map, get the
            // na drawable.
            default:
                return R.drawable.na;
        }
    }

    /**
     * Matches phase.type case-sensitively against eight labels, so a value with other casing or
     * extra spaces, such as "full", returns na. A null phase or null type throws
     * NullPointerException, because type is the receiver of equals.
     */
    public static int getBaronMoonIcon(MoonPhase phase)
    {
        if (phase.type.equals("New"))
            return R.drawable.new_moon;
        if (phase.type.equals("Waxing Crescent"))
            return R.drawable.waxing_crescent;
        if (phase.type.equals("First Quarter"))
            return R.drawable.first_quarter;
        if (phase.type.equals("Waxing Gibbous"))
            return R.drawable.waxing_gibbous;
        if (phase.type.equals("Full"))
            return R.drawable.full_moon;

        if (phase.type.equals("Waning Gibbous"))
            return R.drawable.waning_gibbous;
        if (phase.type.equals("Last Quarter"))
            return R.drawable.last_quarter;
        if (phase.type.equals("Waning Crescent"))
            return R.drawable.waning_crescent;

        return R.drawable.na;

    }
    /**
     * Returns the string resource ID for the same eight labels as getBaronMoonIcon, with
     * moon_unknown for any other value.
     */
    public static int getBaronMoonName(MoonPhase phase)
    {
        if (phase.type.equals("New"))
            return R.string.moon_new;
        if (phase.type.equals("Waxing Crescent"))
            return R.string.moon_waxing_crescent;
        if (phase.type.equals("First Quarter"))
            return R.string.moon_first_quarter;
        if (phase.type.equals("Waxing Gibbous"))
            return R.string.moon_waxing_gibbous;
        if (phase.type.equals("Full"))
            return R.string.moon_full;

        if (phase.type.equals("Waning Gibbous"))
            return R.string.moon_waning_gibbous;
        if (phase.type.equals("Last Quarter"))
            return R.string.moon_last_quarter;
        if (phase.type.equals("Waning Crescent"))
            return R.string.moon_waning_crescent;

        return R.string.moon_unknown;

    }

    /**
     * Builds the background image URL for a condition code. conditionId is looked up as a
     * zero-padded four-digit key, so a code must arrive as "0014" rather than "14" for the mapping
     * to apply.
     */
    public static String getBackgroundURLForCondition(String conditionId, final boolean isDay, Context ctx)
    {
        // Keys are condition codes, and values are the code whose background image is used for
        // them; e.g. "2014", "0013" and "0014" all map to "0012", so several conditions share one
        // image. The map is rebuilt as an anonymous HashMap subclass on each call.
        final Map<String, String> map = new HashMap<String, String>()
        {{
            put("9103", "9103");
            put("9101", "9101");
            put("9004", "9004");
            put("9002", "9002");
            put("9001", "9000");
            put("9003", "9002");
            put("9005", "9004");
            put("9100", "9100");
            put("9102", "9102");
            put("0004", "0004");
            put("0003", "0003");
            put("0019", "0018");
            put("0028", "0026");
            put("0020", "0018");
            put("0029", "0026");
            put("0016", "0011");
            put("0017", "0011");
            put("0005", "0005");
            put("2012", "0012");
            put("2028", "0026");
            put("2029", "0026");
            put("2030", "0026");
            put("2023", "0021");
            put("2025", "0024");
            put("2014", "0012");
            put("2013", "0012");
            put("2019", "0018");
            put("2020", "0018");
            put("2022", "0021");
            put("2024", "0024");
            put("2027", "0027");
            put("2026", "0026");
            put("2018", "0018");
            put("2021", "0021");
            put("2016", "0011");
            put("2017", "0011");
            put("9200", "0024");
            put("9201", "9201");
            put("0012", "0012");
            put("0021", "0021");
            put("0026", "0026");
            put("0024", "0024");
            put("0027", "0027");
            put("0018", "0018");
            put("0006", "0006");
            put("0011", "0011");
            put("0002", "0002");
            put("0013", "0012");
            put("0022", "0021");
            put("0023", "0021");
            put("0014", "0012");
            put("0025", "0024");
            put("0030", "0026");
            put("9107", "9103");
            put("9105", "9103");
            put("9104", "9104");
            put("9106", "9104");
            put("9000", "9000");
        }};

        // time becomes part of the file name. It also chooses between the two images of the one
        // bucket that has day and night variants.
        String time = "DAY";
        if (!isDay)
        {
            time = "NIGHT";
        }

        // Read on each call, so a change to the singleton's bucket takes effect on the next
        // lookup.
        String bucket = BaronForecast.getInstance().getBucketID();

        // Codes absent from the map pass through unchanged; e.g. "14" has no key and stays "14".
        String mappedId = map.get(conditionId) == null ? conditionId : map.get(conditionId);
        String fname = "";
        // Buckets are compared case-insensitively. The first seven matched buckets each return one
        // fixed image whatever the condition or time.
        if (bucket.equalsIgnoreCase("WRCB"))
        {
            return "https://backgrounds.example/WRCB/blue3.png";
        }
        else if (bucket.equalsIgnoreCase("WJBF"))
        {
            return "https://backgrounds.example/WJBF/blue.png";
        }
        else if (bucket.equalsIgnoreCase("KETK"))
        {
            return "https://backgrounds.example/KETK/blue.png";
        }
        else if (bucket.equalsIgnoreCase("KTMF"))
        {
            return "https://backgrounds.example/KTMF/blue.png";
        }
        else if (bucket.equalsIgnoreCase("UF"))
        {
            return "https://backgrounds.example/UF/blue.png";
        }
        else if (bucket.equalsIgnoreCase("WKBN"))
        {
            return "https://backgrounds.example/WKBN/blue2.png";
        }
        else if (bucket.equalsIgnoreCase("KARD"))
        {
            return "https://backgrounds.example/KARD/background_currents_android.jpg";
        }
        else if (bucket.equalsIgnoreCase("KTVN"))
        {
            // time holds only "DAY" or "NIGHT", so this test is equivalent to isDay.
            if (time.equalsIgnoreCase("DAY"))
            {
                return "https://backgrounds.example/KTVN/day_blue.png";
            }
            else
            {
                return "https://backgrounds.example/KTVN/night_blue.jpg";
            }
        }
        else if (bucket.equalsIgnoreCase("WBBH"))
        {
            // these buckets use the unmapped condition id
            fname = conditionId + "_PRT_" + time + "_iPhone";
            fname = "background-" + fname;
            return "https://backgrounds.example/" + bucket + "/" + fname + ".png";
        }
        else if (bucket.equalsIgnoreCase("WHNT"))
        {
            // Uses the same raw-id naming as the previous bucket, but with the _LND_ marker
            // instead of _PRT_.
            fname = conditionId + "_LND_" + time + "_iPhone";
            fname = "background-" + fname;
            return "https://backgrounds.example/" + bucket + "/" + fname + ".png";
        }
        else
        {
            // The default path for all other buckets uses the mapped id; e.g. "2014" at night
            // gives background-0012_LND_NIGHT_iPhone.png under the bucket's folder.
            fname = mappedId + "_LND_" + time + "_iPhone";
            fname = "background-" + fname;
            return "https://backgrounds.example/" + bucket + "/" + fname + ".png";
        }
    }
}

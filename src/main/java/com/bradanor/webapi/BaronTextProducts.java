/*
 * Maps the JSON documents of a weather web API onto plain classes with public fields, and builds
 * the one shared Gson instance that reads and writes them. Most classes are bare field holders
 * that Gson fills by matching JSON keys to field names, often through a nested ReportGroup whose
 * data member sits under a top-level key. Three value types get custom adapters. XmlDate and
 * DateTimeRange convert to and from strings through fixed-position UTC formats, and TemperatureVal
 * marks absent readings with a -9999 placeholder. Static initialization builds gson before any
 * caller can read the field.
 */
package com.bradanor.webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Classes for consuming text weather products delivered through the web API.
 * 
 * The XXXInfo classes represent top level document labels.
 * 
 */
public class BaronTextProducts {
    /**
     * Assigned once by the static block below and shared by callers; create it elsewhere only if
     * the same adapters are registered.
     */
    public static Gson gson;

    static {
        // Each custom type gets a serializer and a deserializer registered separately, one for
        // each direction; every other class is mapped by reflection over its fields.
        GsonBuilder gb = new GsonBuilder();

        gb.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeSerializer());
        gb.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeDeserializer());

        gb.registerTypeAdapter(XmlDate.class, new XmlDateSerializer());
        gb.registerTypeAdapter(XmlDate.class, new XmlDateDeserializer());

        gb.registerTypeAdapter(TemperatureVal.class, new TemperatureValSerializer());
        gb.registerTypeAdapter(TemperatureVal.class, new TemperatureValDeserializer());

        // No serializeNulls call is made, so null fields are left out of the JSON that gson
        // writes.
        gson = gb.create();
    }

    /**
     * Writes a range as one JSON string in the underscore-joined form that the DateTimeRange
     * string constructor reads back, so a range survives a round trip.
     */
    private static final class DateTimeRangeSerializer implements
            JsonSerializer<DateTimeRange> {
        public JsonElement serialize(DateTimeRange t, Type type,
                JsonSerializationContext jsc) {
            return new JsonPrimitive(t.toString());
        }
    }

    private static final class DateTimeRangeDeserializer implements
            JsonDeserializer<DateTimeRange> {
        public DateTimeRange deserialize(JsonElement je, Type type,
                JsonDeserializationContext jdc) throws JsonParseException {
            return parseDateTimeRange(je);
        }
    }

    /**
     * A DateParseException from the range text is rethrown as JsonParseException, the exception
     * type Gson's callers expect from a failed read.
     */
    private static DateTimeRange parseDateTimeRange(JsonElement je)
            throws JsonParseException {
        try {
            return new DateTimeRange(je.getAsJsonPrimitive().getAsString());
        } catch (Util.EvenSimplerDateFormat.DateParseException exc) {
            throw new JsonParseException(exc.toString());
        }
    }

    /**
     * Writes the date as a string in xmlDateTimeFormat, the same pattern XmlDate's constructor
     * parses.
     */
    private static final class XmlDateSerializer implements JsonSerializer<XmlDate> {
        public JsonElement serialize(XmlDate t, Type type,
                JsonSerializationContext jsc) {
            return new JsonPrimitive(t.toString());
        }
    }

    private static final class XmlDateDeserializer implements
            JsonDeserializer<XmlDate> {
        public XmlDate deserialize(JsonElement je, Type type,
                JsonDeserializationContext jdc) throws JsonParseException {
            return parseXmlDate(je);
        }
    }

    /**
     * Wraps a bad timestamp's DateParseException the same way parseDateTimeRange does.
     */
    private static XmlDate parseXmlDate(JsonElement je) throws JsonParseException {
        try {
            return new XmlDate(je.getAsJsonPrimitive().getAsString());
        } catch (Util.EvenSimplerDateFormat.DateParseException exc) {
            throw new JsonParseException(exc.toString());
        }
    }

    /**
     * Leaves out each reading at or below -1000, so the -9999 placeholder that parseTemperature
     * stores for a missing key is not written back. For example, an object read from {"value":20}
     * gets dew_point -9999 and serializes again as {"value":20.0}. Units are written only when
     * non-null.
     */
    private static final class TemperatureValSerializer implements
            JsonSerializer<TemperatureVal> {
        public JsonElement serialize(TemperatureVal t, Type type,
                JsonSerializationContext jsc) {
            JsonObject jo = new JsonObject();
            if (t.units != null)
                jo.addProperty("units", t.units);
            if (t.value > -1000)
                jo.addProperty("value", t.value);
            if (t.dew_point > -1000)
                jo.addProperty("dew_point", t.dew_point);
            if (t.heat_index > -1000)
                jo.addProperty("heat_index", t.heat_index);
            if (t.wind_chill > -1000)
                jo.addProperty("wind_chill", t.wind_chill);
            return jo;
        }
    }

    private static final class TemperatureValDeserializer implements
            JsonDeserializer<TemperatureVal> {
        public TemperatureVal deserialize(JsonElement je, Type type,
                JsonDeserializationContext jdc) throws JsonParseException {
            return parseTemperature(je);
        }
    }

    /**
     * Placeholder for a temperature key that is absent from the JSON. On output, any reading at or
     * below -1000 counts as absent. It is a boxed Float that is unboxed wherever it is assigned to
     * a float field.
     */
    public static final Float MISSING_TEMPERATURE_VALUE = -9999f;

    /**
     * Reads the four numeric keys one by one and stores the placeholder for each key that is
     * missing. A partial object, such as one holding only units and value, therefore still yields
     * a complete TemperatureVal. A ClassCastException raised while reading is rethrown as
     * JsonParseException.
     */
    private static TemperatureVal parseTemperature(JsonElement je) throws JsonParseException {
        try {
            TemperatureVal tv = new TemperatureVal();

            JsonObject jo = je.getAsJsonObject();

            JsonElement value = jo.get("units");
            if (value != null)
                tv.units = value.getAsString();
            value = jo.get("value");
            if (value != null)
                tv.value = value.getAsFloat();
            else
                tv.value = MISSING_TEMPERATURE_VALUE;
            value = jo.get("dew_point");
            if (value != null)
                tv.dew_point = value.getAsFloat();
            else
                tv.dew_point = MISSING_TEMPERATURE_VALUE;
            value = jo.get("heat_index");
            if (value != null)
                tv.heat_index = value.getAsFloat();
            else
                tv.heat_index = MISSING_TEMPERATURE_VALUE;
            value = jo.get("wind_chill");
            if (value != null)
                tv.wind_chill = value.getAsFloat();
            else
                tv.wind_chill = MISSING_TEMPERATURE_VALUE;
            return tv;
        } catch (ClassCastException exc) {
            throw new JsonParseException("Cannot parse temperature", exc);
        }
    }

    /**
     * Number-plus-units reading; TemperatureVal and CloudCoverVal extend it because their JSON
     * objects carry the same two keys plus extra ones.
     */
    public static class Val {
        public float value;
        public String units;
    }

    public static class WindVal {
        public float speed;
        public int dir;
        public float gust;
        public String speed_units;
        public String dir_units;
    }

    /**
     * Read and written only through the custom adapter above, not by reflection. Its float fields
     * therefore follow the placeholder rule and do not default to 0 when a key is absent.
     */
    public static class TemperatureVal extends Val {

        // dewpoint
        public float dew_point;

        public float heat_index;
        public float wind_chill;
    }

    public static class CloudCoverVal extends Val {
        public String text;
    }

    public static class DayLength {
        public int hour;
        public int minutes;
    }

    public static class SunInfo {
        public DayLength day_length;
        public int day_length_diff;
        public XmlDate sunrise;
        public XmlDate sunset;
    }

    public static class WeatherCode {
        public String text;
        public String value;
    }

    public static class AccumVal {
        public float liquid;
        public String units;
    }

    public static class ImageTimeSpec {
        public XmlDate time;
        public XmlDate[] valid_times;
    }

    /**
     * Single-station reply: the metars key holds a group whose data is one Report. MetarList below
     * reuses the same Report for a reply that carries an array.
     */
    public static class Metar {
        public static class Report {
            public boolean daylight;
            public XmlDate issuetime;
            public Val pressure;
            public String raw_metar;
            public Val relative_humidity;
            public StationDetails station;
            public TemperatureVal temperature;
            public Val visibility;
            public WeatherCode weather_code;
            public WindVal wind;
        }

        public static class ReportGroup {
            public Report data;
        }

        public ReportGroup metars;
    }

    public static class MetarList {
        public static class ReportGroup {
            public Metar.Report[] data;
        }

        public ReportGroup metars;
    }

    public static class StationDetails {
        public float[] coordinates;
        public Val elev;
        public String id;
        public String name;
        public int priority;
    }

    public static class AlertLocation {
        public String label;
        public String point;
    }

    public static class Alert {
        public String code;
        public XmlDate expire_time;
        public XmlDate issue_time;
        public AlertLocation[] location;
        public String template_values;
        public String type;
    }

    public static class AlertMessage {
        public Alert alert;
        public String id;
        public String message;
    }

    /**
     * Time-zone lookup reply, using the same group-and-data nesting under the utc_offset key.
     */
    public static class UTCOffsetResult {
        public static class Report {
            public boolean is_dst;
            public String timezone;
            public String utc_offset;
            public String zoneinfo_name;
        }

        public static class ReportGroup {
            public Report data;
        }

        public ReportGroup utc_offset;
    }

    /**
     * Geocoding reply; one query can return several entries in the data array.
     */
    public static class GeocodeLookupResult {
        public static class Entry {
            public String city;
            public double[] coordinates;
            public String country;
            public String county;
            public String postal;
            public String state;
            public String street;
        }

        public static class EntryGroup {
            public Entry[] data;
        }

        public EntryGroup geocode;
    }

    /**
     * Extended forecast in which each variable is a time series keyed by its validity range, not a
     * single value.
     */
    public static class NDFDExt {
        public static class Report {
            /**
             * Gson reads each object key of these maps through the DateTimeRange deserializer, and
             * the TreeMap keeps entries ordered by range start. Two ranges with the same start
             * compare equal, so they cannot both be keys.
             */
            public TreeMap<DateTimeRange, CloudCoverVal> cloud_cover;
            public TreeMap<DateTimeRange, Val> dew_point;
            public TreeMap<DateTimeRange, Val> gust;
            public TreeMap<DateTimeRange, Val> max_temp;
            public TreeMap<DateTimeRange, Val> precip_probability;
            public TreeMap<DateTimeRange, Val> precipitation;
            public TreeMap<DateTimeRange, Val> relative_humidity;
            public SunInfo sun;
            public TreeMap<DateTimeRange, Val> temperature;
            public TreeMap<DateTimeRange, WeatherCode> weather_code;
            public TreeMap<DateTimeRange, Val> wind_dir;
            public TreeMap<DateTimeRange, Val> wind_speed;
        }

        public static class ReportGroup {
            public Report data;
        }

        public ReportGroup ndfd_extended;
    }

    /**
     * Values for one hour: a single reading per variable, bounded by valid_begin and valid_end.
     */
    public static class NDFDHourly {
        public static class Report {
            public CloudCoverVal cloud_cover;
            public boolean daylight;
            public PrecipChanceVal precipitation;
            public Val relative_humidity;
            public TemperatureVal temperature;
            public XmlDate valid_begin;
            public XmlDate valid_end;
            public WeatherCode weather_code;
            public WindVal wind;
        }

        public static class ReportGroup {
            public Report data;
        }

        public ReportGroup ndfd_hourly;
    }

    /**
     * Same Report shape as NDFDBasic, found under the udfd_basic key instead. getData hides which
     * key held it, so callers can handle either reply as an FDBasic.
     */
    public static class UDFDBasic extends FDBasic {
        public ReportGroup udfd_basic;

        @Override
        public Report getData() {
            // Null when the key was absent from the JSON, because Gson then leaves the group field
            // null.
            if (udfd_basic == null) {
                return null;
            } else {
                return udfd_basic.data;
            }
        }
    }

    public static class NDFDBasic extends FDBasic {
        public ReportGroup ndfd_basic;

        @Override
        public Report getData() {
            if (ndfd_basic == null) {
                return null;
            } else {
                return ndfd_basic.data;
            }
        }
    }

    /**
     * Schema shared by the basic forecast replies. A plain FDBasic has no group field, so only the
     * subclasses can return data from getData.
     */
    public static class FDBasic {
        public static class Report {
            public SubReport daytime;
            public SubReport nighttime;
            public SunInfo sun;
            public TemperatureLimits temperature;
        }

        public static class ReportGroup {
            public Report data;
        }

        public static class SubReport {
            public CloudCoverVal cloud_cover;
            public PrecipData precipitation;
            public Val relative_humidity;
            public Val temperature;
            public WeatherCode weather_code;
            public WindVal wind;
        }

        public static class PrecipData {
            public AccumVal accumulation;
            public Val probability;
        }

        public Report getData() {
            return null; // this is a base class
        }
    }

    public static class PrecipChanceVal {
        public Val probability;
    }

    /**
     * Gson builds this through its implicit no-argument constructor, so the field initializers
     * run. A min or max missing from the JSON therefore keeps the placeholder and does not become
     * 0.
     */
    public static class TemperatureLimits {
        public String units = null;
        public float min = MISSING_TEMPERATURE_VALUE;
        public float max = MISSING_TEMPERATURE_VALUE;
    }

    /**
     * Text forecast grouped by date, where each date holds period-and-text pairs.
     */
    public static class ZoneForecast {
        public static class Report {
            public XmlDate expires;
            public Forecast[] forecast;
        }

        public static class ReportGroup {
            public Report data;
        }

        public static class Forecast {
            public String date;
            public Weather weather[];
        }

        public static class Weather {
            public String period;
            public String text;
        }

        public ReportGroup zonefc;
    }

    public static class NWSAlert {
        public String code;
        public XmlDate valid_end;
        public String type;
        public String text;

    }

    /**
     * Wraps an array of alerts under the alert key.
     */
    public static class NWSAlertInfo {
        public static class AlertGroup {
            public NWSAlert[] data;
        }

        public AlertGroup alert;
    }

    /**
     * Two reply shapes carry the same AlertPolygon array. This one sits under the alert key and
     * has a from time in meta; the V1 form sits under polyalert and has page counts.
     */
    public static class PolygonAlertInfo {
        public static class Report {
            public AlertPolygon[] data;
            public Meta meta;
        }

        public static class Meta {
            public XmlDate from;
        }

        public Report alert;
    }

    public static class PolygonAlertInfoV1 {
        public static class Report {
            public AlertPolygon[] data;
            public Meta meta;
        }

        public static class Meta {
            public int page;
            public int pages;
        }

        public Report polyalert;
    }

    public static class AlertPolygon {
        public static class Geometry {
            public float[][] coordinates;
        }

        public String code;
        public Geometry geometry;
        public String name;
        public XmlDate valid_end;
    }

    public static class UploadResult {
        public static class OriginalContent {
            public long size;
            public String url;
        }

        public static class Content {
            public OriginalContent original;
        }

        public static class StoredObject {
            public String bucket;
            public Content content;
            public String id;
            public String name;
            public XmlDate posted;
            public String type;
        }

        public StoredObject object;
    }

    /**
     * Request body for an upload. It is serialized by gson, which drops null fields, so a null
     * phone, tags or coordinates key is simply absent.
     */
    public static class UploadInfo {
        public static class Author {
            public String name;
            public String email;
            public String phone;

            /**
             * Leaves phone null, so it is omitted from the serialized JSON.
             */
            public Author(String name, String email) {
                this.name = name;
                this.email = email;
                this.phone = null;
            }

            /**
             * Chains to the two-argument constructor, then replaces the null phone.
             */
            public Author(String name, String email, String phone) {
                this(name, email);
                this.phone = phone;
            }
        }

        public Author author;
        public double[] coordinates;
        public String name;
        public String text;
        public String[] tags;
    }

    public static class SharedKey {
        public String app_key;
        public String context;
        public XmlDate created;
        public boolean enabled;
        public String key;
        public String parent_access_key;
        public String secret;
    }

    public static class SharedKeyParams {
        public String open_shared_key_secret;

        public SharedKeyParams(String open_shared_key_secret) {
            this.open_shared_key_secret = open_shared_key_secret;
        }
    }


    /**
     * Saftnet request and reply bodies follow from here. Their field names, including mixed case,
     * must match the JSON keys exactly, because the builder sets no naming policy.
     */
    public static class SaftnedAccountActivationRequest {
        public float lat;
        public float lon;
        public int active;
    }

    public static class SaftnetStatusFlags {
        public int active;
    }

    public static class SaftnetAlertFlags {
        public int dsa;
        public int ffw;
        public int sia;
        public int ssa;
        public int tsw;
        public int tw;
    }

    public static class SaftnetAccountInfo extends SaftnetAlertFlags {
        public int active;
        public String noticeId;
        public int saftnetId;
    }

    public static class SaftnetAccountRequest {
        public double lat;
        public double lon;
        public String platform;
        public String deviceToken;


    }

    public static class SaftnetAccountUpdateRequest {
        public int externalID;
        public String devicetoken;
        public String type;
    }

    public static class SaftnetLocationUpdate {
        public double lat;
        public double lon;

    }

    public static class SaftnetLocationEntry {
        public double lat;
        public double lon;
        public String location;

    }


    /**
     * Immutable coordinate pair. It does not override equals, so equalsApproximately is how two
     * points are compared.
     */
    public static class LatLon {
        public final double lat;
        public final double lon;

        public LatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
        
        /**
         * True when each coordinate differs by at most 1e-6. For example, lat 10.0000005 against
         * 10.0 differs by 5e-7 and matches. A null argument never matches.
         */
        public boolean equalsApproximately(LatLon other) {
            if (other == null) {
                return false;
            }
            final double epsilon = 1e-6;
            if (Math.abs(lat - other.lat) > epsilon)
                return false;
            if (Math.abs(lon - other.lon) > epsilon)
                return false;
            return true;
        }
    }

    /**
     * Date whose text form is fixed to xmlDateTimeFormat in UTC. Parsing and toString use the same
     * pattern, so a parsed value prints back in the form it was read.
     */
    public static class XmlDate extends Date {
        public XmlDate(String dateText) throws Util.EvenSimplerDateFormat.DateParseException {
            // Only the parsed millisecond value is kept, because the superclass constructor takes
            // a long.
            super(xmlDateTimeFormat.parse(dateText).getTime());
        }

        @Override
        public String toString() {
            return xmlDateTimeFormat.format(this);
        }
    }

    /**
     * Pair of instants written as two yyyy-MM-DD HH:mm stamps in UTC joined by an underscore.
     * Precision is to the minute, so any seconds in start or end are lost when the range is
     * written.
     */
    public static class DateTimeRange implements Comparable<DateTimeRange> {
        private static final Util.EvenSimplerDateFormat rangeFormat = new Util.EvenSimplerDateFormat(
                "yyyy-MM-DD HH:mm", TimeZone.getTimeZone("UTC"));

        public Date start;
        public Date end;

        public DateTimeRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Start is read from offset 0, and end from the character after the first underscore, each
         * at the pattern's fixed field offsets. The underscore must therefore follow the
         * 16-character start stamp for both halves to line up. Text too short for the end stamp
         * raises DateParseException.
         */
        public DateTimeRange(String rangeText) throws Util.EvenSimplerDateFormat.DateParseException {
            int under = rangeText.indexOf('_');
            // Offset -1 in the message marks a missing separator rather than a bad field.
            if (under == -1)
                throw new Util.EvenSimplerDateFormat.DateParseException(rangeText, -1);
            start = rangeFormat.parse(rangeText, 0);
            end = rangeFormat.parse(rangeText, under + 1);
        }

        @Override
        public String toString() {
            return rangeFormat.format(start) + "_" + rangeFormat.format(end);
        }

        /**
         * Orders by start only and ignores end; this is the ordering the NDFDExt TreeMaps rely on.
         */
        @Override
        public int compareTo(DateTimeRange other) {
            return this.start.compareTo(other.start);
        }
    }

    /**
     * Only the six field tokens are parsed or replaced. The literal T and Z are copied from the
     * pattern when formatting and are not checked when parsing.
     */
    public static final Util.EvenSimplerDateFormat xmlDateTimeFormat = new Util.EvenSimplerDateFormat(
            "yyyy-MM-DDTHH:mm:ssZ", TimeZone.getTimeZone("UTC"));
}

/*
 * Extends android.location.Location with the place's names, a server id and a time zone, and tells
 * registered listeners about changes. The coordinate is set by one of three constructors (from a
 * legacy model, from direct values, or from a stored Gson object). It can change later through
 * setCoordinate, set or updateWithData. toJson and the JsonObject constructor form the storage
 * round trip. setCoordinate, set, the two name setters, setTimezone and geocodeName send notices.
 * Notices always go out over a copy of the listener list, so a listener can unregister itself
 * while it is being called.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A named place: a Location with the names, the server id and the time zone the SDK keeps for it.
 */
public class BSCoreLocationModel extends Location {
    private String name;
    private String city;
    private String state;
    private String country;
    private String nickName;
    private String actualName;
    private String uuid;
    private TimeZone timezone;
    /**
     * Marked transient so that field-based serializers skip it. notifyLocationChanged and
     * notifyLocationNameChanged return early if it is null.
     */
    private transient List<BSCoreLocationModelListener> coreListeners = new ArrayList<>();

    public BSCoreLocationModel(BSLocationModel_v1 location_v1) {
        this(new LatLng(location_v1.latitude, location_v1.longitude), location_v1.name, location_v1.city, location_v1.state, location_v1.country);
        nickName = location_v1.nickName;
        // A legacy model without an id keeps the random UUID made by the delegated constructor.
        if (location_v1.uuid != null) uuid = location_v1.uuid;
    }

    public BSCoreLocationModel(LatLng coordinate, String name, String city, String state, String country) {
        // The provider name passed to Location.
        super("BSLocation");
        this.name = name;
        this.city = city;
        this.state = state;
        this.country = country;
        // The nickname starts as the name and actualName starts as the city. Setters or
        // geocodeName can change them later.
        this.nickName = name;
        this.actualName = city;
        // Every new model gets a fresh random id until a stored id or a server id replaces it.
        this.uuid = UUID.randomUUID().toString();
        // Without a coordinate, latitude and longitude stay at Location's 0, which
        // hasValidCoordinates treats as invalid.
        if (coordinate != null) {
            setLatitude(coordinate.latitude);
            setLongitude(coordinate.longitude);
        }
    }

    public BSCoreLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        // A missing latitude or longitude reads as 0 through number.
        this(new LatLng(number(jsonObject, "latitude"), number(jsonObject, "longitude")), text(jsonObject, "name"),
                text(jsonObject, "city"), text(jsonObject, "state"), text(jsonObject, "country"));
        // The stored nickName and actualName overwrite the defaults from the delegated
        // constructor. If the keys are absent, they overwrite them with null.
        nickName = text(jsonObject, "nickName");
        actualName = text(jsonObject, "actualName");
        if (text(jsonObject, "uuid") != null) uuid = text(jsonObject, "uuid");
        // TimeZone.getTimeZone returns GMT for an ID it does not recognize. Without the key the
        // zone stays null, and getTimezone falls back to the device's zone.
        if (text(jsonObject, "timezone") != null) timezone = TimeZone.getTimeZone(text(jsonObject, "timezone"));
    }

    private static String text(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        // A missing key and a JSON null both give null.
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }

    private static double number(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        // A missing key and a JSON null both give 0.
        return (element == null || element.isJsonNull()) ? 0 : element.getAsDouble();
    }

    /**
     * The fields the JSON constructor reads back.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("latitude", getLatitude());
        obj.addProperty("longitude", getLongitude());
        obj.addProperty("name", name);
        obj.addProperty("city", city);
        obj.addProperty("state", state);
        obj.addProperty("country", country);
        obj.addProperty("nickName", nickName);
        obj.addProperty("actualName", actualName);
        obj.addProperty("uuid", uuid);
        // A zone is written only when one was set, so the device-default fallback is never stored
        // as the location's own zone.
        if (timezone != null) obj.addProperty("timezone", timezone.getID());
        return obj;
    }

    public LatLng getCoordinate() {
        // Builds a new LatLng on each call; changing that object does not move the location.
        return new LatLng(getLatitude(), getLongitude());
    }

    public void setCoordinate(LatLng coordinate) {
        // A null coordinate is ignored, and no listener is told.
        if (coordinate == null) return;
        setLatitude(coordinate.latitude);
        setLongitude(coordinate.longitude);
        notifyLocationChanged();
    }

    @Override
    public void set(Location location) {
        // Location.set copies every field of the other location, including provider and extras;
        // listeners are then told the location changed.
        super.set(location);
        notifyLocationChanged();
    }

    public boolean hasValidCoordinates() {
        double lat = getLatitude();
        double lon = getLongitude();
        // Rejects exactly (0, 0) and any value outside the latitude and longitude ranges. For
        // example, (45.5, -122.6) passes, while (0, 0) and (91, 10) fail. A NaN fails every
        // comparison and is rejected.
        return !(lat == 0 && lon == 0) && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        notifyLocationNameChanged();
    }

    public String getActualName() {
        return actualName;
    }

    public void setActualName(String actualName) {
        this.actualName = actualName;
        notifyLocationNameChanged();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // Changing the id sends no notice.
        this.uuid = uuid;
    }

    /**
     * The location's own time zone once known, else the device's.
     */
    public TimeZone getTimezone() {
        return timezone != null ? timezone : TimeZone.getDefault();
    }

    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.didUpdateTimezone();
        }
    }

    /**
     * Names the place at the coordinate ("City, State") from the platform geocoder; the name is
     * kept when the geocoder has none. With notify set, listeners hear of a changed name.
     */
    public void geocodeName(boolean notify, Context context) {
        try {
            // A synchronous lookup of at most one address. It can throw, for example when no
            // geocoding service can be reached. Any exception is printed and leaves the names
            // unchanged.
            List<Address> addresses = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                Address address = addresses.get(0);
                // For example, locality "Austin" with admin area "Texas" gives "Austin, Texas",
                // and without an admin area just "Austin". Only actualName changes; name and
                // nickName stay as they were.
                actualName = address.getAdminArea() != null ? address.getLocality() + ", " + address.getAdminArea() : address.getLocality();
                if (notify) notifyLocationNameChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceRefreshData(@NonNull Context context) {
        // Sends the same locationChanged notice a coordinate change would send, without changing
        // any field.
        notifyLocationChanged();
    }

    /**
     * Takes the server's id, label and GeoJSON point ([longitude, latitude]) of this location.
     */
    public void updateWithData(JSONObject response) {
        try {
            if (response.has("location_id")) uuid = response.getString("location_id");
            if (response.has("location_value")) {
                // location_value holds GeoJSON as a string, so it is parsed a second time. A point
                // is [longitude, latitude]: {"coordinates":[-97.7,30.3]} gives latitude 30.3 and
                // longitude -97.7.
                JSONArray coordinates = new JSONObject(response.getString("location_value")).getJSONArray("coordinates");
                // setLatitude and setLongitude are called directly, so a server update sends no
                // locationChanged notice.
                setLatitude(coordinates.getDouble(1));
                setLongitude(coordinates.getDouble(0));
            }
        } catch (JSONException e) {
            // On a parse error, an id already taken stays, and the coordinate is left as it was.
            e.printStackTrace();
        }
    }

    public void addCoreLocationListener(BSCoreLocationModelListener listener) {
        // A listener equal to one already registered is not added again, so it hears each notice
        // once.
        if (!coreListeners.contains(listener)) coreListeners.add(listener);
    }

    public void removeCoreLocationListener(BSCoreLocationModelListener listener) {
        coreListeners.remove(listener);
    }

    private void notifyLocationChanged() {
        if (coreListeners == null) return;
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.locationChanged();
        }
    }

    private void notifyLocationNameChanged() {
        if (coreListeners == null) return;
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.locationNameChanged();
        }
    }
}

/*
 * Keeps an in-memory list of weather alerts in step with a private SharedPreferences entry and
 * with notices fetched from the server. The constructor calls load, which parses the stored JSON
 * through AlertDataDeserializer and falls back to repairBrokenJson when parsing throws a syntax
 * error or an alert comes back without an issue date. retrieveAlerts walks the server's notices
 * array and merges each notice into the list by alert id through updateAlertOrAdd. Each merge or
 * deletion writes the whole list back through save and AlertDataSerializer. The list, and the
 * static saving flag that stops a nested save, are shared by every caller of the singleton.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherAlert;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>BSAlertStorageManager</h1>
 *
 * Manages (syncs) the current user's notices with the server
 *
 */

public class BSAlertStorageManager {

    /**
     * Lazily created by getInstance; every caller of getInstance works on this one instance and
     * its alerts list.
     */
    private static BSAlertStorageManager sharedAlertStorageManager;
    /**
     * Static, so it is shared across instances; save sets it while writing and returns at once if
     * it is already set.
     */
    private static Boolean saving = false;

    /**
     * In-memory copy of the stored alerts, filled by load or repairBrokenJson and written back by
     * save; getAlerts hands out this same list, not a copy.
     */
    private ArrayList<BSWeatherAlert> alerts;

    /**
     * The instance is built on the first call, and because the constructor calls load, that first
     * call also reads stored alerts from preferences.
     */
    public static BSAlertStorageManager getInstance() {

        if (sharedAlertStorageManager == null) sharedAlertStorageManager = new BSAlertStorageManager();
        return sharedAlertStorageManager;
    }

    public BSAlertStorageManager() {

        // Loading here means a new manager starts with whatever alerts were last saved, or an
        // empty list when nothing is stored.
        load();
    }

    /**
     *
     * In order to see what the UI looks like without requiring an external server, this method will create fake alerts and save them to the app's shared preferences.
     *
     * This is for debugging UI only.
     *
     */

    private void makeFakeAlerts() {

        ArrayList<BSWeatherAlert> alerts = new ArrayList<>();

        Context context = ServerApi.getInstance().getContext();

        // get(0) needs at least one favourite location to exist, or this call throws before any
        // alert is made.
        BSLocationModel loc = BSFavLocManager.getInstance().getLocations().get(0);

        for (int i = 0; i < 30; ++i) {

            BSWeatherAlert n = new BSWeatherAlert();

            // date
            if (i < 20) {

                // Gives a whole number from 0 to 8, so the first 20 alerts get issue dates close
                // to the current time.
                int hours = (int) (Math.random() * 9) + 0;

                Date d = new Date(new Date().getTime() - (hours * 3600));

                n.setIssueDate(d);

            } else {

                // Indices 20 to 29 are dated eight days back, using 8*24*3600*1000 milliseconds.
                Date d = new Date(new Date().getTime() - (8 * 24 * 3600 * 1000));

                n.setIssueDate(d);
            }

            // location names

            ArrayList<BSLocationModel> locs = new ArrayList<>(BSFavLocManager.getInstance().getLocations());

            BSLocationModel loc1 = null;

            if (locs.size() > 0) loc1 = locs.get(0);

            ArrayList<String> locNames = new ArrayList<>();

            if (loc1 != null) locNames.add(loc1.getNickName());

            // Adds the second favourite only when there are more than two favourites and i is a
            // multiple of 3 but not of 4; for example i=3 gets the first and second names, while
            // i=12 falls to the next branch.
            if ((locs.size() > 2) && (i % 3 == 0) && (i % 4 != 0)) {

                BSLocationModel loc2 = locs.get(1);

                locNames.add(loc2.getNickName());
            }

            // Multiples of 4, such as i=0, 4 and 8, get every favourite's nickname after the
            // first, so they carry the longest name lists.
            if (i % 4 == 0) {

                for (int j = 1; j < locs.size(); j++) {

                    locNames.add(locs.get(j).getNickName());

                }

                Logger.eLog("!", "!", context);
            }

            n.setLocationNames(locNames);

            n.setNoticeText("This is a test of the emergency broadcast system. We will make a nice long message here to make sure the text wraps as it should.");

            // Multiples of 3 get a bti of 0, and the rest get i+0.5, so i=5 gives 5.5.
            if ((i % 3) == 0) {
                n.setBti(0);

            } else {
                n.setBti(i + 0.5f);
            }

            n.setAlertId("dafsad" + i);

            alerts.add(n);
        }

        this.alerts = alerts;

        // Writes the generated list to preferences, replacing any stored alerts.
        save();
    }

    public void save() {

        // Guards against a nested save while one is running; a call made in that window is dropped
        // rather than queued.
        if (BSAlertStorageManager.saving) return;

        BSAlertStorageManager.saving = true;

        Context context = ServerApi.getInstance().getContext();

        // Uses the same preferences file and "alerts" key that load reads, so the two must change
        // together.
        SharedPreferences prefs = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        // AlertDataSerializer fixes the key names written for each alert, and those names are what
        // repairBrokenJson checks for "expireDate" and "issueDate".
        Gson gson = (new GsonBuilder())
                    .registerTypeAdapter(BSWeatherAlert.class, new AlertDataSerializer())
                    .setPrettyPrinting()
                .create();

        Type type = new TypeToken<ArrayList<BSWeatherAlert>>() {}.getType();

        String json = gson.toJson(this.alerts, type);

        edit.putString("alerts", json);

        // commit writes synchronously and returns whether the write succeeded; the result is only
        // logged, and the in-memory list is kept either way.
        boolean result = edit.commit();

        Logger.eLog("", "Save (AlertStorageManager): " + ((result == true) ? "worked" : "failed"), context);

        BSAlertStorageManager.saving = false;
    }

    /**
     * Rebuilds the alert list from raw JSON by judging each value by its runtime type and, for
     * strings, by its shape, rather than trusting the key names. Booleans set the read flag,
     * numbers set bti, arrays set location names, and strings are sorted into dates, id, code or
     * message. The list is replaced first, so an unparseable string leaves it empty.
     */
    private void repairBrokenJson(String jsonData) {

        this.alerts = new ArrayList<>();

        JSONArray obj = null;
        try {
            obj = new JSONArray(jsonData);

        } catch (JSONException e) {
            // A top-level parse failure leaves obj null, and the method returns with the empty
            // list it just created.
            e.printStackTrace();
        }

        if (obj != null) {

            for (int i = 0; i < obj.length(); i++) {

                JSONObject alertObj = null;

                try {

                    // An entry that is not a JSON object fails here and is skipped through the
                    // null check below.
                    alertObj = (JSONObject)obj.get(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (alertObj != null) {

                    BSWeatherAlert alert = new BSWeatherAlert();

                    Iterator iter = alertObj.keys();

                    while (iter.hasNext()) {

                        String key = (String)iter.next();

                        try {
                            Object value = alertObj.get(key);

                            if (value instanceof Boolean) {

                                Boolean b = (Boolean)value;

                                alert.setRead(b);
                            }

                            // Any numeric value under any key is treated as bti, so a number
                            // stored under another key would overwrite it.
                            if (value instanceof Number) {

                                Float f = ((Number)value).floatValue();

                                alert.setBti(f);
                            }

                            if (value instanceof String) {

                                String s = (String)value;

                                // Matches a month-name date with day, year, time and an AM/PM
                                // marker; the key then decides the target, with "expireDate" going
                                // to the expire date and any other key to the issue date.
                                if (s.matches("^[a-zA-Z0-9]* [0-9]*, [0-9]* [0-9]*:[0-9]*:[0-9]* [aAmMpP]*$")) {

                                    // date

                                    Date date = new Date(s);

                                    if (key.equalsIgnoreCase("expireDate")) alert.setExpireDate(date);
                                    else alert.setIssueDate(date);

                                    Logger.eLog("BSAlertTest", "Found Issue Date", ApplicationContextManager.getInstance().getAppContext());

                                } else if (s.matches("^[a-zA-Z0-9]* [0-9]*, [0-9]* [0-9]*:[0-9]*:[0-9]*")) {

                                    // date

                                    Date date = new Date(s);

                                    if (key.equalsIgnoreCase("expireDate")) alert.setExpireDate(date);
                                    else alert.setIssueDate(date);

                                    Logger.eLog("BSAlertTest", "Found Issue Date", ApplicationContextManager.getInstance().getAppContext());

                                } else if (s.matches("^[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*-[a-zA-Z0-9]*$")) {

                                    // alert id

                                    alert.setAlertId(s);

                                    Logger.eLog("BSAlertTest", "Found Alert ID", ApplicationContextManager.getInstance().getAppContext());

                                } else if (s.length() <= 3) {

                                    // abbreviation code

                                    alert.setCode(s);

                                    Logger.eLog("BSAlertTest", "Found Code", ApplicationContextManager.getInstance().getAppContext());

                                } else if (key.equalsIgnoreCase("d") || key.equalsIgnoreCase("issueDate")) {

                                    SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);

                                    Date temp = null;

                                    try {
                                        temp = df.parse(s);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (temp != null) alert.setIssueDate(temp);

                                    Logger.eLog("BSAlertTest", "Setting Date Manually", ApplicationContextManager.getInstance().getAppContext());

                                } else {

                                    // default case
                                    alert.setMessage(s);

                                    Logger.eLog("BSAlertTest", "Found Message", ApplicationContextManager.getInstance().getAppContext());
                                }
                            }

                            if (value instanceof JSONArray) {

                                JSONArray obj3 = (JSONArray)value;

                                ArrayList<String> locNames = new ArrayList<String>();

                                // Each element is cast to String, so the array must hold only
                                // strings.
                                for (int k = 0; k < obj3.length(); k++) locNames.add((String) obj3.get(k));

                                alert.setLocationNames(locNames);
                            }

                        } catch (JSONException e) {}
                    }

                    // Only alerts that ended up with a non-empty id are kept, which is what
                    // getAlertById and updateAlertOrAdd match on.
                    if (alert.getAlertId() != null && alert.getAlertId().length() > 0) alerts.add(alert);
                }
            }
        }
    }

    public void load() {

        Context context = ServerApi.getInstance().getContext();

        // With no context yet, the method returns before touching alerts, so the list keeps its
        // previous value.
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);

        if (prefs == null) return;

        String jsonData = prefs.getString("alerts", "");

        // The getString default is an empty string, so a missing key and an empty stored value
        // both give an empty list.
        if (jsonData.length() == 0) {

            alerts = new ArrayList<BSWeatherAlert>();

            return;
        }

        Logger.eLog("!!!ALERTS TEST!!", jsonData, context);

        GsonBuilder gsonB = new GsonBuilder();

        // AlertDataDeserializer hands each JSON object to the BSWeatherAlert constructor, so how
        // fields are read is set by that model class.
        gsonB.registerTypeAdapter(BSWeatherAlert.class, new AlertDataDeserializer());

        Gson gson = gsonB.create();

        try {

            alerts = gson.fromJson(jsonData, new TypeToken<ArrayList<BSWeatherAlert>>() {
            }.getType());

            if (alerts.size() > 0) {

                for (int i = 0; i < alerts.size(); i++) {

                    BSWeatherAlert current = alerts.get(i);

                    // A missing issue date is taken as a sign that the stored JSON is in a shape
                    // the deserializer cannot read, so the whole string is reparsed by
                    // repairBrokenJson.
                    if (current.getIssueDate() == null) {

                        repairBrokenJson(jsonData);

                    }
                }
            }

        } catch (JsonSyntaxException e) {

            // Malformed JSON also goes through repairBrokenJson, which salvages what it can from
            // org.json parsing.
            repairBrokenJson(jsonData);
        }
    }

    /**
     * Fetches notices from the server and merges each into the stored list. A notice is used only
     * when it is an object holding an "alert" object and an "id" string. Fields missing from a
     * notice are left as they were on an existing alert. complete.onSuccess runs once after the
     * whole array, even if some entries were skipped.
     */
    public void retrieveAlerts(@NonNull final CompletionHandler complete) {

        ServerApi.getInstance().retrieveAlerts(new PostCompletionHandler() {

            @Override
            public void onSuccess(JSONObject responseObject) {

                JSONArray noticeArray = null;

                try {

                    // A response without a "notices" array reports failure and changes nothing.
                    noticeArray = responseObject.getJSONArray("notices");

                } catch (JSONException e) {

                    e.printStackTrace();

                    if (complete != null) complete.onFailure(new Exception("Attempting to retrieve alerts, fetching notices resulted in an exception: " + e.getMessage()));

                    return;
                }

                if (noticeArray == null) {

                    if (complete != null) complete.onFailure(new Exception("Attempting to retrieve alerts, fetching notices resulted in null value"));

                    return;
                }

                for (int i = 0; i < noticeArray.length(); i++) {


                    // tackling "notices"

                    JSONObject notice = null;

                    try {

                        // A non-object entry is logged and skipped.
                        notice = (JSONObject)noticeArray.getJSONObject(i);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    if (notice != null) {

                        JSONObject alert = null;

                        try {

                            alert = notice.getJSONObject("alert");

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                        if (alert != null) {

                            String alertId = null;


                            // alert id

                            try {

                                alertId = notice.getString("id");

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                            if (alertId != null) {

                                BSWeatherAlert a = null;

                                // Reusing the stored alert keeps local state such as the read
                                // flag, since only the fields read below are overwritten.
                                a = getAlertById(alertId);

                                if (a == null) {

                                    // we need to create it

                                    a = new BSWeatherAlert();

                                    a.setAlertId(alertId);


                                }

                                // content

                                String content = null;

                                try {

                                    content = notice.getString("content");

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                if (content != null) a.setMessage(content);


                                // tackling "alert"

                                // code

                                String code = null;

                                try {

                                    code = alert.getString("code");

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                }

                                // news, traffic and weather-story notices are skipped
                                if (code != null && (code.equalsIgnoreCase("sgmnews") || code.equalsIgnoreCase("sgmtraffic") || code.equalsIgnoreCase("sgmwx"))) continue;


                                if (code != null) a.setCode(code);


                                // title

                                String title = null;

                                try {

                                    title = alert.getString("type");
                                    
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                if (title != null) a.setTitle(title);


                                // issue time

                                String issueDate = null;

                                try {

                                    issueDate = alert.getString("issue_time");

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                Date d = null;

                                if (issueDate != null) {

                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);

                                    try {

                                        // Appending " GMT" to match the Z zone token makes the
                                        // server's timestamp be read as UTC.
                                        d = df.parse(issueDate + " GMT");

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }

                                    if (d != null) a.setIssueDate(d);
                                }


                                // expire time

                                String expireDate = null;

                                try {

                                    expireDate = alert.getString("expire_time");
                                    
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                d = null;

                                if (expireDate != null) {

                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);

                                    try {

                                        d = df.parse(expireDate + " GMT");

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }

                                    if (d != null) a.setExpireDate(d);
                                }


                                // locations

                                JSONArray locArray = null;

                                try {

                                    locArray = alert.getJSONArray("locations");

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                // Always replaced, so a notice without "locations" clears the
                                // names of an existing alert.
                                ArrayList<String> locNames = new ArrayList<>();

                                if (locArray != null) {

                                    for (int j = 0; j < locArray.length(); j++) {

                                        String locName = null;

                                        try {

                                            locName = locArray.getString(j);

                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }

                                        if (locName != null) locNames.add(locName);
                                    }
                                }

                                a.setLocationNames(locNames);


                                // tackling "template_values"

                                JSONObject tv = null;

                                try {

                                    tv = alert.getJSONObject("template_values");

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                if (tv != null) {

                                    double bti = 0;

                                    try {

                                        // bti stays 0 when template_values lacks "bti", so an
                                        // existing alert's bti is reset to 0 in that case.
                                        bti = tv.getDouble("bti");

                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    a.setBti((float)bti);


                                    // notice text

                                    String noticeText = null;

                                    try {

                                        noticeText = tv.getString("notice_text");

                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    if (noticeText != null) a.setNoticeText(noticeText);


                                    // fall back to template_values > content when notice_text is missing

                                    if (noticeText == null) {

                                        noticeText = null;

                                        try {

                                            noticeText = tv.getString("content");

                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }

                                        if (noticeText != null) a.setNoticeText(noticeText);

                                    }
                                }

                                // Each merge calls save, so the list is written once per accepted
                                // notice.
                                updateAlertOrAdd(a);
                            }
                        }
                    }
                }

                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {

                complete.onFailure(error);
            }
        });
    }

    /**
     * Replaces the stored alert with the same id, or appends the alert when none matches, then
     * saves. An alert with a null or empty id is ignored and nothing is saved.
     */
    public void updateAlertOrAdd(BSWeatherAlert alert) {

        // compare ids

        String alertId = alert.getAlertId();

        if ((alertId != null) && (!alertId.isEmpty())) {

            boolean found = false;

            for (int i = 0; i < alerts.size(); i++) {

                BSWeatherAlert current = alerts.get(i);

                String id = current.getAlertId();

                if ((id != null) && id.equals(alertId)) {

                    // Inserting at i pushes the old entry to i+1, and removing it there leaves the
                    // new alert at the old position, so list order is kept.
                    alerts.add(i, alert);

                    alerts.remove(i + 1);

                    found = true;

                    break; // We're done.
                }
            }

            // if not found in list, then add
            if (found == false) alerts.add(alert);

        } else {

            return;
        }

        save();
    }

    public void deleteAlert(BSWeatherAlert alert) {

        deleteAlert(alert, true);
    }

    /**
     * Removes the first alert whose id matches. Despite the parameter name, the flag only decides
     * whether save runs afterwards; with false, the removal stays in memory until something else
     * saves.
     */
    public void deleteAlert(BSWeatherAlert alert, Boolean deleteFromCloud) {

        String alertId = alert.getAlertId();

        if ((alertId != null) && (!alertId.isEmpty())) {

            for (int i = 0; i < alerts.size(); i++) {

                BSWeatherAlert current = alerts.get(i);

                String id = current.getAlertId();

                if ((id != null) && id.equals(alertId)) {

                    alerts.remove(i);

                    break; // We're done.

                }
            }

        } else {

            return;

        }

        if (deleteFromCloud == true) {

            save();
        }
    }
    
    /**
     * Deletes each alert without saving, then saves once for the whole batch.
     */
    public void deleteAlerts(List<BSWeatherAlert> list) {
    
        for (BSWeatherAlert alert : list) deleteAlert(alert, false);
    
        save();
    }

    /**
     * Linear search returning the first alert with a matching id, or null for a null, empty or
     * unknown id. The returned object is the live one in the list.
     */
    public BSWeatherAlert getAlertById(String id) {

        if ((id == null) || (id.isEmpty())) return null;

        for (BSWeatherAlert a : alerts) {

            if ((a.getAlertId() != null) && (a.getAlertId().equals(id))) {

                return a;
            }
        }

        return null;
    }

    public List<BSWeatherAlert> getAlerts() {

        return alerts;
    }

    /**
     * Writes each alert as a flat object with explicit keys; dates go through the surrounding Gson
     * context, and location names through a separate default Gson as a string array.
     */
    class AlertDataSerializer implements JsonSerializer<BSWeatherAlert> {

        @Override
        public JsonElement serialize(BSWeatherAlert alert, Type typeOfScr, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();

            obj.addProperty("alertId", alert.getAlertId());
            obj.addProperty("message", alert.getMessage());

            obj.addProperty("code", alert.getCode());
            obj.add("issueDate", context.serialize(alert.getIssueDate()));
            obj.add("expireDate", context.serialize(alert.getExpireDate()));
            obj.addProperty("bti", alert.getBti());

            obj.addProperty("read", alert.isRead());
            obj.addProperty("noticeText", alert.getNoticeText());
            obj.addProperty("type", alert.getTitle());

            Gson gson = (new GsonBuilder()).create();
            
            JsonElement typeLocs = gson.toJsonTree(alert.getLocationNames(), new TypeToken<List<String>>(){}.getType());

            obj.add("locationNames", typeLocs);

            return obj;
        }
    }

    /**
     * Casts the element to JsonObject and builds the alert through the model's JSON constructor; a
     * non-object element makes the cast fail.
     */
    class AlertDataDeserializer implements JsonDeserializer<BSWeatherAlert> {

        @Override
        public BSWeatherAlert deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = (JsonObject) json;

            return new BSWeatherAlert(obj, context);
        }
    }
}

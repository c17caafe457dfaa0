/*
 * Holds the alert subscription types in a map keyed by each type's uuid, shared through a lazily
 * created singleton. loadSubscriptionsFromServer replaces the map with the server's alert types,
 * marks them all subscribed and calls save. save and load move the map to and from one
 * SharedPreferences string as Gson JSON, each guarded by a flag that makes a nested call return at
 * once. Readers either get clones of every entry or the live object for one code or uuid.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSAlertSubscriptionManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BSAlertSubscriptionManager instance;
    private Date lastUpdateDate;

    /**
     * Keyed by subscription uuid; load replaces it and loadSubscriptionsFromServer clears and
     * refills it.
     */
    private Map<String, BSSubscription> subscriptions = new HashMap<String, BSSubscription>();

    private Boolean loading = false;
    private Boolean saving = false;



    public static BSAlertSubscriptionManager getInstance() {

        if (instance == null) {

            synchronized (BSAlertSubscriptionManager.class) {

                if (instance == null) instance = new BSAlertSubscriptionManager();
            }
        }

        return instance;
    }

    private BSAlertSubscriptionManager() {}

    /**
     * Serializes the map, keeping null fields, into the "subscriptions" key; apply writes in the
     * background and reports no result. Any exception is printed and swallowed, and the saving
     * flag is reset either way.
     */
    public void save() {

        if (saving != false) return;
        this.saving = true;

        try {

            Logger.dLog("SubMgr SAVING", "Starting Save", ApplicationContextManager.getInstance().getAppContext());

            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Type type = new TypeToken<HashMap<String, BSSubscription>>(){}.getType();

            Gson gson = builder.create();

            String jsonData = gson.toJson(subscriptions, type);

            SharedPreferences.Editor edit = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("BaronSubscriptions", Context.MODE_PRIVATE).edit();
            edit.putString("subscriptions", jsonData);
            edit.apply();
        } catch (Exception e){
             e.printStackTrace();
        }
        this.saving = false;
    }

    public void load() {

        if (loading != false) return;
        Context context = ApplicationContextManager.getInstance().getAppContext();

        if (context == null) return;
        this.loading = true;
        try {

            Logger.dLog("LOADING", "Begin Loading", ApplicationContextManager.getInstance().getAppContext());

            SharedPreferences prefs = context.getSharedPreferences("BaronSubscriptions", Context.MODE_PRIVATE);

            // When nothing is stored, the map keeps its current contents.
            String jsonData = prefs.getString("subscriptions", null);

            if (jsonData != null) {
                Gson gson = new GsonBuilder().create();

                Type stringHashMap = new TypeToken<HashMap<String, BSSubscription>>() {}.getType();

                // Assigned only if parsing succeeds, so an exception leaves the previous map in
                // place; a parse that yields null is replaced below with an empty map.
                this.subscriptions = gson.fromJson(jsonData, stringHashMap);

                if (this.subscriptions == null) this.subscriptions = new HashMap<String, BSSubscription>();

                Logger.dLog("LOADING", "Done Loading", ApplicationContextManager.getInstance().getAppContext());
            }

        } catch (Exception e){

            Logger.dLog("LOADING EXCEPTION", "Done Loading - " + e.toString(), ApplicationContextManager.getInstance().getAppContext());
        }
        this.loading = false;

    }

    public void loadSubscriptionsFromServer(@NonNull final CompletionHandler complete) {

        ServerApi.getInstance().getSubscriptionTypes(new PostCompletionHandler() {

            @Override
            public void onSuccess(JSONObject responseObject) {

                try {

                    // Cleared before parsing, so if any entry lacks one of the required string
                    // fields the JSONException leaves the map partly refilled, unsaved, and
                    // onFailure is called.
                    subscriptions.clear();

                    JSONArray alertTypes = responseObject.getJSONArray("alert_types");
                    for (int i = 0; i < alertTypes.length(); i++) {

                        JSONObject type = alertTypes.getJSONObject(i);
                        BSSubscription sub = new BSSubscription();

                        sub.setCode(type.getString("alert_type_xid"));
                        sub.setAlertTitle(type.getString("description"));
                        sub.setDescription((type.getString("long_description")));
                        sub.setCategory(type.getString("category"));
                        sub.setUuid(type.getString("alert_type_id"));
                        // Every type from the server starts as subscribed, replacing any earlier
                        // choice.
                        sub.setSubscribed(true);

                        subscriptions.put(sub.getUuid(), sub);
                    }

                    save();

                    complete.onSuccess();

                } catch (Exception e) {

                    complete.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {

                complete.onFailure(error);
            }
        });
    }

    public int countSubscriptions() {
        return this.subscriptions.size();
    }

    /**
     * Returns clones in HashMap iteration order, which has no fixed ordering, so changes to the
     * returned objects do not touch the stored map.
     */
    public List<BSSubscription> getSubscriptions() {

        List<BSSubscription> subs = new ArrayList<BSSubscription>();

        Iterator<String> iter = subscriptions.keySet().iterator();

        while (iter.hasNext()) {

            String key = iter.next();

            BSSubscription sub = subscriptions.get(key);

            subs.add(sub.clone());
        }

        return subs;
    }

    /**
     * Scans the values and returns the live object for the first matching code, or null when none
     * matches.
     */
    public BSSubscription getSubscriptionForCode(String code) {

        Iterator<String> iter = subscriptions.keySet().iterator();

        while (iter.hasNext()) {

            String key = iter.next();

            BSSubscription sub = subscriptions.get(key);

            if (sub.getCode().equals(code)) return sub;
        }

        return null;
    }

    public BSSubscription getSubscriptionForUUID(String uuid) {

        // Direct map lookup by uuid; returns the live object, or null for an unknown uuid.
        return this.subscriptions.get(uuid);
    }


}

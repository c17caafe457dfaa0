/*
 * Wraps a signed JSON REST client for an alerts subscription service around one lazily created
 * shared instance. That instance holds the device token, app key, shared secret, provisioned
 * access key and secret, and subscription id. The usual order is to provision a key pair from the
 * key endpoint, register the device to get a subscription id, and then activate it; most other
 * calls fail at once without a subscription id. Alerts and search URLs carry a seconds timestamp
 * and an HMAC-SHA1 signature, every request runs through runRequest on a Volley queue, and most
 * responses pass through evaluateKeys, which on an access-key error code regenerates keys or
 * re-registers and then repeats the original call. save and load persist the state as JSON in
 * private shared preferences through the nested ServerApiData and its Gson adapters.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.interfaces.AccessKeysCompletionHandler;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alerts API access class. All operations should be singular in scope and should change *only* relevant data.
 * That is such that if a "register" call indicates failure, passing it to "update location" or "activate" will only result
 * in a failed result update trail.
 *
 * Register and activate, however, will make all of the necessary calls to ensure all steps are completed and there is a valid result
 * at the end of the trail.
 */
 class ServerApi {

    /**
     * The single shared object, created on the first getInstance call. Every operation, retry path
     * and persistence helper reads and writes this one object's fields, including the code that
     * reaches it through ServerApi.getInstance() from inside callbacks.
     */
    private static ServerApi instance = null;

    /**
     * A random identifier made once per class load, with its dashes stripped to 32 hex characters.
     * appId returns it as the context of each key-provisioning request, so a new value is sent
     * after every process restart.
     */
    private static final String uuid = UUID.randomUUID().toString().replaceAll("-","");
    /**
     * HMAC keyed with sharedAccessKeySecret and rebuilt by setSharedAccessKeySecret.
     * getLocationsSig, the two-argument getFullSig and updateAccessKeys all call doFinal on it, so
     * it must be initialised before any signed alerts request is built.
     */
    private Mac mac = null;

    /**
     * The push delivery token sent as delivery_token on registration and on token updates.
     * getFMToken, setDeviceToken or load fills it, and load only does so while it is still null.
     */
    private String deviceToken;
    /**
     * Set only by loadData from the deserialized data. register reads the device language directly
     * instead of this field.
     */
    private String languageCode;
    /**
     * The id the server returns from registration. Most subscriber calls fail straight away when
     * it is null or empty, and it appears both in the URL path and in the path that is signed.
     */
    private String subscriptionId;
    private String appKey;
    /**
     * Sent with the app key as open_shared_key_secret when provisioning access keys; usingAlerts
     * treats its presence alone as alerts being in use.
     */
    private String sharedSecret;
    /**
     * The public half of the provisioned pair. It is inserted into every alerts and search URL and
     * into the signed strings, and register provisions a new pair first when it is null.
     */
    private String sharedAccessKey;
    /**
     * The secret half of the provisioned pair; it keys the HMAC held in mac and is persisted
     * alongside the key.
     */
    private String sharedAccessKeySecret;
    /**
     * Passed to SDKConfiguration together with velocityPrivateKey once both are non-null;
     * usingVelocity requires both.
     */
    private String velocityPublicKey;
    private String velocityPrivateKey;

    /**
     * Set true by a successful activate and false by deactivate, each followed by save. While it
     * is true, registerAndActivate skips all server work. It is persisted under the JSON name
     * loggedIn.
     */
    private Boolean alertsActive = false;

    private static final String kLogTag = "BSCombo! ServerApi";

    /**
     * Compared with a response's error_code in accessKeyPurged, and with the HTTP status in
     * runRequest's error listener, which turns a match into a synthetic error_code body.
     */
    private static long kINVALID_ACCESS_KEY_ERROR_CODE = 800103;
    /**
     * The mismatch counterpart, checked by accessKeyMismatch; a match with regeneration enabled
     * leads evaluateKeys to re-register the subscriber.
     */
    private static long MISMATCH_ACCESS_KEY_ERROR_CODE = 403101;


    /**
     * The {appkey} placeholder is replaced with the app key in the provisioning methods. The
     * constructor overwrites the starting values of both URL fields with resource-based http
     * hosts.
     */
    private String authUrl = "https://secure.forecast-api.example/v1/{appkey}/sharedkey";                                                                          // url for authentication
    private String secureAlertsUrl = "https://alerts.forecast-api.example/v2/";                              // alerts api base url


    /**
     * The Volley queue that runRequest adds every request to. It is built once from the
     * application context in the constructor.
     */
    private RequestQueue requestQueue;
    private static final String TAG = "Server";

    /**
     * Returns the per-load identifier; it does not change while the process lives.
     */
    private String appId() { return uuid; }


    /**
     * The application context must already be set in ApplicationContextManager, because the queue
     * and both host names are taken from it here.
     */
    private ServerApi() {
        requestQueue = Volley.newRequestQueue(ApplicationContextManager.getInstance().getAppContext());
        // The hosts come from the host-name string resources.
        authUrl = "http://" + getContext().getString(R.string.keystoreHostName) + "/v1/{appkey}/sharedkey";
        secureAlertsUrl = "http://" + getContext().getString(R.string.alertsHostName) + "/v2/";
    }

    /**
     * Creates the instance the first time it is called and returns that same object afterwards;
     * the check and the creation are not synchronized.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Sets the subscription id.
     *
     * @param subscriptionId set from load(). Will prevent unnecessary calls to register as well as maintain the subscriber on the server.
     */
    public void setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; }
    /**
     * Set the application key. If not entered on initialization or retrieved via registration, no calls can be made to the alerts.
     * @param appKey Key provided to access the alerts.
     */
    public void setAppKey(String appKey) { this.appKey = appKey; }
    /**
     * Set the has active alerts flag for indicating that the subscription has entered the database and is activated.
     * After this is set, it is safe to entirely forego registration.
     * @param status indicates if a subscription and all of its locations has been entered into the database.
     */
    public void setAlertsActive(Boolean status) { this.alertsActive = status; }


    /**
     * Sets the device token, used if there isn't an option to pull it from firebase, and sends it to the server.
     *
     * @param token: device token retrieved from the platform.
     */
    public void setDeviceToken(String token) {
        // The token is stored locally before the server is told, so it is kept even when the
        // update below fails, for example because no subscription id exists yet.
        this.deviceToken = token;
        // The same private preferences file holds the serialized state under server_api and the
        // firebase_token flag that generateDeviceToken checks.
        final SharedPreferences sp = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        updateNewDeviceToken(deviceToken, new CompletionHandler() {
            @Override
            public void onSuccess() {
                // Marks the token as accepted by the server, so generateDeviceToken can skip
                // fetching, and then persists the new token through save.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("firebase_token", true);
                editor.apply();
                save();
            }
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Sets the shared secret, used if there aren't any stored keys
     *
     * @param secret Saved shared secret or user entered shared secret
     */
    public void setSharedSecret(String secret) { this.sharedSecret = secret; }

    /**
     * Sets the shared access key, if there is an external method / desire to store it.
     *
     * @param key Saved shared access secret or user entered key.
     */
    public void setSharedAccessKey(String key) { this.sharedAccessKey = key; }

    /**
     * Sets the velocity public key. Once both velocity keys are present they are passed to the SDK configuration.
     *
     * @param key Saved velocity public key or user entered key.
     */
    public void setVelocityPublicKey(String key) {
        this.velocityPublicKey = key;
        // Either velocity setter may be called first; SDKConfiguration is only given the keys once
        // both are non-null, so the first call alone does nothing more.
        if ((this.velocityPublicKey != null) && (this.velocityPrivateKey != null)) {
            SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
        }
    }
    /**
     * Sets the velocity private key. Once both velocity keys are present they are passed to the SDK configuration.
     *
     * @param key Saved velocity private key or user entered key.
     */
    public void setVelocityPrivateKey(String key) {
        this.velocityPrivateKey = key;
        if ((this.velocityPublicKey != null) && (this.velocityPrivateKey != null)) {
            SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
        }
    }

    /**
     * Sets both velocity keys.
     *
     * @param velocityPublicKey Saved velocity public key or user entered key.
     * @param velocityPrivateKey Saved velocity private key or user entered key.
     */
    public void setVelocityKeys(String velocityPublicKey, String velocityPrivateKey) {
        this.velocityPublicKey = velocityPublicKey;
        this.velocityPrivateKey = velocityPrivateKey;
        // Unlike the single setters, this passes the pair to SDKConfiguration even when either
        // value is null.
        SDKConfiguration.setSharedAccessKeyAndSecret(this.velocityPublicKey, this.velocityPrivateKey);
    }

    /**
     * Set the shared access key secret. Generated on the server and retrieved via registration.
     *
     * @param key shared access secret, allows push calls to the device.
     */
    public void setSharedAccessKeySecret(String key) {
        sharedAccessKeySecret = key;
        // Logs only that the setter ran, not the value.
        Logger.iLog("BSCombo!", "ServerApi setSharedAccessKeySecret called", getContext());
        try {
            // A null secret makes initMac throw, because getBytes is called on null. The exception
            // is printed here and mac keeps whatever value it had before.
            mac = initMac(sharedAccessKeySecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to generate the device token directly from the Firebase messaging instance id, unless a token exists and has already been validated.
     * A newly fetched token is saved and then sent to the server.
     *
     * @param callback success if the token is unchanged or was fetched and updated, failure otherwise.
     */
    public void generateDeviceToken(final CompletionHandler callback) {
        // A fetch is needed when there is no token in memory.
        Boolean changeNeeded = (deviceToken == null);
        final SharedPreferences sp = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        Boolean validated = sp.getBoolean("firebase_token", false);
        // The fetch is skipped only when a token is held and the firebase_token flag says the
        // server has already accepted one; either missing condition leads to a new Firebase fetch.
        if (!changeNeeded && validated) {
            callback.onSuccess();
            return;
        }
        else {
            getFMToken(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    // The flag is written and the state saved before the server update, so the
                    // flag stays true even if updateNewDeviceToken later fails.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("firebase_token", true);
                    editor.apply();
                    save();
                    // Sends the freshly fetched token, which getFMToken stored in deviceToken.
                    // This needs a subscription id, so before registration the callback gets a
                    // failure even though the token was saved.
                    updateNewDeviceToken(deviceToken, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            callback.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    callback.onFailure(error);
                }
            });
        }
    }
    /**
     * Returns the subscription id returned by and retained from the server for this device.
     *
     * Can be used by server api calls to ensure that registration has occurred.
     *
     * @return Subscription id
     */
    public String getSubscriptionId() { return this.subscriptionId; }

    /**
     * Indicates if the current server api instance has a shared access key. Generated on the server and retrieved via registration.
     * @return Boolean if the shared access key exists (generated || retrieved).
     */
    public Boolean hasSharedAccessKey() { return (sharedAccessKey != null); }


    /**
     * Indicates if the current server api instance has a shared secret. This is used for registration, but not for active use.
     *
     * @return Boolean if the shared secret exists (generated || retrieved).
     */
    public Boolean hasSharedSecret() { return (sharedSecret != null); }

    /**
     * Indicates if the current server api instance has its shared access secret. Retrieved via registration.
     * @return Boolean if has shared access secret (generated || retrieved).
     */
    public Boolean hasSharedAccessKeySecret() { return (sharedAccessKeySecret != null); }

    /**
     * Indicates if the current server api instance has its subscription id (generated || retrieved)
     * @return Boolean if the subscription id exists.
     */
    public Boolean hasSubscriptionId() { return (subscriptionId != null); }

    /**
     * Indicates if the current server api instance has its device token. Required unless updating and retrieving it from somewhere other than the platform.
     * @return Boolean if the device token exists (given || retrieved).
     */
    public Boolean hasDeviceToken() { return (deviceToken != null); }

    /**
     * True only when both velocity keys are set, matching the condition under which the setters
     * configure SDKConfiguration.
     */
    public Boolean usingVelocity() {
        return ((velocityPublicKey != null) && (velocityPrivateKey != null));
    }

    /**
     * Depends only on whether a shared secret is present, not on registration or activation.
     */
    public Boolean usingAlerts() {
        return (sharedSecret != null);
    }

    /**
     * Indicates if the current server api instance has active alerts.
     * @return Boolean if alerts are active.
     */
    public Boolean isAlertsActive() { return alertsActive; }

    /**
     * Indicates if the current server api instance has been registered (generated || retrieved). Required for all forecast use, pings, location entry, et.al.
     * @return Boolean if the device is registered.
     */
    public Boolean isRegistered() { return hasSubscriptionId(); }

    /**
     * Gets the application context from the application context manager.
     * @return application context.
     */
    public Context getContext() {
        // Every context use in this class goes through ApplicationContextManager, so it must be
        // initialised before any method here runs.
        return ApplicationContextManager.getInstance().getAppContext();
    }

    /**
     * Gets the device token, used to notify the device.
     * @return Device token given via the platform or by this api.
     */
    public String getDeviceToken() { return deviceToken; }

    /**
     * Gets the app key, used to access alerts.
     * @return App key given to or by this api.
     */
    public String getAppKey() { return appKey; }

    /**
     * Gets the language code, used to return localized results from the api
     * @return Language code used for localization
     */
    public String getLanguageCode() { return languageCode; }


    /**
     * Serializes this manager's data and saves it to the shared preferences.
     */
    public void save() {
        // save and load share the same preferences file and the server_api key.
        SharedPreferences sp = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The custom serializer decides the JSON property names, including loggedIn for
        // alertsActive, and those are the names the deserializer looks for first.
        Gson gson = new GsonBuilder().registerTypeAdapter(ServerApiData.class, new ServerApiDataSerializer()).setPrettyPrinting().create();
        // Snapshots the shared instance's fields at this moment; changes made afterwards need
        // another save.
        ServerApiData data = new ServerApiData(instance);
        editor.putString("server_api", gson.toJson(data));
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // only logged.
        boolean result = editor.commit();
        Logger.iLog("ServerApi", "Save (ServerApi): " + (result ? "worked" : "failed"), getContext());
    }

    /**
     * Loads all of the necessary data back into this object.
     */
    public void load() {
        // Restores state written by save. Call it before registration checks such as isRegistered,
        // because it may fill subscriptionId and the keys.
        SharedPreferences sp = ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // With nothing stored the default is an empty string, and Gson returns null for empty
        // input, which leads to the first-run branch below.
        String serverApiString = sp.getString("server_api", "");
        Logger.iLog("BSCombo!", "Starting ServerApi load", getContext());
        ServerApiData data = null;
        try {
            GsonBuilder gson = new GsonBuilder();
            // The deserializer keeps a reference to this manager so it can read the manager's
            // current language code while parsing.
            gson.registerTypeAdapter(ServerApiData.class, new ServerApiDataDeserializer(this));
            data = gson.create().fromJson(serverApiString, new TypeToken<ServerApiData>(){}.getType());
        } catch (JsonSyntaxException e) {
            Logger.iLog(kLogTag, "ServerApi failed to load. JsonSyntaxException: " + e.getMessage(), getContext());
            e.printStackTrace();
            // On malformed stored JSON the manager keeps its current fields untouched.
            return;
        } catch (JsonParseException e) {
            Logger.iLog(kLogTag, "ServerApi failed to load. JsonParseException: " + e.getMessage(), getContext());
            e.printStackTrace();
            return;
        }

        if (data != null) {
            Logger.iLog(kLogTag, "ServerApi data fetched, attempting data load", getContext());
            // Copies the parsed values into the shared instance; see loadData for which fields are
            // overwritten and which are kept.
            data.loadData(instance);
        } else {
            Logger.iLog(kLogTag, "NotificationManager failed to load. First run?", getContext());
        }
    }

    /**
     * Gather the token from Firebase for use in this classes posts / puts / deletes.
     *
     * @param callback success once the token request completed, failure if the task was not successful.
     */
    private void getFMToken(final CompletionHandler callback) {
        // The Firebase task completes asynchronously, so the callback runs later and deviceToken
        // is only updated at that point.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    callback.onFailure(task.getException());
                } else {
                    try {
                        // Only the success branch changes deviceToken.
                        deviceToken = task.getResult().getToken();
                    } catch (Exception error) {
                        // An exception while reading the token is only logged. onSuccess still
                        // follows, with deviceToken left as it was.
                        Logger.eLog(kLogTag, "getFMToken produced an exception: " + error.getLocalizedMessage(), getContext());
                    }
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Adds one location to the subscriber by posting a body of the form {"locations":[{...}]}
     * built by locationHashMap. The callback receives the server JSON after evaluateKeys has run.
     */
    public void initLocation(@NonNull final BSAlertsLocationModel location, @NonNull final PostCompletionHandler callback) {
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to initialize current location with server but to empty subscription id."));
            return;
        }


        String url;
        try {
            // The signed path omits the leading slash and access key, because getFullSig adds
            // "/v2/<key>/" itself. If signing throws, for example because mac is null, the failure
            // is reported with the cause attached.
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/locations?" + getFullSig("subscriber/" + subscriptionId + "/locations", "");
        } catch (Exception e) {
            callback.onFailure(new Exception("Failure to initialize current location with server.", e));
            return;
        }

        // The server expects an array even for a single location, so the one map is wrapped in a
        // list.
        final HashMap<String, Object> hashMapData = new HashMap<>();
        ArrayList<Object> locations = new ArrayList<>();
        locations.add(locationHashMap(location));
        hashMapData.put("locations", locations);

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Error("NotificationManager: Initialize location returned NULL result."));
                    return;
                }
                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Error("NotificationManager: Initialize location conversion to json threw exception: " + error.getLocalizedMessage()));
                    return;
                }
                // The header string is only used in the error text when key regeneration or
                // re-registration fails.
                evaluateKeys(result, "init location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        // Repeats the whole call, so the URL and signature are rebuilt with
                        // whatever keys the regeneration or re-registration stored.
                        initLocation(location, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });


            }
        };

        // POST with the JSON body; the listener above receives the raw response text, or null on
        // most errors.
        runRequest(RequestMethodType.POST,url, hashMapData, listener);
    }

    /**
     * Registers this device as a subscriber on the server and stores the returned subscription id.
     *
     * If no shared access key is present, new keys are provisioned before the registration call is made.
     *
     * @param callback Reports success or failure (and error message).
     */
    public void register(@NonNull final CompletionHandler callback) {
        // Uses the device token currently held, which may still be null if neither Firebase nor
        // setDeviceToken has supplied one.
        register(getDeviceToken(), callback);
    }

    void register(final String deviceToken, @NonNull final CompletionHandler callback) {
        Logger.iLog(TAG, "-- Registration", getContext());

        // Without an access key, no request can be signed, so keys are provisioned first. register
        // is then entered again, and now takes the signed path because provisionAccessKeys stored
        // the key.
        if (sharedAccessKey == null) {
            Logger.iLog(TAG, "-- Provision Keys", getContext());
            provisionAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "Provision Keys: Success", getContext());
                    // The inner handler only adds logging and wraps the error message before
                    // passing the result on.
                    register(deviceToken, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.iLog(TAG, "Registration: Success", getContext());
                            callback.onSuccess();
                        }
                        @Override
                        public void onFailure(Throwable error) {
                            Logger.iLog(TAG, "Registration: Failed: " + error.getMessage(), getContext());
                            callback.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                        }
                    });
                }
                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG, "Provision Keys: Failed: " + error.getMessage(), getContext());
                    callback.onFailure(new Exception("Provision Keys resulted in an error: " + error.getMessage(), error));
                }
            });
            return;
        }

        String url;
        try {
            // The trailing slash appears in both the URL and the signed path "subscriber/", so the
            // two stay identical.
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/?" + getFullSig("subscriber/", "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        // Read fresh from the device at each registration; when it is null, the language_code
        // field is left out of the body.
        final String languageCodeFromDevice = Util.getLanguageCodeFromDevice();
        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("delivery_token",deviceToken);
        // The delivery type sent is the constant GCM, both here and in updateNewDeviceToken.
        hashMapData.put("delivery_type","GCM");
        hashMapData.put("application_appkey",appKey);
        // The Android ANDROID_ID secure setting identifies the device alongside the push token.
        hashMapData.put("device_id", Settings.Secure.getString(ApplicationContextManager.getInstance().getAppContext().getContentResolver(),Settings.Secure.ANDROID_ID));
        // Registration starts with an empty location list; locations the server already knows come
        // back in the response and are matched below.
        hashMapData.put("locations", new ArrayList<Object>());
        if (languageCodeFromDevice != null) {
            hashMapData.put("language_code", languageCodeFromDevice);
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Attempt to register resulted in null result from server."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Attempt to register, converting result from server resulted in exception: " + error.getMessage()));
                    return;
                }
                evaluateKeys(result, "register", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        // After keys are regenerated or the subscriber is re-registered,
                        // registration is repeated with the same token and callback.
                        register(deviceToken, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        JSONObject subscriberResult;
                        try {
                            // The expected shape is {"subscriber":{"subscriber_id":...,
                            // "locations":[{"label":..., "location_id":...}]}}. getJSONObject
                            // throws for a missing key, which is reported as a failure.
                            subscriberResult = result.getJSONObject("subscriber");
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onFailure(new Exception("Attempt to register resulted in exception with subscription hash.", error));
                            return;
                        }
                        if (subscriberResult == null) {
                            callback.onFailure(new Exception("Attempt to register resulted in null subscription hash."));
                            return;
                        }

                        try {
                            // subscriptionId is written to the instance before the locations are
                            // read, so it is kept even if the locations step then fails.
                            subscriptionId = (String)subscriberResult.get("subscriber_id");
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onFailure(new Exception("Attempt to register resulted in null subscriber id."));
                            return;
                        }

                        JSONArray locations;
                        try {
                            locations = subscriberResult.getJSONArray("locations");
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onFailure(new Exception("Attempt to register resulted in null locations."));
                            return;
                        }

                        if (locations != null) {
                            // Each server location is matched to a local favorite by its label,
                            // and the server's location_id becomes that favorite's uuid. Entries
                            // that are not objects are skipped, and a missing label leaves the
                            // name null for the lookup.
                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject location;
                                try {
                                    location = (JSONObject)locations.getJSONObject(i);
                                } catch (JSONException error) {
                                    error.printStackTrace();
                                    continue;
                                }
                                String nickname = null;
                                try {
                                    nickname = (String) location.get("label");
                                } catch (JSONException error) {
                                    error.printStackTrace();
                                }

                                // When the lookup returns no local location, that server id is not
                                // stored anywhere.
                                BSAlertsLocationModel loc = BSFavLocManager.getInstance().getLocationForName(nickname);
                                if (loc != null) {
                                    try {
                                        loc.setUuid((String) location.get("location_id"));
                                    } catch (JSONException error) {
                                        error.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Both the favorites, with their new uuids, and this manager, with its new
                        // subscription id, are persisted before success is reported.
                        BSFavLocManager.getInstance().save();
                        ServerApi.getInstance().save();

                        callback.onSuccess();
                    }
                });
            }
        };

        runRequest(RequestMethodType.POST, url, hashMapData, listener);
    }

    /**
     * Requests a new access key and secret with the app key and shared secret, stores them on the
     * shared instance, saves, and reports success. This request is not signed.
     */
    void provisionAccessKeys(@NonNull final CompletionHandler callback) {
        String url;
        try {
            // A null appKey makes replace throw, and the exception is reported as an app key
            // problem.
            url = authUrl.replace("{appkey}", appKey);
        } catch (Exception e) {
            callback.onFailure(new Exception("Attempting to provision keys - application key has an issue: " + e.getMessage()));
            return;
        }
        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("open_shared_key_secret", sharedSecret);
        // The context sent is the per-process identifier from appId.
        hashMapData.put("context", appId());

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Provisioning Keys resulted in null result from server."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();

                    callback.onFailure(new Exception("Provisioning Keys server result, conversion to json generated exception: " + error.getMessage()));
                    return;
                }

                String key;
                try {
                    // The response is expected to be {"key":..., "secret":...}; a missing field
                    // throws JSONException and is reported as a failure.
                    key = (String)result.get("key");
                } catch (JSONException error) {
                    error.printStackTrace();

                    callback.onFailure(new Exception("Provisioning Keys server result, fetching key generated exception: " + error.getMessage()));
                    return;
                }

                String secret;
                try {
                    secret = (String)result.get("secret");
                } catch (JSONException error) {
                    callback.onFailure(new Exception("Provisioning Keys server result, fetching secret generated exception: " + error.getMessage()));
                    return;
                }
                try {
                    // The key is assigned directly, while the secret goes through the setter so
                    // that mac is rebuilt for signing later requests.
                    ServerApi.getInstance().sharedAccessKey = key;
                    ServerApi.getInstance().setSharedAccessKeySecret(secret);
                } catch (Exception error) {
                    callback.onFailure(new Exception("Provisioning Keys server result, setting shared access keys generated exception: " + error.getMessage()));
                }
                // Persists the new pair so that a later load restores it.
                ServerApi.getInstance().save();

                callback.onSuccess();
            }
        };

        runRequest(RequestMethodType.POST, url, hashMapData, listener);
    }

    /**
     * Runs the full recovery chain for a key mismatch: clear the key, provision a new pair,
     * register, activate, and then re-create every stored favorite location on the server. Any
     * failing step ends the chain with its error.
     */
    void reRegisterForAlerts(final String deviceToken, final CompletionHandler callback) {
        // Clearing the key means the register call below only uses the pair that
        // provisionAccessKeys has just stored.
        sharedAccessKey = null;
        provisionAccessKeys(new CompletionHandler() {
            @Override
            public void onSuccess() {
                register(deviceToken, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        activate(new PostCompletionHandler() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // After re-registration the server has no locations, so the stored
                                // favorites are sent again when there are any.
                                List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
                                if (locations.size() > 0) {
                                    ServerApi.getInstance().reinstallAllLocations(locations, callback);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                callback.onFailure(error);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Sends locations to the server one at a time. Each success recurses on the remaining list,
     * and the first failure stops the rest. For three locations, the first is sent, then the call
     * repeats with two, then one, then zero, which reports success.
     */
    void reinstallAllLocations(final List<BSLocationModel> locations, @NonNull final CompletionHandler callback) {
        // Works on a copy so that removing the head does not change the caller's list.
        final ArrayList<BSLocationModel> wipLocations = new ArrayList<>(locations);
        if (wipLocations.size() == 0) {
            callback.onSuccess();
        }
        else {
            // Every element must be a BSAlertsLocationModel; any other BSLocationModel makes this
            // cast throw ClassCastException.
            BSAlertsLocationModel location = (BSAlertsLocationModel) wipLocations.get(0);
            wipLocations.remove(0);
            location.initOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    reinstallAllLocations(wipLocations, callback);
                }
                @Override
                public void onFailure(Throwable error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    /**
     * Makes the same provisioning request as provisionAccessKeys but returns the pair to the
     * caller instead of storing it. The current keys stay in use until updateAccessKeys confirms
     * the change with the server.
     */
    private void provisionAccessKeysWithoutSetting(@NonNull final AccessKeysCompletionHandler callback) {
        String url = authUrl.replace("{appkey}", appKey);
        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("open_shared_key_secret", sharedSecret);
        hashMapData.put("context", appId());

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    Logger.iLog(kLogTag, "Provisioning keys failed due to null result", getContext());
                    callback.onFailure(new Exception("Provisioning keys failed due to null result"));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    // A body that is not JSON becomes null and is reported through the failure
                    // branch below.
                    result = null;
                }

                if (result != null) {

                    String key;
                    try {
                        key = (String)result.get("key");
                    } catch (JSONException error) {
                        error.printStackTrace();
                        // A missing key or secret becomes null instead of failing, and onSuccess
                        // is still called with it.
                        key = null;
                    }

                    String secret;
                    try {
                        secret = (String)result.get("secret");
                    } catch (JSONException error) {
                        error.printStackTrace();
                        secret = null;
                    }

                    callback.onSuccess(key, secret);
                } else {
                    Logger.iLog(kLogTag, "Provisioning Keys failed due to null json in result", getContext());
                    String errorMessage = "Provisioning Keys failed due to null json in result";
                    callback.onFailure(new Exception(errorMessage));
                }
            }
        };

        runRequest(RequestMethodType.POST, url, hashMapData, listener);
    }

    /**
     * Key regeneration: fetches a new pair without installing it, then asks the server to switch
     * to it through updateAccessKeys, which stores and saves the pair only after the server
     * answers.
     */
    void generateAndUpdateNewAccessKeys(@NonNull final CompletionHandler callback) {
        provisionAccessKeysWithoutSetting(new AccessKeysCompletionHandler() {
            @Override
            public void onSuccess(String newAccessKey, String newAccessKeySecret) {
                updateAccessKeys(newAccessKey, newAccessKeySecret, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Returns true only when error_code equals the invalid-key code and the
     * disableAccessKeyRegenerate flag is false. With the flag true, it notifies purgedKeyHandler
     * if one is set and returns false, so the caller treats the response as an ordinary result.
     */
    private boolean accessKeyPurged(JSONObject result) {
        if (result != null) {
            // -1 stands for a missing error_code, which matches neither code, so a successful
            // response gives false.
            long errorCode = -1;
            try {
                errorCode = (long)result.getLong("error_code");
            } catch (JSONException error) {
                // NOT a real error, this is expected to not contain a value for error_code with success. Move on.
            }
            if ((errorCode == kINVALID_ACCESS_KEY_ERROR_CODE) && (BaronForecast.disableAccessKeyRegenerate == false)) {
                return true;
            } else if ((errorCode == kINVALID_ACCESS_KEY_ERROR_CODE) && (BaronForecast.disableAccessKeyRegenerate == true)) {
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The same decision as accessKeyPurged, but for the mismatch code. A true result leads
     * evaluateKeys to re-register the subscriber.
     */
    private boolean accessKeyMismatch(JSONObject result) {
        if (result != null) {
            long errorCode = -1;
            try {
                errorCode = (long)result.getLong("error_code");
            } catch (JSONException error) {
                // NOT a real error, this is expected to not contain a value for error_code with success. Move on.
            }
            if ((errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE) && (BaronForecast.disableAccessKeyRegenerate == false)) {
                return true;
            } else if ((errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE) && (BaronForecast.disableAccessKeyRegenerate == true)) {
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Sorts a parsed response into one of three outcomes. A purged key leads to regenerating the
     * keys and then actionWasRequired. A mismatched key leads to re-registration and then
     * actionWasRequired. Anything else, including a null result, goes to noActionRequired
     * unchanged. The purge check runs first.
     */
    private void evaluateKeys(final JSONObject result, final String errorHeader, @NonNull final EvaluateKeyCompletionHandler callback) {
        if (accessKeyPurged(result)) {
            generateAndUpdateNewAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    callback.actionWasRequired();
                }
                @Override
                public void onFailure(Throwable error) {
                    callback.onFailure(new Exception("Attempting to " + errorHeader + ". generating new keys resulted in exception: " + error.getMessage()));
                }
            });
            return;
        }
        if (accessKeyMismatch(result)) {
            // Re-registration uses the current deviceToken field, not a token passed by the
            // caller.
            reRegisterForAlerts(deviceToken, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    callback.actionWasRequired();
                }
                @Override
                public void onFailure(Throwable error) {
                    callback.onFailure(new Exception("Attempting to " + errorHeader + ", reregistering alerts resulted in exception: " + error.getMessage()));
                }
            });
            return;
        }
        // Callers treat this as success. When deactivate could not parse the body, result is null
        // here.
        callback.noActionRequired(result);
    }

    /**
     * Allows for updating of the client's access keys. Will provide a success, or will provide a failure otherwise.
     *
     * Will set both appropriate values in this instance of server api, and will save the data,  if the correct return value comes back from the server put.
     *
     * @param sharedAccessKey Client access key
     * @param sharedAccessSecret Secret access key
     * @param callback Will return success, or a failure otherwise.
     */
    public void updateAccessKeys(final String sharedAccessKey, final String sharedAccessSecret, @NonNull final CompletionHandler callback) {
        // Switches the subscriber to a new key pair. The request is signed with the new pair and
        // carries proof of the old key; both are stored only after a JSON reply arrives.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to update access keys with server but to empty subscription id."));
            return;
        }

        Mac mac;
        try {
            // A separate MAC built from the new secret, used only to sign this request; the
            // instance's mac is not touched until the reply arrives.
            mac = initMac(sharedAccessSecret);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        String url;
        try {
            // The URL path and the signature both use the new key, through the four-argument
            // getFullSig.
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "?" + getFullSig("subscriber/" + subscriptionId, "", sharedAccessKey, mac);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        // old_access_key is the HMAC of the current access key under the current mac, Base64
        // encoded with "/" turned into "_" and "+" into "-". this.mac and this.sharedAccessKey
        // must both be non-null, because this line is outside any try.
        String oldAccessKey = Util.base64encode(this.mac.doFinal(this.sharedAccessKey.getBytes()), false).replace("/", "_").replace("+", "-");
        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("old_access_key", oldAccessKey);

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                JSONObject result;
                try {
                    // A null output leads to a null result, and therefore to the failure branch
                    // below.
                    result = (output != null) ? new JSONObject(output) : null;
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(error);
                    return;
                }
                // Any parsed JSON object counts as success, and the response is not passed through
                // evaluateKeys.
                if (result != null) {
                    try {
                        // The new key and secret replace the old ones on the shared instance, and
                        // the secret setter rebuilds mac from the new secret.
                        ServerApi.getInstance().sharedAccessKey = sharedAccessKey;
                        ServerApi.getInstance().setSharedAccessKeySecret(sharedAccessSecret);
                    } catch (Exception error) {
                        callback.onFailure(error);
                        return;
                    }
                    ServerApi.getInstance().save();
                    callback.onSuccess();
                } else {
                    Logger.iLog(kLogTag, "Updating access keys failed due to null json in result", getContext());
                    String errorMessage = "Updating access keys failed due to null json in result";
                    callback.onFailure(new Exception(errorMessage));
                }
            }
        };

        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }

    /**
     * Provisions keys, registers and activates this device as needed. If alerts are already active,
     * succeeds right away with a null result.
     */
    public void registerAndActivate(@NonNull final PostCompletionHandler callback) {
        // Works out the missing steps from local state. With no access key it provisions,
        // registers and activates; with a key but no subscription id it registers and activates;
        // otherwise it only activates. Each branch returns before the final line.
        if (alertsActive == false) {
            if (sharedAccessKey == null) {
                provisionAccessKeys(new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        register(deviceToken, new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                activate(callback);
                            }
                            @Override
                            public void onFailure(Throwable error) {
                                callback.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                            }
                        });
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(new Exception("Provision Keys resulted in an error: " + error.getMessage(), error));
                    }
                });
                // The early returns keep the final onSuccess(null) from firing while a chain is
                // still running.
                return;
            }
            if (getSubscriptionId() == null) {
                register(deviceToken, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        activate(new PostCompletionHandler() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                callback.onSuccess(jsonObject);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                callback.onFailure(error);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                    }
                });
                return;
            }
            activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    callback.onSuccess(jsonObject);
                }

                @Override
                public void onFailure(Throwable error) {
                    callback.onFailure(error);
                }
            });
            return;
        }
        // Reached only when alerts are already active, so no request is made and the result is
        // null.
        callback.onSuccess(null);
    }

    /**
     * Sets the status of the subscriber to active on the server and saves the active flag on success.
     *
     * @param callback Reports success or failure.
     */
    public void activate(@NonNull final PostCompletionHandler callback) {
        // Marks the subscriber as active with a signed PUT of {"status":"active"}, then records
        // alertsActive and saves on success.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to activate with server but to empty subscription id."));
            return;
        }

        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "?" + getFullSig("subscriber/" + subscriptionId, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("status", "active");

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Attempting to activate subscriber, server return was null."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + error.getMessage()));
                    return;
                }

                evaluateKeys(result, "activating subscriber", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        activate(callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        boolean resulted;
                        try {
                            // get throws for a missing key instead of returning null, so a
                            // response without subscriber is reported through the catch.
                            resulted = (result.get("subscriber") != null);
                        } catch (JSONException error) {
                            error.printStackTrace();
                            callback.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + error.getMessage()));
                            return;
                        }
                        if (resulted == false) {
                            callback.onFailure(new Exception("Attempting to activate subscriber resulted in a null json or subscriber wasn't found"));
                            return;
                        }

                        // The flag is saved before the callback, so a later load or
                        // registerAndActivate sees the activation.
                        alertsActive = true;
                        save();
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }

    /**
     * Method to deactivate a subscriber.
     * @param callback returns success (will contain subscription data) or returns failure, with  error message.
     */
    public void deactivate(@NonNull final PostCompletionHandler callback) {
        // Sends {"status":"inactive"}; on success alertsActive becomes false and the state is
        // saved.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to deactivate with server but to empty subscription id."));
            return;
        }

        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "?" + getFullSig("subscriber/" + subscriptionId, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("status", "inactive");
        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Deactivating a subscriber resulted in a null server result."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    // Unlike the other calls, an unparsable body is not a failure here. The null
                    // result passes through evaluateKeys to noActionRequired, so deactivate
                    // reports success with a null result and still clears the flag.
                    result = null;
                }

                evaluateKeys(result, "deactivate a subscriber", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        deactivate(callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        alertsActive = false;
                        save();
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }

    /**
     * Allows for updating of language code.
     * @param languageCode Language code uses a 2 character string defined by the ISO 639-1 standard in conjunction with 2 character country codes through
     *                     the ISO 3166 standard. Jumbled together, lowercase first two, dash, upper second two. e.g. en-US etc. Or empty.
     * @param callback Receive a callback on success, can fail with an error.
     */
    void updateNewLanguageCode(final String languageCode, @NonNull final PostCompletionHandler callback) {
        // Sends the new language code to the server. Nothing is stored locally, and languageCode
        // is not changed.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to update language code with server but to empty subscription id."));
            return;
        }
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "?" + getFullSig("subscriber/" + subscriptionId, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        HashMap<String,Object> hashMapData = new HashMap<>();

        // A null code is sent as an empty string, which the parameter docs allow.
        hashMapData.put("language_code", (languageCode != null) ? languageCode : "");
        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Attempting to update language code resulted in a null return."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    // The message mentions a missing subscriber, but this branch is reached when
                    // the response text is not valid JSON.
                    callback.onFailure(new Exception("Attempting to update language code, json did not contain subscriber"));
                    return;
                }
                evaluateKeys(result, "update language code", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        updateNewLanguageCode(languageCode, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };
        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }

    /**
     * Used to run the actual update for the device token.
     *
     * @param aDeviceToken The new device token
     * @param callback Will be called indicating success or failure.
     */
    void updateNewDeviceToken(final String aDeviceToken, @NonNull final CompletionHandler callback) {
        // Replaces the subscriber's delivery token on the server. setDeviceToken and
        // generateDeviceToken call it, and both need a subscription id for it to succeed.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to update device token with server but to empty subscription id."));
            return;
        }

        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "?" + getFullSig("subscriber/" + subscriptionId, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("delivery_token", aDeviceToken);
        hashMapData.put("delivery_type", "GCM");

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Attempting to update device token resulted in a null return."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Attempting to update device token, json did not contain subscriber"));
                    return;
                }
                evaluateKeys(result, "update device token", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        updateNewDeviceToken(aDeviceToken, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        // The response body is not examined beyond the key checks; any non-error
                        // JSON counts as success.
                        callback.onSuccess();
                    }
                });
            }
        };
        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }

    /**
     * Method to fetch the subscriptions for a location.
     *
     * @param callback returns success or returns failure.
     */
    public void getSubscriptions(@NonNull final BSAlertsLocationModel location, @NonNull final PostCompletionHandler callback) {
        // Fetches the subscriptions of one location. The path is built once and used for both the
        // URL and the signature, so the two cannot differ.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to get subscriptions with server but to empty subscription id."));
            return;
        }
        // The location's uuid is the server id stored during register, or by whatever code handles
        // initLocation's result; a null uuid ends up in the path as "null".
        String path = "subscriber/" + subscriptionId + "/locations/subscriptions/" + location.getUuid();
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/" + path + "?" + getFullSig(path, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Fetching subscriptions for the active location resulted in a null server result."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", error));
                    return;
                }

                evaluateKeys(result, "get subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        getSubscriptions(location, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };

        // GET with null params, so getBody sends an empty body.
        runRequest(RequestMethodType.GET, url, null, listener);
    }

    /**
     * Method to fetch the alert types available to the subscriber.
     *
     * @param callback returns success or returns failure.
     */
    public void getSubscriptionTypes(@NonNull final PostCompletionHandler callback) {
        // Fetches the alert types available to the subscriber, using the same signing and retry
        // pattern as getSubscriptions.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to get subscriptions with server but to empty subscription id."));
            return;
        }
        String path = "subscriber/" + subscriptionId + "/alert_types";
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/" + path + "?" + getFullSig(path, "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Fetching subscriptions for the active location resulted in a null server result."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", error));
                    return;
                }

                // Reuses the header and error texts of getSubscriptions, so those messages do not
                // say which of the two calls failed.
                evaluateKeys(result, "get subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        getSubscriptionTypes(callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };
        runRequest(RequestMethodType.GET, url, null, listener);

    }


    /**
     * Sends the subscription list of a location to the server.
     *
     * @param callback postCompletionHandler that will return the server result on success, or an error on failure.
     */
    public void updateSubscriptions(BSAlertsLocationModel location, @NonNull final PostCompletionHandler callback) {
        // Replaces one location's subscription list on the server.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to update subscriptions with server but to empty subscription id."));
            return;
        }
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/locations/subscriptions?" + getFullSig("subscriber/" + subscriptionId + "/locations/subscriptions", "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        Logger.iLog(kLogTag, "Attempting to update subscriptions using url - " + url, getContext());

        // The body has the form {"subscription_profiles":[{"location_id":...,
        // "subscriptions":...}]}, with exactly one profile per call.
        ArrayList<Object> hashMaps = new ArrayList<>();
        HashMap<String,Object> hashMapData = new HashMap<>();

        hashMapData.put("location_id", location.getUuid());
        // getSubscriptionListForServer supplies the subscription list in the form the server
        // expects; that list is not checked here.
        hashMapData.put("subscriptions", location.getSubscriptionListForServer());
        hashMaps.add(hashMapData);

        Logger.iLog(kLogTag, "Attempting to update subscriptions for " + hashMaps.size() + " entries.", getContext());

        HashMap<String,Object> completionHash = new HashMap<>();
        completionHash.put("subscription_profiles", hashMaps);

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    Logger.iLog(kLogTag, "Subscription update failed due to null result", getContext());
                    callback.onFailure(new Exception("Subscription update failed due to null result from server"));
                    return;
                }
                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    String errorMessage = "Subscription update failed due to json exception";
                    callback.onFailure(new Exception(errorMessage, error));
                    return;
                }

                evaluateKeys(result, "update subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        updateSubscriptions(location, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.PUT, url, completionHash, listener);
    }

    /**
     * Allows the removal of a location from the backend by sending a delete to the server.
     *
     * @param location The location model
     * @param callback Handler that allows for return success or failure (with error message inside of said failure).
     */
    public void deleteLocation(BSAlertsLocationModel location, @NonNull final PostCompletionHandler callback) {
        // Delegates to the id-based overload and drops the server's response, reporting success
        // with null.
        deleteLocation(location.getUuid(), new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(null);
            }
            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Allows the removal of a location from the backend by sending a delete to the server.
     *
     * @param locationId The location uuid
     * @param callback Handler that allows for return success or failure (with error message inside of said failure).
     */
    public void deleteLocation(String locationId, @NonNull final PostCompletionHandler callback) {
        // Deletes a location by its server id with a signed DELETE request that has no body.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to delete location with server but to empty subscription id."));
            return;
        }

        String url;
        try {
            // The location id appears in both the URL path and the signed path, which must match
            // for the signature to hold.
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/locations/" + locationId + "?" + getFullSig("subscriber/" + subscriptionId + "/locations/" + locationId, "");
        } catch (Exception e) {
            callback.onFailure(e);
            Logger.iLog("ServerApi failure: " + e, getContext());
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Attempting to delete a location resulted in a null server return."));
                    return;
                }
                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Attempting to delete a location resulted in a json exception.", error));
                    return;
                }

                evaluateKeys(result, "delete location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        // The retry reuses the same id, so it repeats exactly the same delete with
                        // new keys.
                        deleteLocation(locationId, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.DELETE, url, null, listener);
    }


    /**
     * Searches for locations matching the query: by city name, or by address if the query is numeric.
     *
     * @param queryText String representation of the user input.
     * @param callback postCompletionHandler that will return either the search result as json, or an error.
     */
    public void searchLocations(String queryText, @NonNull final PostCompletionHandler callback) {
        // Searches go to the main host under /v1 and are signed by getLocationsSig rather than
        // getFullSig. No subscription id is needed, but the shared access key and mac must be set.
        String encodedQuery = "";
        try {
            encodedQuery = URLEncoder.encode(queryText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url;
        try {
            // URL-encodes the query as UTF-8, turning spaces into "+", and defaults to the city
            // search with a name parameter.
            encodedQuery = URLEncoder.encode(queryText,"UTF-8");
            url = "http://" + getContext().getString(R.string.hostName) + "/v1/" + sharedAccessKey + "/reports/geocode/city.json?" + "name=" + encodedQuery + "&" + getLocationsSig();
            // A query made only of digits, such as 12345, switches to the address endpoint with a
            // location parameter, while "Paris" stays on the city search. Encoding leaves digits
            // unchanged, so the test gives the same answer as on the raw input.
            if (encodedQuery.matches("[0-9]+")) {
                url = "http://" + getContext().getString(R.string.hostName) + "/v1/" + sharedAccessKey + "/reports/geocode/address.json?" + "location=" + encodedQuery + "&" + getLocationsSig();
            }
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                // Logs the raw response text, or null, before any checks.
                Logger.eLog("RESP: ", output, getContext());
                if (output == null) {
                    callback.onFailure(new Exception("Search locations returned a null result"));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Search locations server result conversion to json generated an exception: " + error.getMessage()));
                    return;
                }
                // Search results are not passed through evaluateKeys, so a key error comes back as
                // an ordinary result.
                callback.onSuccess(result);
            }
        };

        runRequest(RequestMethodType.GET, url, null, listener);
    }


    /**
     * Allows for updating of a particular location. The "active" entry is not sent.
     *
     * @param location BSAlertsLocationModel All alerts have their own database format, any values pulled from here have to be from the specific alert location database format.
     * @param callback postCompletionHandler that will return either a valid location as a json object, or will fail along with an error message..
     */
    public void updateLocation(BSAlertsLocationModel location, @NonNull final PostCompletionHandler callback) {
        // Sends a location's current label and coordinates to the server under its uuid.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to update location with server but to empty subscription id."));
            return;
        }
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/locations/" + location.getUuid() + "?" + getFullSig("subscriber/" + subscriptionId + "/locations/" + location.getUuid(), "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        HashMap<String, Object> hashMapData = locationHashMap(location);

        // Drops the active field, so an update does not send an active status for the location.
        hashMapData.remove("active");

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Update location resulted in null from server."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Update location resulted in json exception from server.", error));
                    return;
                }

                evaluateKeys(result, "update a location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        updateLocation(location, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };
        runRequest(RequestMethodType.PUT, url, hashMapData, listener);
    }


    /**
     * Retrieves all locations that are attached to the subscription.
     * @param callback postCompletionHandler that will return either an array of locations json objects, or an error message.
     */
    public void retrieveLocations(@NonNull final PostCompletionHandler callback) {
        // Fetches the locations stored on the server for this subscriber.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to retrieve locations with server but to empty subscription id."));
            Logger.iLog("BSCombo!", "server API retrieveLocations failure. subscriptionID: " + subscriptionId, getContext());
            return;
        }
        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/locations?" + getFullSig("subscriber/" + subscriptionId + "/locations", "");
            // Logs the URL parts, including the access key, at info level.
            Logger.iLog("BSCombo!", "server API retrieveLocations url. secureAlertsURL: " + secureAlertsUrl + " sharedAccessKey: " + sharedAccessKey + " subscriptionID: " + subscriptionId, getContext());
        } catch (Exception e) {
            Logger.iLog("BSCombo!", "server API retrieveLocations url failure.", getContext());
            callback.onFailure(e);
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    Logger.iLog("BSCombo!", "server API onPostExecute failure. Result null", getContext());
                    callback.onFailure(new Exception("Retrieving Locations resulted in null from server."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Retrieving Locations resulted in json exception from server."));
                    return;
                }
                evaluateKeys(result, "retrieve locations", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        retrieveLocations(callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.GET, url, null, listener);
    }


    /**
     * Retrieves all of the alerts attached to the existing data set.
     * @param callback postCompletionHandler that will return either an array of alerts as json objects, or an error message.
     */
    public void retrieveAlerts(@NonNull final PostCompletionHandler callback) {
        // Fetches the subscriber's notices from the notices path.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            callback.onFailure(new Exception("Failure to retrieve alerts with server but to empty subscription id."));
            return;
        }

        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/notices?" + getFullSig("subscriber/" + subscriptionId + "/notices", "");
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    callback.onFailure(new Exception("Retrieving Alerts resulted in null from server."));
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    callback.onFailure(new Exception("Retrieving Alerts resulted in json exception from server."));
                    return;
                }

                evaluateKeys(result, "retrieve alerts", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void actionWasRequired() {
                        retrieveAlerts(callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void noActionRequired(JSONObject result) {
                        callback.onSuccess(result);
                    }
                });
            }
        };

        runRequest(RequestMethodType.GET, url, null, listener);
    }


    /**
     * Pings the server for the subscriber. If the server reports a purged access key, new keys are generated and the ping is repeated.
     *
     * @param params Pings can be parameterized by a hashmap.
     *
     * Does not return anything in particular.
     */
    public void ping(@NonNull final HashMap<String, Object> params) {
        // Pings have no callback, so a missing subscription id, a signing failure, a null response
        // and an unparsable body all end the call silently.
        if ((subscriptionId == null) || (subscriptionId.isEmpty())) {
            return;
        }

        String url;
        try {
            url = secureAlertsUrl + sharedAccessKey + "/subscriber/" + subscriptionId + "/ping?" + getFullSig("subscriber/" + subscriptionId + "/ping", "");
        } catch (Exception e) {
            return;
        }

        RequestTaskListener listener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String output) {
                if (output == null) {
                    return;
                }

                JSONObject result;
                try {
                    result = new JSONObject(output);
                } catch (JSONException error) {
                    error.printStackTrace();
                    result = null;
                }

                // Only the purged-key case is handled here; a mismatch code is ignored. After new
                // keys are stored, the ping is sent again with the same params.
                if (accessKeyPurged(result)) {
                    generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            ping(params);
                        }
                        @Override
                        public void onFailure(Throwable error) {
                            // Fail gracefully, just don't continue on the options.
                        }
                    });
                }
            }
        };

        // The caller's params go out as the JSON body of the POST.
        runRequest(RequestMethodType.POST, url, params, listener);
    }

    /**
     * The HTTP methods runRequest maps onto Volley's Request.Method constants.
     */
    private enum RequestMethodType {POST, PUT, DELETE, GET};
    /**
     * Receives the raw response text, a synthetic {"error_code":N} string for the two access-key
     * codes, or null for any other failure.
     */
    private interface RequestTaskListener {
        public void requestCompleted(String output);
    }

    // Signature Creation
    private String getLocationsSig() throws IllegalStateException {
        // HMAC of "sharedAccessKey:ts"

        long ts = (new Date()).getTime() / 1000;
        // Signs "key:timestamp" in seconds. For key K at ts 1000 the signed text is "K:1000", and
        // the method returns "ts=1000&sig=" followed by the Base64 HMAC.
        String tsSig = Util.base64encode(mac.doFinal(String.format(Locale.US, "%1$s:%2$s", sharedAccessKey, ts).getBytes()), true);
        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, tsSig);
    }

    /**
     * Used by updateAccessKeys to sign with a key and MAC that are not yet installed on the
     * instance; otherwise it matches the two-argument form.
     */
    private String getFullSig(String apiPath, String lastLine, String accessKey, Mac mac) throws IllegalStateException {
        // HMAC of the full request, signed with the given mac and access key

        long ts = (new Date()).getTime() / 1000;
        // The signed text is the method, the path "/v2/<key>/<apiPath>" and the query line, joined
        // by newlines. The method in the signed text is GET whatever HTTP method is sent, and when
        // lastLine is empty, the unused %4$s argument is ignored by String.format.
        String request = lastLine.isEmpty() ? "%1$s\n/v2/%2$s/%3$s\nts=%5$d" : "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d";
        String requestSig = Util.base64encode(mac.doFinal(String.format(Locale.US, request, "GET", accessKey, apiPath, lastLine, ts).getBytes()), true);
        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, requestSig);
    }

    private String getFullSig(String apiPath, String lastLine) throws IllegalStateException {
        // HMAC of the full request, signed with the current mac and shared access key

        long ts = (new Date()).getTime() / 1000;
        String request = lastLine.isEmpty() ? "%1$s\n/v2/%2$s/%3$s\nts=%5$d" : "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d";
        // For key K, apiPath "subscriber/42", an empty lastLine and ts 1000, the signed text is
        // "GET\n/v2/K/subscriber/42\nts=1000". With lastLine "a=1" it ends "\na=1&ts=1000"
        // instead.
        String data = String.format(Locale.US, request, "GET", sharedAccessKey, apiPath, lastLine, ts);
        String requestSig = Util.base64encode(mac.doFinal(data.getBytes()), true);
        // The timestamp in the query matches the one that was signed, so the server can rebuild
        // the same text from it.
        return String.format(Locale.US, "ts=%1$d&sig=%2$s", ts, requestSig);
    }

    private Mac initMac(String accessKeySecret) throws Exception {
        // Create & Sign using HMAC w/ shared secret key

        String secret = accessKeySecret;

        // The key bytes come from the platform default charset. A null secret throws here, which
        // the callers catch.
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
        Mac _mac = Mac.getInstance("HmacSHA1");
        _mac.init(signingKey);
        return _mac;
    }


    // Data Interpretation
    public HashMap<String, Object> locationHashMap(BSAlertsLocationModel location) {
        // Builds the server form of a location. The nickname "Current Location" is sent as the
        // label mobile; any other nickname is sent unchanged.
        HashMap<String,Object> hashMap = new HashMap<>();

        // Sent as the string "true", not as a JSON boolean; updateLocation removes it again.
        hashMap.put("active", "true");
        if (location.getNickName().equals("Current Location")) {
            hashMap.put("label", "mobile");
        } else {
            hashMap.put("label", location.getNickName());
        }
        hashMap.put("location_type","geojson");
        // A GeoJSON point lists longitude before latitude, so latitude 40.5 and longitude -74.2
        // become "coordinates": [-74.2,40.5]. The whole point is sent as a string value, not as a
        // nested object.
        hashMap.put("location_value","{\"type\": \"Point\",\"coordinates\": [" + location.getCoordinate().longitude + "," + location.getCoordinate().latitude + "]}");

        return hashMap;
    }



    /**
     * Wraps one call in a Volley StringRequest with a JSON body and header. Both successful and
     * error responses are handed to the listener, which each caller uses to parse and evaluate the
     * result.
     */
    private void runRequest(final RequestMethodType methodType, String url, final HashMap<String, Object> params, final RequestTaskListener listener) {
        // GET is the starting value, and each enum constant then selects its own Volley method.
        int method = Request.Method.GET;
        switch (methodType) {
            case GET:
                method = Request.Method.GET;
                break;
            case POST:
                method = Request.Method.POST;
                break;
            case PUT:
                method = Request.Method.PUT;
                break;
            case DELETE:
                method = Request.Method.DELETE;
        }

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.requestCompleted(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP failures whose status equals one of the two access-key codes reach the
                // listener as an error body. Any other error, including one with no network
                // response at all, reaches the listener as a null output.
                if ((error.networkResponse != null) && (error.networkResponse.statusCode > 0)) {
                    long statusCode = (long) (error.networkResponse.statusCode);
                    if ((statusCode == kINVALID_ACCESS_KEY_ERROR_CODE) || (statusCode == MISMATCH_ACCESS_KEY_ERROR_CODE)) {
                        if (listener != null) {
                            String output = "{\"error_code\":" + statusCode + "}";
                            listener.requestCompleted(output);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.requestCompleted(null);
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is empty when params is null, as for the GET and DELETE calls;
                // otherwise the map is turned into a JSON object and encoded as UTF-8.
                byte[] body = new byte[0];
                try {
                    if (params != null) {
                        JSONObject jsonObject = new JSONObject(params);
                        String jsonString = JsonConversion.jsonObjectToString(jsonObject);
                        body = jsonString.getBytes("UTF8");
                    }
                } catch (IOException e) {
                    VolleyLog.e("IOException @ " + this.getClass().getSimpleName());
                }
                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request declares a JSON content type, even those without a body.
                headers.put("Content-type", "application/json");
                return headers;
            }
        };

        // The shared tag lets the queue's cancelAll target every request from this class.
        request.setTag("BSForecast_ServerAPI_Request");
        // The request runs asynchronously, and the outcome arrives later through the listeners
        // above.
        requestQueue.add(request);
    }


    /**
     * Writes the persisted fields under fixed property names. alertsActive is written as loggedIn,
     * which is the name the deserializer reads first.
     */
    public static class ServerApiDataSerializer implements JsonSerializer<ServerApiData> {
        @Override
        public JsonElement serialize(ServerApiData data, Type theType, JsonSerializationContext context) {
            // These junit assertions throw an assertion error on null input instead of writing an
            // empty object.
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize null data.", data);
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize data with a null context.", context);
            JsonObject result = new JsonObject();

            result.addProperty("deviceToken",data.deviceToken);
            result.addProperty("subscriptionId",data.subscriptionId);
            result.addProperty("appKey",data.appKey);
            result.addProperty("sharedSecret", data.sharedSecret);
            result.addProperty("sharedAccessKey", data.sharedAccessKey);
            result.addProperty("sharedAccessKeySecret",data.sharedAccessKeySecret);
            result.addProperty("languageCode",data.languageCode);
            result.addProperty("loggedIn",data.alertsActive);
            result.addProperty("velocityPublicKey", data.velocityPublicKey);
            result.addProperty("velocityPrivateKey", data.velocityPrivateKey);

            return result;
        }
    }

    /**
     * An inner class that carries the manager into ServerApiData's parsing constructor, so that
     * constructor can read the manager's language code.
     */
    class ServerApiDataDeserializer implements JsonDeserializer<ServerApiData> {
        private ServerApi manager;

        public ServerApiDataDeserializer(ServerApi apiManager) {
            Assert.assertNotNull("ServerApiDataDeserializer initialized with a null manager.", apiManager);
            manager = apiManager;
        }

        @Override
        public ServerApiData deserialize(JsonElement json, Type theType, JsonDeserializationContext context) throws JsonParseException {
            // The stored state must be a JSON object; save always writes one.
            JsonObject jsonObject = (JsonObject) json;
            return new ServerApiData(jsonObject, context, manager);
        }
    }

    /**
     * A snapshot of the persisted fields. One constructor copies them from the manager for saving,
     * the other reads them from JSON, and loadData writes them back.
     */
    public static class ServerApiData implements Serializable {
        private String deviceToken;
        private String subscriptionId;
        private String appKey;
        private String sharedSecret;
        private String sharedAccessKey;
        private String sharedAccessKeySecret;
        private String velocityPublicKey;
        private String velocityPrivateKey;
        private boolean alertsActive;
        private String languageCode;

        /**
         * Copies the fields directly, without the setters' side effects.
         */
        public ServerApiData(ServerApi manager) {
            Assert.assertTrue("ServerApiData initialized with a null manager.", manager != null);
            deviceToken = manager.deviceToken;
            subscriptionId = manager.subscriptionId;
            appKey = manager.appKey;
            sharedSecret = manager.sharedSecret;
            sharedAccessKey = manager.sharedAccessKey;
            sharedAccessKeySecret = manager.sharedAccessKeySecret;
            velocityPublicKey = manager.velocityPublicKey;
            velocityPrivateKey = manager.velocityPrivateKey;
            alertsActive = manager.alertsActive;
            languageCode = manager.languageCode;
        }

        /**
         * The device token is restored only when the manager has none, so a token set earlier in
         * the run wins. Every other field is overwritten, even with null.
         */
        public void loadData(ServerApi manager) {
            Assert.assertTrue("ServerApiData loading manager with a null manager.", manager != null);
            if (manager.deviceToken == null) {
                manager.deviceToken = deviceToken;
            }
            manager.alertsActive = alertsActive;
            manager.languageCode = languageCode;
            // The plain setters only assign the subscription id and app key.
            manager.setSubscriptionId(subscriptionId);
            manager.setAppKey(appKey);
            try {
                Logger.iLog(kLogTag, "ServerApi shared access key secret present: " + (sharedAccessKeySecret != null),
                        ApplicationContextManager.getInstance().getAppContext());
                manager.setSharedSecret(sharedSecret);
                manager.setSharedAccessKey(sharedAccessKey);
                // This setter rebuilds mac from the restored secret and catches its own
                // exceptions, so a missing secret does not stop the velocity keys from loading.
                manager.setSharedAccessKeySecret(sharedAccessKeySecret);
            } catch (Exception error) {
                error.printStackTrace();
            }
            try {
                manager.setVelocityPublicKey(velocityPublicKey);
                // Each velocity setter passes the pair to SDKConfiguration once both are non-null.
                manager.setVelocityPrivateKey(velocityPrivateKey);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        /**
         * Each field is read from its descriptive key and, when that key is absent, from a
         * one-letter key. A field found under neither key stays null, or false for the flag.
         */
        public ServerApiData(JsonObject jsonObject, JsonDeserializationContext context, ServerApi manager) {
            Assert.assertTrue("NotificationManagerData initialized with a null json object.", jsonObject != null);
            Assert.assertTrue("NotificationManagerData initialized with a null context.", context != null);
            Assert.assertTrue("NotificationManagerData initialized with a null manager.", manager != null);

            JsonElement element = jsonObject.get("deviceToken");
            if (element != null) {
                deviceToken = element.getAsString();
            } else {
                // The one-letter key is consulted only when the descriptive key is missing.
                element = jsonObject.get("b");
                if (element != null) {
                    deviceToken = element.getAsString();
                }
            }
            element = jsonObject.get("subscriptionId");
            if (element != null) {
                subscriptionId = element.getAsString();
            } else {
                element = jsonObject.get("c");
                if (element != null) {
                    subscriptionId = element.getAsString();
                }
            }
            element = jsonObject.get("appKey");
            if (element != null) {
                appKey = element.getAsString();
            } else {
                element = jsonObject.get("d");
                if (element != null) {
                    appKey = element.getAsString();
                }
            }
            element = jsonObject.get("sharedSecret");
            if (element != null) {
                sharedSecret = element.getAsString();
            } else {
                element = jsonObject.get("e");
                if (element != null) {
                    sharedSecret = element.getAsString();
                }
            }
            element = jsonObject.get("sharedAccessKey");
            if (element != null) {
                sharedAccessKey = element.getAsString();
            } else {
                element = jsonObject.get("f");
                if (element != null) {
                    sharedAccessKey = element.getAsString();
                }
            }
            element = jsonObject.get("sharedAccessKeySecret");
            if (element != null) {
                sharedAccessKeySecret = element.getAsString();
            } else {
                element = jsonObject.get("g");
                if (element != null) {
                    sharedAccessKeySecret = element.getAsString();
                }
            }
            // The velocity keys and language code have no one-letter fallback.
            element = jsonObject.get("velocityPublicKey");
            if (element != null) {
                velocityPublicKey = element.getAsString();
            }
            element = jsonObject.get("velocityPrivateKey");
            if (element != null) {
                velocityPrivateKey = element.getAsString();
            }
            element = jsonObject.get("languageCode");
            if (element != null) {
                languageCode = element.getAsString();
            }
            if ((languageCode == null) || (languageCode.length() == 0)) {
                languageCode = manager.languageCode;
            }
            // The final value always comes from the device's current settings, so loadData gives
            // the manager the device language rather than the stored one.
            languageCode = Util.getLanguageCodeFromDevice();
            Logger.iLog(kLogTag, "Deserial language is: " + languageCode,
                    ApplicationContextManager.getInstance().getAppContext());
            // The active flag is read from loggedIn, falling back to the one-letter key i.
            element = jsonObject.get("loggedIn");
            if (element != null) {
                alertsActive = element.getAsBoolean();
            } else {
                element = jsonObject.get("i");
                if (element != null) {
                    alertsActive = element.getAsBoolean();
                }
            }

        }
    }

    /**
     * The three outcomes of evaluateKeys. actionWasRequired means keys changed and the caller
     * should repeat its request, onFailure means recovery failed, and noActionRequired passes the
     * response on, possibly null, for normal handling.
     */
    public interface EvaluateKeyCompletionHandler {
        void actionWasRequired();
        void onFailure(Throwable error);
        void noActionRequired(JSONObject result);
    }
}

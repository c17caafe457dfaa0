package com.bradanor.velocityweather.Core;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Client.HostsController;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Arrays;
import java.util.List;

/**
 * Configuration class to initialize the SDK.
 * <hr />
 * <blockquote><pre>
 * SDKConfiguration.setSharedAccessKeyAndSecret("{shared_access_key}", "@{shared_access_token_secret}");
 * </pre></blockquote>
 * <hr />
 * */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SDKConfiguration {

    // Unit system for returned values; value() gives the numeric code, Imperial 0 and Metric 1.
    public enum Measurement{
        Imperial(0), Metric(1);

        private final int code;

        Measurement(int code){
            this.code = code;
        }

        public final int value(){
            return this.code;
        }
    }

    // Empty until setSharedAccessKeyAndSecret succeeds. These copies are only returned by the
    // getters; signing uses the pair held by apiClient.
    private static String sharedAccessKey = "";

    private static String sharedAccessKeySecret = "";

    // Static fields initialize top to bottom, so the host lists must stay above the controllers
    // built from them. If they were moved below, the controllers would get null and fail their
    // precondition.
    private static List<String> apiHosts = Arrays.asList("https://cdn.weatherdata.example/v1/");

    private static List<String> mapsHosts = Arrays.asList("https://maps.weatherdata.example/v1/");

    // Starts with no key or secret, so URLs are built unsigned until setSharedAccessKeyAndSecret
    // is called.
    private static APIClient apiClient = new APIClient(new Credential());

    private static IHostsController apiHostsController = new HostsController(apiHosts);

    private static IHostsController mapsHostsController = new HostsController(mapsHosts);

    public static Measurement measurementSystem = Measurement.Imperial;

    private SDKConfiguration(){ }

    /**
     * Setup the shared access key and the shared access key secret to authenticate the request calls
     * @param sharedAccessKey Shared access token.
     * @param sharedAccessKeySecret Shared access token secret.
     */
    public static void setSharedAccessKeyAndSecret(@NonNull String sharedAccessKey, @NonNull String sharedAccessKeySecret){
        // Both values are checked before any field changes, so a rejected call keeps the previous
        // pair in place.
        Preconditions.checkNotEmpty(sharedAccessKey, "shared access key can't be empty");
        Preconditions.checkNotEmpty(sharedAccessKeySecret, "shared access key secret can't be empty");

        SDKConfiguration.sharedAccessKey = sharedAccessKey;
        SDKConfiguration.sharedAccessKeySecret = sharedAccessKeySecret;
        // The client keeps its own copy; without this line requests would stay unsigned or be
        // signed with the old pair.
        apiClient.setKeyAndSecret(sharedAccessKey, sharedAccessKeySecret);
    }

    /**
     * Shared access key used to compute the key signature
     * @return sharedAccessKey as String
     */
    public static String getSharedAccessKey(){
        return sharedAccessKey;
    }

    /**
     * Shared access key secret used to compute the key secret
     * @return sharedAccessKeySecret as String
     */
    public static String getSharedAccessKeySecret(){
        return sharedAccessKeySecret;
    }


    /**
     * Sets a specific host where all calls are made
     * @param host must be not null. You shouldn't need to change the endpoint. Use high caution when changing this value.
     */
    public static void setAPIHost(@NonNull String host){
        Preconditions.checkNotNull(host, "hosts cannot be null or empty");
        setAPIHosts(Arrays.asList(host));
    }

    /**
     * Sets a specific host where all map calls are made
     * @param host must be not null or empty. You shouldn't need to change the endpoint. Use high caution when changing this value.
     */
    public static void setMapsHost(@NonNull String host){
        Preconditions.checkNotNullOrEmpty(host, "hosts cannot be null or empty");
        setMapsHosts(Arrays.asList(host));
    }

    /**
     * Sets a list of hosts where all calls are made.
     * @param hosts must be not null or empty. At least one host must be defined
     */
    public static void setAPIHosts(@NonNull @Size(min = 1) List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");

        // The caller's list itself is kept and returned by getAPIHosts, while the controller
        // copies its contents. Later edits to that list change what getAPIHosts returns but not
        // which hosts are used.
        SDKConfiguration.apiHosts = hosts;
        apiHostsController.set(hosts);
    }

    /**
     * Sets a list of hosts where all map calls are made.
     * @param hosts must be not null or empty. At least one host must be defined
     */
    public static void setMapsHosts(@NonNull @Size(min = 1) List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");

        SDKConfiguration.mapsHosts = hosts;
        mapsHostsController.set(hosts);
    }

    /**
     * Get the list of hosts to perform the request calls.
     * @return list of hosts
     */
    public static List<String> getAPIHosts(){
        return apiHosts;
    }

    /**
     * Get the list of hosts to perform the map request calls.
     * @return list of hosts
     */
    public static List<String> getMapsHosts(){
        return mapsHosts;
    }

    /**
     * @exclude
     */
    public static IAPIClient getAPIClient(){
        return apiClient;
    }

    /**
     * @exclude
     */
    public static IHostsController getAPIHostController(){
        return apiHostsController;
    }

    /**
     * @exclude
     */
    public static IHostsController getMapsHostController(){
        return mapsHostsController;
    }

    /**
     * @exclude
     */
    public static String getVersionName(){
        return "stable-android-release-v1.5.2-1312-gdd088a65e-release";
    }
}

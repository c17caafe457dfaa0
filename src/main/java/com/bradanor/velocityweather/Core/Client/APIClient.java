/*
 * Builds request URLs from a host, a method and optional parameters, and adds a time-based
 * signature once an access key and secret are set. setKeyAndSecret stores both keys. signURL then
 * asks the ICredential for a "sig=…&ts=…" string and puts the access key in the path before the
 * method. Without keys, or when signing throws, the same URL comes back unsigned.
 */
package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.security.SignatureException;

public class APIClient implements IAPIClient{

    private ICredential credential;

    /**
     * Stays null until setKeyAndSecret runs; signURL treats null or empty as unsigned mode.
     */
    @Nullable
    private String accessKey;

    @Nullable
    private String secretKey;

    public APIClient(@NonNull ICredential credential){
        this.credential = credential;
    }

    public void setKeyAndSecret(@NonNull String accessKey, @NonNull String secretKey){
        Preconditions.checkNotEmpty(accessKey, "accessKey cannot be empty");
        Preconditions.checkNotEmpty(secretKey, "secretKey cannot be empty");

        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    @NonNull
    public String signURL(@NonNull String host, @NonNull String method, @Nullable APIParameters parameters){
        Preconditions.checkNotEmpty(host, "host cannot be empty");
        Preconditions.checkNotEmpty(method, "method cannot be empty");

        // Both keys must be non-empty to sign; otherwise the credential is never called.
        if(TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            return buildUnsignedUrl(host, method, parameters);
        }

        try {
            String signature = credential.getSignature(accessKey, secretKey);

            final StringBuilder builder = new StringBuilder();
            builder.append(host);
            if (!host.endsWith("/")) {
                builder.append("/");
            }
            builder.append(accessKey).append("/");
            builder.append(method).append("?");
            if (parameters != null) {
                builder.append(parameters.toString()).append("&");
            }
            return builder.append(signature).toString();
        }catch (SignatureException e){
            e.printStackTrace();
        }

        // Reached only after a SignatureException, so a signing failure still returns a URL,
        // without the key segment or the signature.
        return buildUnsignedUrl(host, method, parameters);
    }

    private static String buildUnsignedUrl(@NonNull String host, @NonNull String method, @Nullable APIParameters parameters) {
        final StringBuilder builder = new StringBuilder();
        builder.append(host);
        if (!host.endsWith("/")) {
            builder.append("/");
        }
        builder.append(method).append("?");
        if (parameters != null) {
            builder.append(parameters.toString()).append("&");
        }
        return builder.toString();
    }
}

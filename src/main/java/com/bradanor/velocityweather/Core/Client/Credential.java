/*
 * Produces a "sig=…&ts=…" query fragment by running HMAC-SHA1 over the key and a timestamp rounded
 * to ten-minute steps, with the secret as the MAC key. getSignature reuses the last signature
 * while the rounded time and the hash of the key and secret stay the same. computeSignature does
 * the MAC work. The cache fields are only touched inside the synchronized getSignature.
 */
package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Credential implements ICredential {

    /**
     * Objects.hash of the last key and secret; any change forces a new signature.
     */
    private int cachedHash;
    private long timestamp;
    private String cachedSignature;

    @Override
    @NonNull
    public synchronized String getSignature(@NonNull String key, @NonNull String secret) throws SignatureException {
        // round the current time to the nearest ten minutes for signing the url
        long time = System.currentTimeMillis();
        long tenMinutesInMillis = 600000L;
        long tenMinutesDelta = time % tenMinutesInMillis;
        // Example: 1,234,567 ms is 34,567 past a step, so it floors to 1,200,000; 1,500,000 ms is
        // exactly 300,000 past, so it ceils to 1,800,000.
        if (tenMinutesDelta < 300000L) {
            time -= tenMinutesDelta; // Floor
        } else {
            time += (tenMinutesInMillis - tenMinutesDelta); // Ceil
        }

        // Converts to seconds, e.g. 1,200,000 ms becomes 1200; this value is both signed and sent
        // as ts.
        time = time / 1000;

        int hash = Objects.hash(key, secret);
        if(timestamp != time || cachedSignature == null || hash != cachedHash) {
            timestamp = time;
            cachedSignature = computeSignature(key, secret, timestamp);
            cachedHash = hash;
        }

        return "sig=" + cachedSignature + "&ts=" + timestamp;
    }

    private static String computeSignature(@NonNull String key, @NonNull String secret, long signatureTimestamp) throws SignatureException {
        Preconditions.checkNotEmpty(key, "key cannot be empty");
        Preconditions.checkNotEmpty(secret, "secret cannot be empty");

        String result;
        // The MAC input is the key, a colon and the seconds timestamp, e.g. "k:1200".
        String toEncode = key + ":" + signatureTimestamp;

        try {
            Charset charSet = Charset.forName("UTF-8");
            // get an hmac_sha1 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(charSet), "HmacSHA1");
            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(toEncode.getBytes(charSet));
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            // Replacing "/" and "+" keeps the Base64 text free of characters that have meaning in
            // a URL; "=" padding is kept.
            result = result.replace("/", "_").replace("+", "-");
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }

        return result;
    }
}

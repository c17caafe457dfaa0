package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;

import java.security.SignatureException;

/**
 * <b>This interface <u>SHOULD NOT</u> be implemented outside the SDK. Instead it should be used internally.</b>
 */
public interface ICredential {

    /**
     * <p><b>Don't use it from the client side</b></p>
     * <p><b><u>This method is for internal use only</u></b></p>
     * @param key Key used in the client side application
     * @param secret Secret used in the client side application
     * @return signature String
     */
    @NonNull
    String getSignature(@NonNull String key, @NonNull String secret) throws SignatureException;
}

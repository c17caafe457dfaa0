package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.util.List;

/**
 * <b>This interface <u>SHOULD NOT</u> be implemented outside the SDK. Instead it should be used internally.</b>
 */
public interface IHostsController {

    /**
     * <p><b>Don't use it from the client side</b></p>
     * <p><b><u>This method is for internal use only</u></b></p>
     * @param hosts List of hosts to set
     */
    void set(@NonNull @Size(min = 1) List<String> hosts);

    /**
     * <p><b>Don't use it from the client side</b></p>
     * <p><b><u>This method is for internal use only</u></b></p>
     * @return String of host
     */
    String get();
}

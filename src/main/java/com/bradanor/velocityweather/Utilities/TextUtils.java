/*
 * Treats a null character sequence and a zero-length one alike as empty.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.Nullable;

public class TextUtils
{
    public static boolean isEmpty(@Nullable CharSequence str)
    {
        return str == null || str.length() == 0;
    }
}

// Stand-in for Play services' internal Preconditions, used by the forecast SDK's CurrentPieView and
// CurrentAdvDataView: throws NullPointerException with the message when the value is null.
package com.google.android.gms.common.internal;

public final class Preconditions {
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}

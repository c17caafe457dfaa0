/*
 * Holds one NWS alert as four required strings: a code, a type, the alert text and the end of its
 * validity period. The constructor routes each argument through Preconditions before storing it in
 * a final field. equals and hashCode use the same four fields, so two alerts with identical values
 * compare equal and hash alike.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class Alert extends APIModel {

    @NonNull
    public final String code;

    @NonNull
    public final String type;

    @NonNull
    public final String text;

    /**
     * Kept as the raw string, unlike AlertPolygon, whose validEnd is a Date.
     */
    @NonNull
    public final String validEnd;

    public Alert(@NonNull String code, @NonNull String type, @NonNull String text, @NonNull String validEnd) {
        this.code = Preconditions.checkNotNull(code, "code cannot be null");
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
        this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Alert alert = (Alert) o;
        return Objects.equals(code, alert.code) &&
                Objects.equals(type, alert.type) &&
                Objects.equals(text, alert.text) &&
                Objects.equals(validEnd, alert.validEnd);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, type, text, validEnd);
    }
}

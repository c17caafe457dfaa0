package com.bradanor.velocityweather.Core.Models;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * ProductInstance.
 * Holds information regarding a Model run
 */

public final class ProductInstance extends APIModel {

    /**
     * Date format used for parsing times from the API.
     */
    private static final ThreadLocal<SimpleDateFormat> utcFormat = new ThreadLocal<SimpleDateFormat>() {
        // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
        @Override
        protected final SimpleDateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The 'Z' in the pattern is a quoted literal, not a zone. Times are read as UTC only
            // because of this setting.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat;
        }
    };

    /**
     * The time.
     */
    @NonNull
    public final String time;

    /**
     * The created.
     */
    @NonNull
    public final String created;

    /**
     * The time as a date.
     */
    @NonNull
    public final Date date;

    /**
     * Constructor
     *
     * @param timeFromModel APIModel time
     * @param createdTime   apiModel created time
     */
    public ProductInstance(@NonNull String timeFromModel, @NonNull String createdTime) throws ParseException {
        super();
        time = Preconditions.checkNotNull(timeFromModel, "time cannot be null");
        created = Preconditions.checkNotNull(createdTime, "created cannot be null");
        // Throws ParseException when the text does not fit the pattern. The null check above runs
        // first, so a null time reports its own message.
        date = utcFormat.get().parse(timeFromModel);
    }

    /**
     * Constructor.
     *
     * @param timeFromModel APIModel time
     * @param createdTime   APIModel created time
     */
    public ProductInstance(@NonNull Date timeFromModel, @NonNull Date createdTime) {
        super();
        Preconditions.checkNotNull(timeFromModel, "time cannot be null");
        Preconditions.checkNotNull(createdTime, "created cannot be null");
        date = timeFromModel;
        // The strings are formatted at whole-second precision, so milliseconds in timeFromModel
        // survive in date but not in time.
        time = utcFormat.get().format(timeFromModel);
        created = utcFormat.get().format(createdTime);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public final String toString() {
        return "ProductInstance{" + time + ", " + created + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductInstance that = (ProductInstance) o;
        // date is compared as well as time. Two instances with the same time string can therefore
        // still differ by milliseconds when built from Date values.
        return Objects.equals(time, that.time) &&
                Objects.equals(date, that.date) &&
                Objects.equals(created, that.created);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(time, date, created);
    }
}

/*
 * Shear readings pinned to map coordinates, built through a fluent Builder that needs the
 * coordinate up front and lets tilt, bti, shear, width and source be set in any order before build
 * copies them into final fields. The nested Instance type has its own one-field Builder. Its build
 * turns a UTC timestamp string into a Date, so a timestamp that cannot be parsed fails at build
 * time with ParseException. Marker equality covers all six fields, while Instance equality looks
 * only at the timestamp string.
 */
package com.bradanor.velocityweather.Core.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class ShearMarker extends APIModel {

    /**
     * The tilt.
     */
    public final int tilt;

    /**
     * The coordinate in Google Maps' LatLng format.
     */
    @NonNull
    public final LatLng coordinate;

    /**
     * The bti.
     */
    public final double bti;

    /**
     * The shear.
     */
    @Nullable
    public final DataValue shear;

    /**
     * The width.
     */
    @Nullable
    public final DataValue width;

    /**
     * The source.
     */
    @Nullable
    public final String source;

    /**
     * Reads each builder field into a final field. Builder setters only reassign their own fields,
     * so changing or reusing a builder after build leaves markers built earlier unchanged.
     */
    private ShearMarker(Builder builder) {
        super();
        tilt = builder.tilt;
        coordinate = builder.coordinate;
        bti = builder.bti;
        shear = builder.shear;
        width = builder.width;
        source = builder.source;
    }

    /**
     * Static entry method.
     *
     * @param coordinate shear coordinates
     * @return ShearMarker builder
     */
    public static Builder builder(@NonNull LatLng coordinate) {
        // The only way to obtain a Builder, because its constructor is private. This forces every
        // marker to start from a coordinate.
        return new Builder(coordinate);
    }

    /**
     * Shear Marker builder.
     */
    public static final class Builder {

        /**
         * The tilt.
         */
        private int tilt;

        /**
         * The coordinate.
         */
        private LatLng coordinate;

        /**
         * The bti.
         */
        private double bti;

        /**
         * The shear.
         */
        private DataValue shear;

        /**
         * The width.
         */
        private DataValue width;

        /**
         * The source.
         */
        private String source;

        private Builder(@NonNull LatLng coordinate) {
            // The coordinate is checked for null only here, when the builder is created.
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        /**
         * Sets tilt.
         *
         * @param tilt the tilt
         * @return the builder
         */
        public final Builder tilt(int tilt) {
            // If this setter is never called, tilt keeps the int default of 0.
            this.tilt = tilt;
            return this;
        }

        /**
         * Coordinate builder.
         *
         * @param coordinate the coordinate
         * @return the builder
         */
        public final Builder coordinate(LatLng coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        /**
         * Sets the bti.
         *
         * @param bti the bti
         * @return the builder
         */
        public final Builder bti(double bti) {
            // If this setter is never called, bti keeps the double default of 0.0. Shear, width
            // and source stay null when their setters are skipped.
            this.bti = bti;
            return this;
        }

        /**
         * Sets the shear.
         *
         * @param shear the shear
         * @return the builder
         */
        public final Builder shear(DataValue shear) {
            this.shear = shear;
            return this;
        }

        /**
         * Sets the shear width
         *
         * @param width the width
         * @return the builder
         */
        public final Builder width(DataValue width) {
            this.width = width;
            return this;
        }

        public final Builder source(String source) {
            this.source = source;
            return this;
        }

        /**
         * May be called more than once. Each call returns a new marker made from the builder's
         * current values.
         */
        public final ShearMarker build() {
            return new ShearMarker(this);
        }

    }

    public static final class Instance {

        /**
         * Keeps one formatter per thread because SimpleDateFormat holds mutable parsing state. T
         * and Z are quoted literals in the pattern, so the zone comes from setTimeZone("GMT")
         * rather than from the text.
         */
        private static final ThreadLocal<SimpleDateFormat> utcFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected final SimpleDateFormat initialValue() {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return dateFormat;
            }
        };


        /**
         * The Timestamp.
         */
        @NonNull
        public final String timestamp;

        /**
         * The Timestamp date.
         */
        @NonNull
        public final Date timestampDate;

        /**
         * Constructor.
         */
        private Instance(Builder builder) throws ParseException {
            super();
            timestamp = builder.timestamp;
            // Parsing happens inside the constructor, so a timestamp that does not match the
            // pattern throws ParseException and no Instance is created.
            timestampDate = utcFormat.get().parse(timestamp);
        }

        /**
         * Static entry method.
         *
         * @param timestamp shear timestamp
         * @return ShearMarker Instance builder
         */
        public static Builder builder(@NonNull String timestamp) {
            return new Builder(timestamp);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Instance instance = (Instance) o;
            // The timestamp string alone decides equality, since timestampDate is derived from it.
            return Objects.equals(timestamp, instance.timestamp);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(timestamp);
        }

        public static final class Builder {

            private String timestamp;

            private Builder(@NonNull String timestamp) {
                this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            }

            /**
             * Passes on the ParseException from the constructor to whoever calls build.
             */
            public final Instance build() throws ParseException {
                return new Instance(this);
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShearMarker that = (ShearMarker) o;
        // Objects.equals boxes bti to Double. As a result, NaN counts as equal to NaN, while 0.0
        // and -0.0 count as different, which matches how Objects.hash treats them.
        return Objects.equals(tilt, that.tilt) &&
                Objects.equals(bti, that.bti) &&
                Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(shear, that.shear) &&
                Objects.equals(source, that.source) &&
                Objects.equals(width, that.width);
    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields that equals compares.
        return Objects.hash(tilt, coordinate, bti, shear, source, width);
    }
}

/*
 * Immutable storm-vector model. A Builder collects a required coordinate, identifier and type plus
 * optional radar measurements, and build() passes itself to the private constructor. That
 * constructor copies every value and then derives a Fan when speed is positive and heading is
 * present. The Fan projects the storm one hour ahead along great-circle paths, producing a closed
 * cone polygon, an arrow polyline and a bounding box for map drawing. getWindDirectionDescription
 * and getTitle turn heading, speed, type and identifier into display text. Equality and hashing
 * cover the stored measurements but not the derived fan.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Storm vectors and attribute values for Android devices.
 */
public final class StormVector extends APIModel {

    /**
     * Values accepted for type; getTitle shows both tornado levels simply as Tornado.
     */
    public static final String STORM = "Storm";
    public static final String TORNADOLOW = "Tornado Low";
    public static final String TORNADOHIGH = "Tornado High";
    public static final String TVS = "TVS";
    public static final String MESO = "MESO";
    public static final String HAIL = "Hail";
    public static final String SEVEREHAIL = "Severe Hail";
    public static final String EXTREMEHAIL = "Extreme Hail";
    public static final String NWSHAIL = "NWS Hail";
    public static final String HIGHWINDS = "High winds";

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final DataValue speed;
    @Nullable
    public final DataValue heading;
    @Nullable
    public final DataValue maxReflectivity;
    @Nullable
    public final DataValue height;
    @Nullable
    public final DataValue vil;
    @Nullable
    public final DataValue top;
    @Nullable
    public final double bti;
    @Nullable
    public final DataValue hail;
    @Nullable
    public final DataValue severeHail;
    @Nullable
    public final DataValue hailSize;
    @Nullable
    public final DataValue shearRate;
    /**
     * getTitle takes the characters at index 4 and 5 of this string, so an identifier shorter than
     * six characters makes getTitle throw StringIndexOutOfBoundsException.
     */
    @NonNull
    public final String identifier;
    @Nullable
    public final Date issueTime;
    /**
     * Derived in the constructor from coordinate, speed and heading rather than set on the
     * builder; null when the vector cannot be drawn. It is not part of equals or hashCode.
     */
    @Nullable
    public final Fan fan;

    @NonNull
    public final String type;

    /**
     * Speed and heading must be assigned before the Fan is created, because Fan reads them through
     * StormVector.this to choose its bounds; created earlier, it would see nulls and fall back to
     * the default bounds.
     */
    private StormVector(Builder builder) {
        this.coordinate = builder.coordinate;
        this.identifier = builder.identifier;
        this.speed = builder.speedValue;
        this.heading = builder.headingValue;
        this.maxReflectivity = builder.maxReflectivityValue;
        this.height = builder.heightValue;
        this.vil = builder.vilValue;
        this.top = builder.topValue;
        this.bti = builder.btiValue;
        this.hail = builder.hailValue;
        this.severeHail = builder.severeHailValue;
        this.hailSize = builder.hailSizeValue;
        this.shearRate = builder.shearRateValue;
        this.type = builder.type;
        this.issueTime = builder.issueTimeValue;

        // To draw the storm vector, use the 'speed' and 'heading' value to
        // build a latitude/longitude quadrilateral. If 'speed' or 'heading'
        // are not available it would not make sense to draw something.
        if (speed != null && speed.getSourceValue() > 0 && heading != null) {
            // Because the check above already passed, the Fan's own bounds test always takes its
            // valid branch on this path.
            fan = new Fan(coordinate, speed, heading);
        } else {
            fan = null;
        }
    }

    /**
     * Returns the description of the direction in which the storm vector is traveling, base on the heading
     * value.
     *
     * @return The wind direction of the storm vector
     */
    public final String getWindDirectionDescription() {
        // A missing heading falls back to north rather than null, so getTitle always has text to
        // use.
        if (heading == null) { return "N"; }

        // Adds 180 to reverse the heading, matching the bearing reversal in Fan, truncates to
        // whole degrees, then wraps with %. Example: heading 270.6 gives (int)450.6 = 450, and 450
        // % 360 = 90, which lands in the E band below. Java's % keeps the sign, so a heading below
        // -180 yields a negative value that falls into the first N band.
        double value = (int)(heading.getSourceValue() + 180) % 360;
        // Each threshold is the upper edge of a compass sector and the first matching band wins;
        // values from the last threshold up to 360 wrap back to N.
        if (value < 11.25) {
            return "N";
        } else if (value < 33.75) {
            return "NNE";
        } else if (value < 56.25) {
            return "NE";
        } else if (value < 78.75) {
            return "ENE";
        } else if (value < 101.25) {
            return "E";
        } else if (value < 123.75) {
            return "ESE";
        } else if (value < 146.25) {
            return "SE";
        } else if (value < 166.75) {
            return "SSE";
        } else if (value < 191.25) {
            return "S";
        } else if (value < 213.75) {
            return "SSW";
        } else if (value < 236.25) {
            return "SW";
        } else if (value < 258.75) {
            return "WSW";
        } else if (value < 281.25) {
            return "W";
        } else if (value < 303.75) {
            return "WNW";
        } else if (value < 326.25) {
            return "NW";
        } else if (value < 348.74) {
            return "NNW";
        } else { // (value < 360)
            return "N";
        }
    }

    /**
     * Gets a title representing the storm vector.
     *
     * @return A title representing the storm vector
     */
    public final String getTitle() {
        // New is kept when speed is missing or exactly zero.
        String sub = "New";
        if (speed != null && speed.getSourceValue() != 0) {
            try {
                // Output looks like E-22; Locale.US fixes the number formatting and %.0f rounds
                // the converted speed to a whole number.
                sub = String.format(Locale.US, "%s-%.0f", getWindDirectionDescription(), speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
            } catch (Exception e) {
                // Fallback conversion treats the source value as metres per second: times 3600
                // seconds per hour and 0.000621371192 miles per metre, then truncated. Example: 10
                // gives 36000 * 0.000621371192 ≈ 22.37, so 22. The local shadows the field, hence
                // this.speed.
                int speed = (int)(this.speed.getSourceValue() * 60 * 60 * 0.000621371192);
                sub = String.format("%s-%s", getWindDirectionDescription(), speed);

                e.printStackTrace();
            }
        }


        String typeString = type;
        if (StormVector.TORNADOLOW.equals(type) || StormVector.TORNADOHIGH.equals(type)) {
            typeString = "Tornado";
        }

        // Upper-cases the two characters at index 4 and 5.
        String subId = identifier.substring(4, 6).toUpperCase();

        // Example result: Tornado "C3" NNE-15.
        return String.format("%s \"%s\" %s", typeString, subId, sub);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StormVector that = (StormVector)o;
        // Compares every stored value except fan, which follows from coordinate, speed and
        // heading; bti is boxed here, so Double.equals semantics apply.
        return Objects.equals(identifier, that.identifier) && Objects.equals(coordinate, that.coordinate) && Objects.equals(speed, that.speed) && Objects.equals(heading, that.heading) && Objects.equals(maxReflectivity, that.maxReflectivity) && Objects.equals(height, that.height) && Objects.equals(vil, that.vil) && Objects.equals(top, that.top) && Objects.equals(bti, that.bti) && Objects.equals(hail, that.hail) && Objects.equals(severeHail, that.severeHail) && Objects.equals(hailSize, that.hailSize) && Objects.equals(shearRate, that.shearRate) && Objects.equals(type, that.type) && Objects.equals(issueTime, that.issueTime);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, so equal vectors hash alike.
        return Objects.hash(identifier, coordinate, speed, heading, maxReflectivity, height, vil, top, bti, hail, severeHail, hailSize, shearRate, type, issueTime);
    }

    /**
     * Source-only marker on type arguments; the compiler discards it, so it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Entry point for building; the Builder constructor checks the three required values for null,
     * and every other value is optional.
     */
    public static Builder builder(@NonNull LatLng coordinate, @NonNull String identifier, @NonNull @Type String type) {
        return new Builder(coordinate, identifier, type);
    }

    public static final class Builder {
        private final LatLng coordinate;
        private String identifier;
        private DataValue speedValue;
        private DataValue headingValue;
        private DataValue maxReflectivityValue;
        private DataValue heightValue;
        private DataValue vilValue;
        private DataValue topValue;
        /**
         * Primitive, so an unset bti is 0.0 rather than null, unlike the DataValue fields.
         */
        private double btiValue;
        private DataValue hailValue;
        private DataValue severeHailValue;
        private DataValue hailSizeValue;
        private DataValue shearRateValue;
        private String type;
        private Date issueTimeValue;

        private Builder(@NonNull LatLng coordinate, @NonNull String identifier, @NonNull @Type String type) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        /**
         * Each setter stores the value as given, null included, and returns the same builder for
         * chaining; a later call overwrites an earlier one.
         */
        public final Builder speed(DataValue val) {
            this.speedValue = val;
            return this;
        }

        public final Builder heading(DataValue val) {
            this.headingValue = val;
            return this;
        }

        public final Builder maxReflectivity(DataValue val) {
            this.maxReflectivityValue = val;
            return this;
        }

        public final Builder height(DataValue val) {
            this.heightValue = val;
            return this;
        }

        public final Builder vil(DataValue val) {
            this.vilValue = val;
            return this;
        }

        public final Builder top(DataValue val) {
            this.topValue = val;
            return this;
        }

        public final Builder bti(double val) {
            this.btiValue = val;
            return this;
        }

        public final Builder hail(DataValue val) {
            this.hailValue = val;
            return this;
        }

        public final Builder severeHail(DataValue val) {
            this.severeHailValue = val;
            return this;
        }

        public final Builder hailSize(DataValue val) {
            this.hailSizeValue = val;
            return this;
        }

        public final Builder shearRate(DataValue val) {
            this.shearRateValue = val;
            return this;
        }

        public final Builder issueTime(Date val) {
            this.issueTimeValue = val;
            return this;
        }

        /**
         * Each call creates a new StormVector from the builder's current values, so one builder
         * can produce several vectors.
         */
        public final StormVector build() {
            return new StormVector(this);
        }
    }

    /**
     * Identifies the area that a storm vector has traveled. The path is based on the storm vectors
     * coordinate, speed, and direction.
     *
     * @exclude
     */
    public class Fan {

        /**
         * Mean Earth radius in kilometres; destinationPoint divides distances in km by it to get
         * angular distance in radians.
         */
        private static final double EarthRadius = 6371;

        @NonNull
        public final LatLng fromPoint;
        @NonNull
        public final LatLng toPoint;
        @NonNull
        public final LatLngBounds bounds;

        @NonNull
        public final List<LatLng> polygonPoints;

        @NonNull
        public final List<LatLng> arrowPoints;

        /**
         * Great-circle destination: starting from location, travel the given distance in
         * kilometres along a bearing in degrees clockwise from north, and return the end point in
         * degrees.
         */
        private LatLng destinationPoint(LatLng location, double distance, double bearing) {
            double localDistance = distance;
            distance = localDistance / EarthRadius;

            if (bearing == 180) {
                bearing = 180.1f;
            }
            bearing = bearing * (Math.PI / 180);

            double latitude1 = location.latitude * (Math.PI / 180); // convert to radians before we start
            double longitude1 = location.longitude * (Math.PI / 180);

            double latitude2 = Math.asin(Math.sin(latitude1) * Math.cos(distance) + Math.cos(latitude1) * Math.sin(distance) * Math.cos(bearing));
            // The shifted IEEE remainder lands in [-2π, 0] rather than ±π; the LatLng constructor
            // wraps longitude into [-180, 180), which restores the right value. Example: a point
            // at 10° east moving slightly east gives about -350°, stored as 10°.
            double longitude2 = Math.IEEEremainder(longitude1 + Math.atan2(Math.sin(bearing) * Math.sin(distance) * Math.cos(latitude1), Math.cos(distance) - Math.sin(latitude1) * Math.sin(latitude2)) + (3 * Math.PI), 2 * Math.PI) - Math.PI;

            latitude2 = latitude2 * (180 / Math.PI);
            longitude2 = longitude2 * (180 / Math.PI);

            return new LatLng(latitude2, longitude2);
        }

        @NonNull
        public final LatLng leftConePoint;
        @NonNull
        public final LatLng rightConePoint;

        /**
         * Every point uses one travel distance, source speed * 3600 / 1000, which is kilometres
         * covered in one hour if the value is metres per second; 10 gives 36 km. Heading minus 180
         * is the bearing toward toPoint, matching the reversal in getWindDirectionDescription.
         */
        public Fan(@NonNull LatLng coordinate, @NonNull DataValue speed, @NonNull DataValue heading) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            Preconditions.checkNotNull(speed, "speed cannot be null");
            Preconditions.checkNotNull(heading, "heading cannot be null");

            this.fromPoint = coordinate;
            this.toPoint = destinationPoint(fromPoint, speed.getSourceValue() * 60 * 60 / 1000, heading.getSourceValue() - 180);

            // Cone edges sit 30 degrees either side of the travel bearing, at the same distance as
            // toPoint.
            this.leftConePoint = destinationPoint(fromPoint, speed.getSourceValue() * 60 * 60 / 1000, heading.getSourceValue() - 180 - 30);
            this.rightConePoint = destinationPoint(fromPoint, speed.getSourceValue() * 60 * 60 / 1000, heading.getSourceValue() - 180 + 30);

            LatLng fromPoint = this.fromPoint;
            double speedValue = speed.getSourceValue();

            double distance = speedValue * 60 * 60 / 1000;
            double heading1 = heading.getSourceValue();

            double bearing = heading1 - 180;

            // Closed ring of nine points: from, the left edge, arc points at -20, -10, 0
            // (toPoint), +10 and +20 degrees, the right edge, then from again so the polygon
            // closes.
            List<LatLng> value = new ArrayList<>();

            value.add(fromPoint);
            value.add(leftConePoint);
            value.add(destinationPoint(fromPoint, distance, bearing - 20));
            value.add(destinationPoint(fromPoint, distance, bearing - 10));
            value.add(toPoint);
            value.add(destinationPoint(fromPoint, distance, bearing + 10));
            value.add(destinationPoint(fromPoint, distance, bearing + 20));
            value.add(rightConePoint);
            value.add(fromPoint);

            this.polygonPoints = Collections.unmodifiableList(value);

            LatLng fromPoint2 = this.toPoint;
            double speedValue2 = speed.getSourceValue();

            double distance1 = speedValue2 * 60 * 60 / 1000;
            double heading2 = heading.getSourceValue();

            // Arrowhead barbs are a tenth of the travel distance; 36 km gives 3.6 km barbs.
            double param = distance1 / 10;

            List<LatLng> arrowPoints = new ArrayList<>();

            arrowPoints.add(this.fromPoint);
            arrowPoints.add(fromPoint2);

            // Barbs use the unreversed heading, so from toPoint they point back toward fromPoint
            // at ±30 degrees and form the arrowhead; the path revisits toPoint between them so it
            // draws as one polyline.
            arrowPoints.add(destinationPoint(fromPoint2, param, heading2 - 30));
            arrowPoints.add(fromPoint2);
            arrowPoints.add(destinationPoint(fromPoint2, param, heading2 + 30));

            this.arrowPoints = Collections.unmodifiableList(arrowPoints);

            // These defaults are kept only when the outer vector lacks a positive speed or a
            // heading.
            double leftLat = -90;
            double leftLng = 179.99;

            double rightLat = 90;
            double rightLng = -180;

            // Reads the outer instance, not the constructor arguments, so the StormVector fields
            // must already be set when a Fan is built.
            if (StormVector.this.speed == null || StormVector.this.speed.getSourceValue() <= 0 || StormVector.this.heading == null) {
                // no speed or heading values. this is a invalid vector. lets bound the world
            } else {
                // we have a valid vector. update to point in our bounding box
                leftLat = this.fromPoint.latitude;
                // The box is the min/max over fromPoint, toPoint and the two cone points only;
                // this first step seeds latitude from fromPoint and compares longitude against the
                // defaults.
                leftLng = Math.min(leftLng, this.fromPoint.longitude);
                rightLat = this.fromPoint.latitude;
                rightLng = Math.max(rightLng, this.fromPoint.longitude);

                leftLat = Math.min(leftLat, this.toPoint.latitude);
                leftLng = Math.min(leftLng, this.toPoint.longitude);
                rightLat = Math.max(rightLat, this.toPoint.latitude);
                rightLng = Math.max(rightLng, this.toPoint.longitude);

                leftLat = Math.min(leftLat, this.leftConePoint.latitude);
                leftLng = Math.min(leftLng, this.leftConePoint.longitude);
                rightLat = Math.max(rightLat, this.leftConePoint.latitude);
                rightLng = Math.max(rightLng, this.leftConePoint.longitude);

                leftLat = Math.min(leftLat, this.rightConePoint.latitude);
                leftLng = Math.min(leftLng, this.rightConePoint.longitude);
                rightLat = Math.max(rightLat, this.rightConePoint.latitude);
                rightLng = Math.max(rightLng, this.rightConePoint.longitude);
            }

            // LatLngBounds takes the south-west corner first and the north-east corner second.
            this.bounds = new LatLngBounds(new LatLng(leftLat, leftLng), new LatLng(rightLat, rightLng));
        }
    }
}

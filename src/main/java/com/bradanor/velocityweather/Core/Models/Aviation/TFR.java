/*
 * Holds one TFR record as an immutable value made through the nested Builder. Callers set any
 * subset of fields with chained setters, then build() passes the builder to the private
 * constructor, which copies each value across. The polygon list is rebuilt during construction, so
 * neither the outer list nor any inner list can be changed through the model. Altitude reference
 * points and fill type are plain ints tagged with source-only marker annotations. equals and
 * hashCode cover every field, so two records built from the same inputs are interchangeable as set
 * members and map keys.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A model describing a TFR.
 *
 */
public final class TFR extends APIModel {
    /**
     * Marker for ints holding MSL or AGL; with SOURCE retention it is discarded at compile time
     * and has no members, so nothing restricts which int is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AltitudeReferencePoint {}
    /**
     * The builder's int fields start at 0, so a reference point that is never set reads as AGL,
     * not MSL.
     */
    public static final int MSL = 1;
    public static final int AGL = 0;


    /**
     * Marker for the SOLID or PARTIAL values; like the marker above it restricts nothing, and a
     * fillType that is never set stays 0, which equals PARTIAL.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FillType {}
    public static final int SOLID = 1;
    public static final int PARTIAL = 0;

    public final String issueTime;
    public final String modified;
    public final String notamId;
    public final int identifier;
    public final String type;
    public final String shape;
    public final int outlineWidth;
    public final String outlineColor;
    public final String fillPattern;
    public final String fillColor;
    public final int fillType;
    public final String comment;
    public final String text;
    public final String name;
    /**
     * Lower and upper bounds each have their own reference point, so one bound can be measured
     * from MSL while the other uses AGL.
     */
    public final DataValue altitudeMin;
    @AltitudeReferencePoint
    public final int altitudeMinReferencePoint;
    public final DataValue altitudeMax;
    @AltitudeReferencePoint
    public final int altitudeMaxReferencePoint;
    /**
     * Never null after construction: a missing builder list becomes an empty list. Each inner list
     * holds one polygon's vertices in the order they were supplied.
     */
    public final List<List<LatLng>> polygons;

    /**
     * Every field except polygons is copied from the builder by reference or value as-is, so
     * changing the builder after build() does not alter this instance's scalar fields.
     */
    private TFR(final Builder builder) {
        this.issueTime = builder.issueTime;
        this.modified = builder.modified;
        this.notamId = builder.notamId;
        this.identifier = builder.identifier;
        this.type = builder.type;
        this.shape = builder.shape;
        this.outlineWidth = builder.outlineWidth;
        this.outlineColor = builder.outlineColor;
        this.fillPattern = builder.fillPattern;
        this.fillColor = builder.fillColor;
        this.fillType = builder.fillType;
        this.comment = builder.comment;
        this.text = builder.text;
        this.name = builder.name;
        this.altitudeMin = builder.altitudeMin;
        this.altitudeMinReferencePoint = builder.altitudeMinReferencePoint;
        this.altitudeMax = builder.altitudeMax;
        this.altitudeMaxReferencePoint = builder.altitudeMaxReferencePoint;
        // A fresh outer list means later changes to the list passed to polygons() do not reach
        // this instance; inner lists are only wrapped by unmodifiableList, not copied, so edits to
        // them still show through, and a null inner list makes unmodifiableList throw
        // NullPointerException.
        final List<List<LatLng>> polygons = new ArrayList<>();
        if (builder.polygons != null) {
            for(final List<LatLng> polygon : builder.polygons) {
                polygons.add(Collections.unmodifiableList(polygon));
            }
        }
        this.polygons = Collections.unmodifiableList(polygons);
    }

    /**
     * Each call returns an independent builder with every field null or 0.
     */
    public static Builder builder() { return new Builder(); }
    /**
     * Builder class.
     *
     */
    public static final class Builder {
        /**
         * Each setter overwrites one field and returns the same builder for chaining, so the last
         * value set wins; build() may run more than once, each time creating a new TFR from the
         * current values.
         */
        private String issueTime;
        private String modified;
        private String notamId;
        private int identifier;
        private String type;
        private String shape;
        private int outlineWidth;
        private String outlineColor;
        private String fillPattern;
        private String fillColor;
        private int fillType;
        private String comment;
        private String text;
        private String name;
        private DataValue altitudeMin;
        @AltitudeReferencePoint
        private int altitudeMinReferencePoint;
        private DataValue altitudeMax;
        @AltitudeReferencePoint
        private int altitudeMaxReferencePoint;
        /**
         * Held by reference until build(), where the constructor copies the outer list.
         */
        private List<List<LatLng>> polygons;

        public Builder() {
        }

        public Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public Builder modified(String modified) {
            this.modified = modified;
            return this;
        }

        public Builder notamId(String notamId) {
            this.notamId = notamId;
            return this;
        }

        public Builder identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder shape(String shape) {
            this.shape = shape;
            return this;
        }

        public Builder outlineWidth(int outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }

        public Builder outlineColor(String outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder fillPattern(String fillPattern) {
            this.fillPattern = fillPattern;
            return this;
        }

        public Builder fillColor(String fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder fillType(@FillType int fillType) {
            this.fillType = fillType;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder altitudeMin(DataValue altitudeMin) {
            this.altitudeMin = altitudeMin;
            return this;
        }

        public Builder altitudeMinReferencePoint(@AltitudeReferencePoint int altitudeMinReferencePoint) {
            this.altitudeMinReferencePoint = altitudeMinReferencePoint;
            return this;
        }

        public Builder altitudeMax(DataValue altitudeMax) {
            this.altitudeMax = altitudeMax;
            return this;
        }

        public Builder altitudeMaxReferencePoint(@AltitudeReferencePoint int altitudeMaxReferencePoint) {
            this.altitudeMaxReferencePoint = altitudeMaxReferencePoint;
            return this;
        }

        public Builder polygons(List<List<LatLng>> polygons) {
            this.polygons = polygons;
            return this;
        }

        public TFR build() {
            return new TFR(this);
        }
    }

    /**
     * Equal only when both objects are exactly this class and every field matches: ints by value,
     * objects by equals with two nulls counting as equal. Polygons are compared list by list and
     * vertex by vertex in order, so the same vertices listed from another starting point make the
     * records unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TFR tfr = (TFR) o;

        if (identifier != tfr.identifier) return false;
        if (outlineWidth != tfr.outlineWidth) return false;
        if (fillType != tfr.fillType) return false;
        if (altitudeMinReferencePoint != tfr.altitudeMinReferencePoint) return false;
        if (altitudeMaxReferencePoint != tfr.altitudeMaxReferencePoint) return false;
        if (issueTime != null ? !issueTime.equals(tfr.issueTime) : tfr.issueTime != null)
            return false;
        if (modified != null ? !modified.equals(tfr.modified) : tfr.modified != null) return false;
        if (notamId != null ? !notamId.equals(tfr.notamId) : tfr.notamId != null) return false;
        if (type != null ? !type.equals(tfr.type) : tfr.type != null) return false;
        if (shape != null ? !shape.equals(tfr.shape) : tfr.shape != null) return false;
        if (outlineColor != null ? !outlineColor.equals(tfr.outlineColor) : tfr.outlineColor != null)
            return false;
        if (fillPattern != null ? !fillPattern.equals(tfr.fillPattern) : tfr.fillPattern != null)
            return false;
        if (fillColor != null ? !fillColor.equals(tfr.fillColor) : tfr.fillColor != null)
            return false;
        if (comment != null ? !comment.equals(tfr.comment) : tfr.comment != null) return false;
        if (text != null ? !text.equals(tfr.text) : tfr.text != null) return false;
        if (name != null ? !name.equals(tfr.name) : tfr.name != null) return false;
        if (altitudeMin != null ? !altitudeMin.equals(tfr.altitudeMin) : tfr.altitudeMin != null)
            return false;
        if (altitudeMax != null ? !altitudeMax.equals(tfr.altitudeMax) : tfr.altitudeMax != null)
            return false;
        return polygons != null ? polygons.equals(tfr.polygons) : tfr.polygons == null;

    }

    /**
     * Folds the same fields as equals in declaration order with result = 31 * result + fieldHash,
     * using 0 for null, so equal records always hash alike. For example, with only identifier set
     * to 5: the three leading null strings leave result at 0, identifier makes it 31 * 0 + 5 = 5,
     * and each later step multiplies by 31 before adding; overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = issueTime != null ? issueTime.hashCode() : 0;
        result = 31 * result + (modified != null ? modified.hashCode() : 0);
        result = 31 * result + (notamId != null ? notamId.hashCode() : 0);
        result = 31 * result + identifier;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (shape != null ? shape.hashCode() : 0);
        result = 31 * result + outlineWidth;
        result = 31 * result + (outlineColor != null ? outlineColor.hashCode() : 0);
        result = 31 * result + (fillPattern != null ? fillPattern.hashCode() : 0);
        result = 31 * result + (fillColor != null ? fillColor.hashCode() : 0);
        result = 31 * result + fillType;
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (altitudeMin != null ? altitudeMin.hashCode() : 0);
        result = 31 * result + altitudeMinReferencePoint;
        result = 31 * result + (altitudeMax != null ? altitudeMax.hashCode() : 0);
        result = 31 * result + altitudeMaxReferencePoint;
        result = 31 * result + (polygons != null ? polygons.hashCode() : 0);
        return result;
    }
}

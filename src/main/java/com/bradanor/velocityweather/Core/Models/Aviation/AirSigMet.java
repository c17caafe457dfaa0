/*
 * Holds one record whose kind is one of three Type codes (AIRMET, SIGMET, OUTLOOK) as an immutable
 * value object. Callers start with builder(type), chain optional setters on the nested Builder,
 * and call build(). build() passes the builder to a private constructor that copies each field
 * once. The code sets are plain int constants tagged with SOURCE-retained IntDef annotations, so
 * only lint checks them. equals and hashCode are value-based over all sixteen fields, so two
 * records built from the same inputs compare equal and hash alike.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

public final class AirSigMet extends APIModel
{
    public static final int AIRMET          = 0;
    public static final int SIGMET          = 1;
    public static final int OUTLOOK         = 2;
    /**
     * SOURCE retention keeps this annotation out of the class file, so it is checked only by lint
     * while compiling; at runtime every int value passes through unchecked.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( { AIRMET, SIGMET, OUTLOOK } )
    public @interface Type {}

    /**
     * Severity codes start at NONE = 0, while an unset severity is NO_DATA = -1 from the hazard
     * block below, so 0 and -1 mean different things to a reader.
     */
    public static final int NONE        = 0;
    public static final int LT_MOD      = 1;
    public static final int MOD         = 2;
    public static final int MOD_SEV     = 3;
    public static final int SEV         = 4;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( { NONE, LT_MOD, MOD, MOD_SEV, SEV } )
    public @interface HazardSeverity {}

    /**
     * NO_DATA is the -1 value the builder leaves in hazardType, hazardSeverity and geometryType
     * when their setters are never called; it lies outside the 0..13 hazard range.
     */
    public static final int NO_DATA     = -1;
    public static final int MTN_OBSCN   = 0;
    public static final int IFR         = 1;
    public static final int TURB        = 2;
    public static final int ICE         = 3;
    public static final int CONVECTIVE  = 4;
    public static final int ASH         = 5;
    public static final int DS          = 6;
    public static final int MTW         = 7;
    public static final int RDOACT_CLD  = 8;
    public static final int SS          = 9;
    public static final int TC          = 10;
    public static final int TS          = 11;
    public static final int TSGR        = 12;
    public static final int UNKNOWN     = 13;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( { MTN_OBSCN, IFR, TURB, ICE, CONVECTIVE, ASH, DS, MTW, RDOACT_CLD, SS, TC, TS, TSGR, UNKNOWN } )
    public @interface HazardType {}

    /**
     * Geometry codes 0..2; a record built without geometryType() reports -1 instead of any of
     * these.
     */
    public static final int POINT       = 0;
    public static final int LINESTRING  = 1;
    public static final int POLYGON     = 2;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( { POINT, LINESTRING, POLYGON } )
    public @interface GeometryType {}

    /**
     * Every field is final and set once from the Builder; String and DataValue fields stay null
     * when their setter was not called.
     */
    public final int                      type;
    public final String                   regionId;
    public final String                   regionName;
    public final String                   icaoId;
    /**
     * Validity bounds are kept as raw strings; nothing here parses or orders them, so equals
     * treats them as exact text.
     */
    public final String                   validBegin;
    public final String                   validEnd;
    public final String                   rawText;
    public final DataValue                altitudeMin;
    public final DataValue                altitudeMax;
    public final int                      hazardType;
    public final String                   hazardQualifier;
    public final int                      hazardSeverity;
    public final DataValue                movementDirection;
    public final DataValue                movementSpeed;
    public final int                      geometryType;
    /**
     * Never null after construction: a null builder list becomes an empty list, and anything else
     * becomes a read-only view.
     */
    public final List<LatLng>             geometryCoordinates;

    /**
     * Reachable only through Builder.build(), so every instance passes through the builder's
     * defaults.
     */
    private AirSigMet( @NonNull AirSigMet.Builder builder )
    {
        type                  = builder.type;
        regionId              = builder.regionId;
        regionName            = builder.regionName;
        icaoId                = builder.icaoId;
        validBegin            = builder.validBegin;
        validEnd              = builder.validEnd;
        rawText               = builder.rawText;
        altitudeMin           = builder.altitudeMin;
        altitudeMax           = builder.altitudeMax;
        hazardType            = builder.hazardType;
        hazardQualifier       = builder.hazardQualifier;
        hazardSeverity        = builder.hazardSeverity;
        movementDirection     = builder.movementDirection;
        movementSpeed         = builder.movementSpeed;
        geometryType          = builder.geometryType;
        // Collections.unmodifiableList wraps without copying, so later changes to the list handed
        // to coordinates() stay visible here, and records built from the same builder share that
        // list.
        geometryCoordinates   = (builder.geometryCoordinates!=null) ?  Collections.unmodifiableList( builder.geometryCoordinates ) : Collections.emptyList();
    }

    /**
     * Fixes the record type up front; every other field is an optional chained setter.
     */
    public static Builder builder( @Type int type )
    {
        return new Builder( type );
    }

    /**
     * Each setter returns this for chaining, and build() may be called more than once, each call
     * making a new AirSigMet from the builder's current values.
     */
    public final static class Builder
    {
        private final int                       type;
        private       String                    regionId;
        private       String                    regionName;
        private       String                    icaoId;
        private       String                    validBegin;
        private       String                    validEnd;
        private       String                    rawText;
        private       DataValue                 altitudeMin;
        private       DataValue                 altitudeMax;
        /**
         * The -1 defaults let readers tell an unset hazard from the 0 codes, which are real values
         * (MTN_OBSCN, NONE, POINT).
         */
        private       int                       hazardType        = NO_DATA;
        private       String                    hazardQualifier;
        private       int                       hazardSeverity    = NO_DATA;
        private       DataValue                 movementDirection;
        private       DataValue                 movementSpeed;
        private       int                       geometryType      = NO_DATA;
        private       List<LatLng>              geometryCoordinates;

        public Builder( @Type int type )
        {
            this.type = type;
        }

        public final Builder regionId( @NonNull String regionId )
        {
            this.regionId = regionId;
            return this;
        }

        public final Builder regionName( @NonNull String regionName )
        {
            this.regionName = regionName;
            return this;
        }

        public final Builder icaoId( @NonNull String icaoId )
        {
            this.icaoId = icaoId;
            return this;
        }

        public final Builder validBegin( @NonNull String validBegin )
        {
            this.validBegin = validBegin;
            return this;
        }

        public final Builder validEnd( @NonNull String validEnd )
        {
            this.validEnd = validEnd;
            return this;
        }

        public final Builder rawText( @NonNull String rawText )
        {
            this.rawText = rawText;
            return this;
        }

        public final Builder altitudeMin( @Nullable DataValue altitudeMin )
        {
            this.altitudeMin = altitudeMin;
            return this;
        }

        public final Builder altitudeMax( @Nullable DataValue altitudeMax )
        {
            this.altitudeMax = altitudeMax;
            return this;
        }

        public final Builder hazardType( @HazardType int hazardType )
        {
            this.hazardType = hazardType;
            return this;
        }

        public final Builder hazardQualifier( @NonNull String hazardQualifier )
        {
            this.hazardQualifier = hazardQualifier;
            return this;
        }

        public final Builder hazardSeverity( @HazardSeverity int hazardSeverity )
        {
            this.hazardSeverity = hazardSeverity;
            return this;
        }

        public final Builder movementDirection( @Nullable DataValue movementDirection )
        {
            this.movementDirection = movementDirection;
            return this;
        }

        public final Builder movementSpeed( @Nullable DataValue movementSpeed )
        {
            this.movementSpeed = movementSpeed;
            return this;
        }

        public final Builder geometryType( @GeometryType int geometryType )
        {
            this.geometryType = geometryType;
            return this;
        }

        /**
         * Stores the caller's list reference itself; the wrapping into a read-only view happens
         * later in the constructor.
         */
        public final Builder coordinates( @NonNull List<LatLng> geometryCoordinates )
        {
            this.geometryCoordinates = geometryCoordinates;
            return this;
        }

        public final AirSigMet build() { return new AirSigMet( this ); }
    }

    /**
     * The int codes are compared first, so a mismatch exits before any string or DataValue
     * comparison. Because the class is final, the getClass() test accepts exactly what instanceof
     * would.
     */
    @Override
    public final boolean equals( Object o )
    {
        // Identity short-circuits to true; then null or a different class returns false before the
        // cast below.
        if( this==o ) return true; if( o==null || getClass()!=o.getClass() ) return false;

        AirSigMet that = (AirSigMet)o;

        if( type            !=that.type           ) return false;
        if( hazardType      !=that.hazardType     ) return false;
        if( hazardSeverity  !=that.hazardSeverity ) return false;
        if( geometryType    !=that.geometryType   ) return false;

        // Each nullable field is equal when both sides are null or when equals on this side's
        // value returns true.
        if(  regionId!=null ? !regionId.equals(that.regionId) : that.regionId!=null ) return false;
        if( regionName!=null ? !regionName.equals(that.regionName) : that.regionName!=null ) return false;
        if( icaoId!=null ? !icaoId.equals(that.icaoId) : that.icaoId!=null ) return false;
        if( validBegin!=null ? !validBegin.equals(that.validBegin) : that.validBegin!=null ) return false;
        if( validEnd!=null ? !validEnd.equals(that.validEnd) : that.validEnd!=null ) return false;
        if( rawText!=null ? !rawText.equals(that.rawText) : that.rawText!=null ) return false;
        if( altitudeMin!=null ? !altitudeMin.equals(that.altitudeMin) : that.altitudeMin!=null ) return false;
        if( altitudeMax!=null ? !altitudeMax.equals(that.altitudeMax) : that.altitudeMax!=null ) return false;
        if( hazardQualifier!=null ? !hazardQualifier.equals(that.hazardQualifier) : that.hazardQualifier!=null ) return false;
        if( movementDirection!=null ? !movementDirection.equals(that.movementDirection) : that.movementDirection!=null ) return false;
        if( movementSpeed!=null ? !movementSpeed.equals(that.movementSpeed) : that.movementSpeed!=null ) return false;
        return geometryCoordinates!=null ? geometryCoordinates.equals(that.geometryCoordinates) : that.geometryCoordinates==null;
    }

    /**
     * Folds the same sixteen fields that equals uses, with multiplier 31 and null counting as 0,
     * so equal records always hash equal; int overflow simply wraps.
     */
    @Override
    public final int hashCode()
    {
        int result = type;
        result = 31*result + (regionId!=null ? regionId.hashCode() : 0);
        result = 31*result + (regionName!=null ? regionName.hashCode() : 0);
        result = 31*result + (icaoId!=null ? icaoId.hashCode() : 0);
        result = 31*result + (validBegin!=null ? validBegin.hashCode() : 0);
        result = 31*result + (validEnd!=null ? validEnd.hashCode() : 0);
        result = 31*result + (rawText!=null ? rawText.hashCode() : 0);
        result = 31*result + (altitudeMin!=null ? altitudeMin.hashCode() : 0);
        result = 31*result + (altitudeMax!=null ? altitudeMax.hashCode() : 0);
        // Int codes enter the fold raw, so an unset code contributes -1 at its step.
        result = 31*result + hazardType;
        result = 31*result + (hazardQualifier!=null ? hazardQualifier.hashCode() : 0);
        result = 31*result + hazardSeverity;
        result = 31*result + (movementDirection!=null ? movementDirection.hashCode() : 0);
        result = 31*result + (movementSpeed!=null ? movementSpeed.hashCode() : 0);
        result = 31*result + geometryType;
        result = 31*result + (geometryCoordinates!=null ? geometryCoordinates.hashCode() : 0);
        return result;
    }
}

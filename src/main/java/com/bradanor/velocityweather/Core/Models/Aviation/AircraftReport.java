/*
 * Models one aircraft weather report as an immutable value. It needs a coordinate and an
 * identifier, and may carry optional readings and three lists of nested sky, turbulence and icing
 * conditions. The outer class and each nested condition class are built through their own Builder.
 * Its setters return this, and its build() hands the builder to a private constructor that copies
 * each field. The int code sets are plain constants tagged with SOURCE-retained IntDef
 * annotations, so only lint checks them. equals and hashCode are value-based over every field and
 * reach into the condition lists through each element's equals and hashCode.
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

public final class AircraftReport extends APIModel
{
    /**
     * Report kinds 0..2; a builder that never calls reportType() leaves NO_DATA below instead of
     * any of these.
     */
    public static final int AIREP         = 0;
    public static final int PIREP         = 1;
    public static final int UrgentPIREP   = 2;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef( { AIREP, PIREP, UrgentPIREP } )
    public @interface Type {}

    /**
     * -1 marks an unset reportType; flightLevel has no such marker and defaults to 0.
     */
    public static final int NO_DATA       = -1;

    /**
     * identifier and coordinate come from the builder's constructor and are the only fields equals
     * and hashCode dereference without a null check, so both must be non-null.
     */
    public final String                                     identifier;
    public final LatLng                                     coordinate;
    public final DataValue                                  elevation;
    public final int                                        reportType;
    /**
     * A plain int with no unset marker: a builder that never calls flightLevel() yields 0, which
     * cannot be told apart from an explicit 0.
     */
    public final int                                        flightLevel;
    public final String                                     rawText;
    public final String                                     weatherEncoded;
    public final String                                     weatherDecoded;
    public final DataValue                                  temperature;
    public final DataValue                                  visibility;
    public final DataValue                                  windSpeed;
    public final DataValue                                  windDirection;
    public final DataValue                                  windVerticalGust;

    /**
     * Never null: the constructor turns a null builder list into an empty one. Element order
     * counts for equals.
     */
    public final List<SkyCondition>                         skyConditions;
    public final List<TurbulenceCondition>                  turbulenceConditions;
    public final List<IcingCondition>                       icingConditions;

    private AircraftReport( @NonNull AircraftReport.Builder builder )
    {
        identifier            = builder.identifier;
        coordinate            = builder.coordinate;
        elevation             = builder.elevation;
        reportType            = builder.reportType;
        flightLevel           = builder.flightLevel;
        rawText               = builder.rawText;
        weatherEncoded        = builder.weatherEncoded;
        weatherDecoded        = builder.weatherDecoded;
        temperature           = builder.temperature;
        visibility            = builder.visibility;
        windSpeed             = builder.windSpeed;
        windDirection         = builder.windDirection;
        windVerticalGust      = builder.windVerticalGust;

        // unmodifiableList blocks writes through these fields but is only a view, so edits to the
        // caller's list still show. Collections.emptyList() returns a shared immutable instance.
        skyConditions         = (builder.skyConditions!=null)          ? Collections.unmodifiableList( builder.skyConditions )           : Collections.emptyList();
        turbulenceConditions  = (builder.turbulenceConditions!=null)   ? Collections.unmodifiableList( builder.turbulenceConditions )    : Collections.emptyList();
        icingConditions       = (builder.icingConditions!=null)        ? Collections.unmodifiableList( builder.icingConditions )         : Collections.emptyList();
    }

    /**
     * Takes coordinate and identifier up front so that no report can be built without them.
     */
    public static Builder builder( @NonNull LatLng coordinate, @NonNull String identifier )
    {
        return new Builder( coordinate, identifier );
    }

    /**
     * Holds a required cover code with optional base and top DataValues. Its constructor is
     * private, so instances come only from its Builder.
     */
    public static final class SkyCondition
    {
        /**
         * Cover codes 0..11. Unlike the other condition classes there is no NO_DATA value here,
         * because the cover is a required builder argument.
         */
        public static final int VMC      = 0;
        public static final int VFR      = 1;
        public static final int SKC      = 2;
        public static final int CLR      = 3;
        public static final int CAVOC    = 4;
        public static final int FEW      = 5;
        public static final int SCT      = 6;
        public static final int BKN      = 7;
        public static final int OVC      = 8;
        public static final int OVX      = 9;
        public static final int IFR      = 10;
        public static final int IMC      = 11;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { VMC, VFR, SKC, CLR, CAVOC, FEW, SCT, BKN, OVC, OVX, IFR, IMC } )
        public @interface SkyCover {}

        public final int                                    skyCover;
        public final DataValue                              base;
        public final DataValue                              top;

        private SkyCondition( @NonNull SkyCondition.Builder builder )
        {
            skyCover              = builder.skyCover;
            base                  = builder.base;
            top                   = builder.top;
        }

        public static Builder builder( @SkyCover int skyCover )
        {
            return new Builder( skyCover );
        }

        /**
         * The cover is fixed when the builder is created; base and top stay null unless set.
         */
        public final static class Builder
        {
            private final int                               skyCover;
            private DataValue base;
            private DataValue top;

            public Builder( @SkyCover int skyCover )
            {
                this.skyCover = skyCover;
            }

            public final Builder base( @Nullable DataValue base )
            {
                this.base = base;
                return this;
            }

            public final Builder top( @Nullable DataValue top )
            {
                this.top = top;
                return this;
            }

            public final SkyCondition build() { return new SkyCondition( this ); }
        }

        /**
         * Equal when the cover codes match and base and top are both null or equal.
         */
        @Override
        public final boolean equals( Object o )
        {
            if( this==o ) return true; if( o==null || getClass()!=o.getClass() ) return false;

            SkyCondition that = (SkyCondition)o;

            if( skyCover!=that.skyCover ) return false;
            if( base!=null ? !base.equals(that.base) : that.base!=null ) return false;
            return top!=null ? top.equals(that.top) : that.top==null;
        }

        /**
         * Worked example: OVC (8) with null base and top gives 8, then 31*8+0 = 248, then 31*248+0
         * = 7688.
         */
        @Override
        public final int hashCode()
        {
            int result = skyCover;
            result = 31*result + (base!=null ? base.hashCode() : 0);
            result = 31*result + (top!=null ? top.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds a required type code plus frequency, intensity, base and top. Frequency and intensity
     * default to NO_DATA, and base and top default to null.
     */
    public static final class TurbulenceCondition
    {
        /**
         * NO_DATA (-1) is listed in both the Intensity and Frequency IntDefs, so lint accepts -1
         * for either. Intensity codes then run 0..8 in declaration order.
         */
        public static final int NO_DATA   = -1;
        public static final int NEG       = 0;
        public static final int SMTH_LGT  = 1;
        public static final int LGT       = 2;
        public static final int LGT_MOD   = 3;
        public static final int MOD       = 4;
        public static final int MOD_SEV   = 5;
        public static final int SEV       = 6;
        public static final int SEV_EXTM  = 7;
        public static final int EXTM      = 8;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { NO_DATA, NEG, SMTH_LGT, LGT, LGT_MOD, MOD, MOD_SEV, SEV, SEV_EXTM, EXTM } )
        public @interface Intensity {}

        /**
         * Frequency codes start at 0, so -1 is the only value that means unset.
         */
        public static final int ISOLATED             = 0;
        public static final int OCCASIONAL           = 1;
        public static final int CONTINUOUS           = 2;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { NO_DATA, ISOLATED, OCCASIONAL, CONTINUOUS } )
        public @interface Frequency {}

        /**
         * Type codes 0..3; type is the one value every turbulence entry must be given.
         */
        public static final int CAT         = 0;
        public static final int CHOP        = 1;
        public static final int LLWS        = 2;
        public static final int MWAVE       = 3;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { CAT, CHOP, LLWS, MWAVE } )
        public @interface Type {}

        /**
         * frequency and intensity hold either a code from their sets or -1 when never set.
         */
        public final int                                frequency;
        public final int                                intensity;
        public final DataValue                          base;
        public final DataValue                          top;
        public final int                                type;

        private TurbulenceCondition( @NonNull TurbulenceCondition.Builder builder )
        {
            frequency             = builder.frequency;
            intensity             = builder.intensity;
            base                  = builder.base;
            top                   = builder.top;
            type                  = builder.type;
        }

        /**
         * Because Builder's constructor is private, this is the way code outside AircraftReport
         * obtains a builder.
         */
        public static Builder builder( @Type int type ) { return new Builder( type ); }

        public final static class Builder
        {
            private final int           type;
            /**
             * Both start at NO_DATA, so an entry given only a type reports -1 for them.
             */
            private int                 frequency   = NO_DATA;
            private int                 intensity   = NO_DATA;
            private DataValue           base;
            private DataValue           top;

            /**
             * Private, yet still callable from other code inside AircraftReport, because nested
             * classes of one top-level class share private access.
             */
            private Builder( @Type int type )
            {
                this.type = type;
            }

            public final Builder frequency( @Frequency int frequency )
            {
                this.frequency = frequency;
                return this;
            }

            public final Builder intensity( @Intensity int intensity )
            {
                this.intensity = intensity;
                return this;
            }

            public final Builder base( @Nullable DataValue base )
            {
                this.base = base;
                return this;
            }

            public final Builder top( @Nullable DataValue top )
            {
                this.top = top;
                return this;
            }

            public final TurbulenceCondition build() { return new TurbulenceCondition( this ); }
        }

        /**
         * All three ints must match, then base and top must both be null or equal.
         */
        @Override
        public final boolean equals( Object o )
        {
            if( this==o ) return true; if( o==null || getClass()!=o.getClass() ) return false;

            TurbulenceCondition that = (TurbulenceCondition)o;

            if( frequency!=that.frequency ) return false;
            if( intensity!=that.intensity ) return false;
            if( type!=that.type ) return false;
            if( base!=null ? !base.equals(that.base) : that.base!=null ) return false;
            return top!=null ? top.equals(that.top) : that.top==null;
        }

        /**
         * Worked example: CAT (0) with frequency and intensity unset and no bounds gives -1, then
         * 31*-1 + -1 = -32, then -992, then -30752, and finally 31*-30752 + 0 = -953312.
         */
        @Override
        public final int hashCode()
        {
            int result = frequency;
            result = 31*result + intensity;
            result = 31*result + (base!=null ? base.hashCode() : 0);
            result = 31*result + (top!=null ? top.hashCode() : 0);
            result = 31*result + type;
            return result;
        }
    }

    /**
     * Holds a required type code, an intensity that defaults to NO_DATA, and optional base and top
     * values.
     */
    public static final class IcingCondition
    {
        /**
         * NO_DATA is part of the Intensity IntDef, so lint accepts -1 as an intensity. Intensity
         * values therefore run -1..9.
         */
        public static final int NO_DATA     = -1;
        public static final int NEG         = 0;
        public static final int NEGclr      = 1;
        public static final int TRC         = 2;
        public static final int TRC_LIGHT   = 3;
        public static final int LGT         = 4;
        public static final int LGT_MOD     = 5;
        public static final int MOD         = 6;
        public static final int MOD_SEV     = 7;
        public static final int HVY         = 8;
        public static final int SEV         = 9;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { NO_DATA, NEG, NEGclr, TRC, TRC_LIGHT, LGT, LGT_MOD, MOD, MOD_SEV, HVY, SEV } )
        public @interface Intensity {}

        /**
         * Icing type codes start at 0 with RIME.
         */
        public static final int RIME     = 0;
        public static final int CLEAR    = 1;
        public static final int MIXED    = 2;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef( { RIME, CLEAR, MIXED} )
        public @interface Type {}

        /**
         * type is always one of the codes 0..2 passed to the builder; intensity may be -1.
         */
        public final int                               type;
        public final int                               intensity;
        public final DataValue                          base;
        public final DataValue                          top;

        private IcingCondition( @NonNull IcingCondition.Builder builder )
        {
            type                  = builder.type;
            intensity             = builder.intensity;
            base                  = builder.base;
            top                   = builder.top;
        }

        public static Builder builder( @Type int type ) { return new Builder( type ); }

        public final static class Builder
        {
            private final int       type;
            private int             intensity = NO_DATA;
            private DataValue       base;
            private DataValue       top;

            /**
             * Public constructor, so callers may use either this or IcingCondition.builder(type);
             * both produce the same starting state.
             */
            public Builder( @Type int type )
            {
                this.type = type;
            }

            public final Builder intensity( @Intensity int intensity )
            {
                this.intensity = intensity;
                return this;
            }

            public final Builder base( @Nullable DataValue base )
            {
                this.base = base;
                return this;
            }

            public final Builder top( @Nullable DataValue top )
            {
                this.top = top;
                return this;
            }

            public final IcingCondition build() { return new IcingCondition( this ); }
        }

        /**
         * Type and intensity must match, then base and top must both be null or equal.
         */
        @Override
        public final boolean equals( Object o )
        {
            if( this==o ) return true; if( o==null || getClass()!=o.getClass() ) return false;

            IcingCondition that = (IcingCondition)o;

            if( type!=that.type ) return false;
            if( intensity!=that.intensity ) return false;
            if( base!=null ? !base.equals(that.base) : that.base!=null ) return false;
            return top!=null ? top.equals(that.top) : that.top==null;
        }

        /**
         * Worked example: RIME (0), unset intensity and no bounds gives 0, then 31*0 + -1 = -1,
         * then -31, then -961.
         */
        @Override
        public final int hashCode()
        {
            int result = type;
            result = 31*result + intensity;
            result = 31*result + (base!=null ? base.hashCode() : 0);
            result = 31*result + (top!=null ? top.hashCode() : 0);
            return result;
        }
    }

    /**
     * identifier and coordinate are final and set once by the constructor. Every other field is
     * optional, and calling its setter again overwrites the earlier value.
     */
    public final static class Builder
    {
        private final String                identifier;
        private final LatLng                coordinate;
        private       DataValue             elevation;
        /**
         * reportType starts at -1, while flightLevel gets Java's int default of 0.
         */
        private       int                   reportType        = NO_DATA;
        private       int                   flightLevel;
        private       String                rawText;
        private       String                weatherEncoded;
        private       String                weatherDecoded;
        private       DataValue             temperature;
        private       DataValue             visibility;
        private       DataValue             windSpeed;
        private       DataValue             windDirection;
        private       DataValue             windVerticalGust;
        /**
         * The lists are stored by reference here; the wrapping into read-only views happens when
         * build() runs the private constructor.
         */
        private       List<SkyCondition>            skyConditions;
        private       List<TurbulenceCondition>     turbulenceConditions;
        private       List<IcingCondition>          icingConditions;

        public Builder( @NonNull LatLng coordinate, @NonNull String identifier )
        {
            this.coordinate = coordinate;
            this.identifier = identifier;
        }

        public final Builder elevation( @Nullable DataValue elevation )
        {
            this.elevation = elevation;
            return this;
        }

        public final Builder reportType( @AircraftReport.Type int reportType )
        {
            this.reportType = reportType;
            return this;
        }

        /**
         * No IntDef restricts this value, so any int is stored, negative ones included.
         */
        public final Builder flightLevel( int flightLevel )
        {
            this.flightLevel = flightLevel;
            return this;
        }

        /**
         * Unlike AirSigMet's text setters, these accept null explicitly; a null simply leaves the
         * field unset on the built report.
         */
        public final Builder rawText( @Nullable String rawText )
        {
            this.rawText = rawText;
            return this;
        }

        public final Builder weatherEncoded( @Nullable String weatherEncoded )
        {
            this.weatherEncoded = weatherEncoded;
            return this;
        }

        public final Builder weatherDecoded( @Nullable String weatherDecoded )
        {
            this.weatherDecoded = weatherDecoded;
            return this;
        }

        public final Builder temperature( @Nullable DataValue temperature )
        {
            this.temperature = temperature;
            return this;
        }

        public final Builder visibility( @Nullable DataValue visibility )
        {
            this.visibility = visibility;
            return this;
        }

        public final Builder windSpeed( @Nullable DataValue windSpeed )
        {
            this.windSpeed = windSpeed;
            return this;
        }

        public final Builder windDirection( @Nullable DataValue windDirection )
        {
            this.windDirection = windDirection;
            return this;
        }

        public final Builder windVerticalGust( @Nullable DataValue windVerticalGust )
        {
            this.windVerticalGust = windVerticalGust;
            return this;
        }

        /**
         * null is accepted here and ends up as an empty list on the built report.
         */
        public final Builder skyConditions( @Nullable List<SkyCondition> skyConditions )
        {
            this.skyConditions = skyConditions;
            return this;
        }

        public final Builder turbulenceConditions( @Nullable List<TurbulenceCondition> turbulenceConditions )
        {
            this.turbulenceConditions = turbulenceConditions;
            return this;
        }

        public final Builder icingConditions( @Nullable List<IcingCondition> icingConditions )
        {
            this.icingConditions = icingConditions;
            return this;
        }

        /**
         * Each call builds a new report from the builder's current state. Reports built from the
         * same builder wrap the same list objects, so a later change to one of those lists shows
         * in all of them.
         */
        public final AircraftReport build() { return new AircraftReport( this ); }
    }

    /**
     * The two ints are compared first, then identifier and coordinate through their own equals
     * (LatLng.equals for the coordinate). The nullable readings follow, and the three lists come
     * last because List.equals walks every element in order.
     */
    @Override
    public final boolean equals( Object o )
    {
        if( this==o ) return true; if( o==null || getClass()!=o.getClass() ) return false;

        AircraftReport that = (AircraftReport)o;

        if( reportType!=that.reportType ) return false;
        if( flightLevel!=that.flightLevel ) return false;
        if( !identifier.equals(that.identifier) ) return false;
        if( !coordinate.equals(that.coordinate) ) return false;
        if( elevation!=null ? !elevation.equals(that.elevation) : that.elevation!=null ) return false;
        if( rawText!=null ? !rawText.equals(that.rawText) : that.rawText!=null ) return false;
        if( weatherEncoded!=null ? !weatherEncoded.equals(that.weatherEncoded) : that.weatherEncoded!=null ) return false;
        if( weatherDecoded!=null ? !weatherDecoded.equals(that.weatherDecoded) : that.weatherDecoded!=null ) return false;
        if( temperature!=null ? !temperature.equals(that.temperature) : that.temperature!=null ) return false;
        if( visibility!=null ? !visibility.equals(that.visibility) : that.visibility!=null ) return false;
        if( windSpeed!=null ? !windSpeed.equals(that.windSpeed) : that.windSpeed!=null ) return false;
        if( windDirection!=null ? !windDirection.equals(that.windDirection) : that.windDirection!=null ) return false;
        if( windVerticalGust!=null ? !windVerticalGust.equals(that.windVerticalGust) : that.windVerticalGust!=null ) return false;
        // Order matters here: the same conditions in a different sequence make two reports
        // unequal.
        if( skyConditions!=null ? !skyConditions.equals(that.skyConditions) : that.skyConditions!=null ) return false;
        if( turbulenceConditions!=null ? !turbulenceConditions.equals(that.turbulenceConditions) : that.turbulenceConditions!=null )
        {
            return false;
        }
        return icingConditions!=null ? icingConditions.equals(that.icingConditions) : that.icingConditions==null;
    }

    /**
     * Starts from identifier.hashCode() instead of a constant, then folds the remaining fifteen
     * fields with multiplier 31 in declaration order, keeping it consistent with equals.
     */
    @Override
    public final int hashCode()
    {
        int result = identifier.hashCode();
        result = 31*result + coordinate.hashCode();
        result = 31*result + (elevation!=null ? elevation.hashCode() : 0);
        result = 31*result + reportType;
        result = 31*result + flightLevel;
        result = 31*result + (rawText!=null ? rawText.hashCode() : 0);
        result = 31*result + (weatherEncoded!=null ? weatherEncoded.hashCode() : 0);
        result = 31*result + (weatherDecoded!=null ? weatherDecoded.hashCode() : 0);
        result = 31*result + (temperature!=null ? temperature.hashCode() : 0);
        result = 31*result + (visibility!=null ? visibility.hashCode() : 0);
        result = 31*result + (windSpeed!=null ? windSpeed.hashCode() : 0);
        result = 31*result + (windDirection!=null ? windDirection.hashCode() : 0);
        result = 31*result + (windVerticalGust!=null ? windVerticalGust.hashCode() : 0);
        // A list's hash combines its elements' hashCode in order, so each condition's hash and
        // position feed into the report's hash.
        result = 31*result + (skyConditions!=null ? skyConditions.hashCode() : 0);
        result = 31*result + (turbulenceConditions!=null ? turbulenceConditions.hashCode() : 0);
        result = 31*result + (icingConditions!=null ? icingConditions.hashCode() : 0);
        return result;
    }
}

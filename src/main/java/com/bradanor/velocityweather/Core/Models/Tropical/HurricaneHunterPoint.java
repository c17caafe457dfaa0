/*
 * Holds one reading along an aircraft track: a required coordinate and time, a kind (base or
 * airplane) and nullable weather readings set after construction. getWindDirectionDescription
 * turns the wind direction into one of sixteen compass labels. Equality rests on coordinate, time,
 * type, temperature and altitude.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class HurricaneHunterPoint {
    public HurricaneHunterPoint(Type type,
                                @NonNull LatLng coordinate,
                                @NonNull Date time){
        // The coordinate and time both pass through Preconditions.checkNotNull; type is stored
        // without a check and may be null.
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.time = Preconditions.checkNotNull(time, "coordinate cannot be null");
        this.type = type;
    }

    public enum Type {
        BASE,
        AIRPLANE
    }

    @NonNull
    public final LatLng coordinate;
    @NonNull
    public final Date time;
    public final Type type;

    @Nullable
    public String windReport;
    @Nullable
    public String turbulenceLocation;
    @Nullable
    public String turbulenceFrequency;
    @Nullable
    public String turbulenceType;
    @Nullable
    public DataValue windDirection;
    @Nullable
    public DataValue windSpeed;
    @Nullable
    public String comments;
    @Nullable
    public String weatherType;
    @Nullable
    public DataValue temperature;
    @Nullable
    public DataValue altitude;

    @NonNull
    public String getWindDirectionDescription(){
        // A null windDirection counts as 0. intValue drops the fraction before the modulo, so
        // 725.6 becomes 725 and then 5, which gives "N". A negative value keeps its sign under %,
        // falls below 11.25 and also yields "N".
        double dir = Double.valueOf(((windDirection != null) ? windDirection.getSourceValue() : 0)).intValue() % 360;

        // Each label covers a 22.5-degree sector centred on its heading; 200 falls between 191.25
        // and 213.75 and gives "SSW".
        return (dir < 11.25) ? "N" : (dir < 33.75)? "NNE" : (dir < 56.25)? "NE" :
                (dir < 78.75)? "ENE" : (dir < 101.25)? "E" : (dir < 123.75)? "ESE" :
                        (dir < 146.25)? "SE" : (dir < 168.75)? "SSE" : (dir < 191.25)? "S" :
                                (dir < 213.75)? "SSW" : (dir < 236.25)? "SW" : (dir < 258.75)? "WSW" :
                                        (dir < 281.25)? "W" : (dir < 303.75)? "WNW" : (dir < 326.25)? "NW" :
                                                (dir < 348.74)? "NNW" : "N";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HurricaneHunterPoint haObj = (HurricaneHunterPoint) o;
        return Objects.equals(coordinate, haObj.coordinate) &&
                Objects.equals(time, haObj.time) &&
                Objects.equals(type, haObj.type) &&
                Objects.equals(temperature, haObj.temperature) &&
                Objects.equals(altitude, haObj.altitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, time, type, temperature, altitude);
    }
}

/*
 * Holds a named storm forecast: a required name and list of cyclone points, plus a nullable cone
 * polygon, source, type, speed, direction, pressure and issue time assigned after construction.
 * TropicalCyclone copies these forecast fields when built from a cone. getWindDirectionDescription
 * labels the direction with one of sixteen compass points.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class TropicalConeForecast extends APIModel {
    public TropicalConeForecast(@NonNull String name,
                        @NonNull @Size(min = 1) List<TropicalCyclonePoint> points){
        this.name = Preconditions.checkNotNull(name, "name cannot be null");
        this.tropicalPoints = Preconditions.checkNotNullOrEmpty(points, "hosts cannot be null or empty");
    }

    @NonNull
    public final String name;
    @NonNull
    @Size(min = 1)
    public final List<TropicalCyclonePoint> tropicalPoints;
    @Nullable
    public List<LatLng> polygonPoints;
    @Nullable
    public String source;
    @Nullable
    public String type;
    @Nullable
    public DataValue speed;
    @Nullable
    public DataValue direction;
    @Nullable
    public DataValue pressure;
    @Nullable
    public Date issueTime;

    @NonNull
    public String getWindDirectionDescription(){
        // A null direction counts as 0 and gives "N". The fraction is dropped before % 360, so
        // 370.9 becomes 370 and then 10, also "N". Values from 11.25 upward step through
        // 22.5-degree sectors; for example, 95 gives "E".
        double dir = Double.valueOf(((direction != null) ? direction.getSourceValue() : 0)).intValue() % 360;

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
        TropicalConeForecast tcObj = (TropicalConeForecast) o;
        // Every field except issueTime takes part, so two forecasts that differ only in issue time
        // compare equal; hashCode hashes the same eight fields.
        return Objects.equals(name, tcObj.name)
                && Objects.equals(tropicalPoints, tcObj.tropicalPoints)
                && Objects.equals(polygonPoints, tcObj.polygonPoints)
                && Objects.equals(source, tcObj.source)
                && Objects.equals(type, tcObj.type)
                && Objects.equals(speed, tcObj.speed)
                && Objects.equals(direction, tcObj.direction)
                && Objects.equals(pressure, tcObj.pressure);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, tropicalPoints, polygonPoints, source, type, speed, direction, pressure);
    }
}

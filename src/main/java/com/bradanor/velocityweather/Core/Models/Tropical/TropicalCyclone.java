/*
 * Merges a storm's past track and its forecast cone into one model. The three constructors take a
 * history, a cone or both; the name and the two point lists come from these, and the bounds box is
 * then computed over every point. Forecast details such as the cone polygon, source, type, speed,
 * direction and pressure are copied from the cone when one is given and stay null otherwise.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TropicalCyclone extends APIModel {
    public TropicalCyclone(@NonNull TropicalHistory history, @NonNull TropicalConeForecast cone){
        Preconditions.checkNotNull(history, "history cannot be null");
        Preconditions.checkNotNull(cone, "cone cannot be null");

        // Names are matched ignoring case and the cone's spelling is kept, so "Alpha" and "ALPHA"
        // combine under the cone's name; differing names throw IllegalArgumentException.
        if (!history.name.equalsIgnoreCase(cone.name)){
            throw new IllegalArgumentException("History and cone must have the same name");
        }

        this.name = cone.name;
        // The lists are taken by reference, not copied, so later changes to the history's or
        // cone's lists show up here, while bounds stays as computed now.
        this.historyPoints = history.tropicalPoints;
        this.conePoints = cone.tropicalPoints;

        // computeBounds reads both point lists, so it must run after they are assigned.
        this.bounds = computeBounds();
        applyForecast(cone);
    }

    public TropicalCyclone(@NonNull TropicalHistory history){
        Preconditions.checkNotNull(history, "history cannot be null");

        this.name = history.name;
        this.historyPoints = history.tropicalPoints;
        // An empty cone list keeps conePoints non-null for containsPoint and computeBounds.
        this.conePoints = new ArrayList<>();

        this.bounds = computeBounds();
    }

    public TropicalCyclone(@NonNull TropicalConeForecast cone){
        Preconditions.checkNotNull(cone, "cone cannot be null");

        this.name = cone.name;
        this.historyPoints = new ArrayList<>();
        this.conePoints = cone.tropicalPoints;

        this.bounds = computeBounds();
        applyForecast(cone);
    }

    private void applyForecast(TropicalConeForecast cone){
        this.polygonPoints = cone.polygonPoints;
        this.source = cone.source;
        this.type = cone.type;
        this.direction = cone.direction;
        this.speed = cone.speed;
        this.pressure = cone.pressure;
    }

    /**
     * Cone points and then history points go into one builder; build throws IllegalStateException
     * if no point was included, so at least one list must be non-empty.
     */
    private LatLngBounds computeBounds(){
        final LatLngBounds.Builder builder = LatLngBounds.builder();

        List<TropicalCyclonePoint> points = new ArrayList<>();
        points.addAll(this.conePoints);
        points.addAll(this.historyPoints);

        for (TropicalCyclonePoint tcPoint : points) {
            builder.include(tcPoint.coordinate);
        }

        return builder.build();
    }

    @NonNull final public String name;
    @NonNull
    public final List<TropicalCyclonePoint> historyPoints;
    @NonNull
    public final List<TropicalCyclonePoint> conePoints;
    @NonNull
    public final LatLngBounds bounds;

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

    /**
     * Matches by TropicalCyclonePoint.equals, checking the cone first and then the history.
     */
    public boolean containsPoint(TropicalCyclonePoint tcPoint){
        return this.conePoints.contains(tcPoint) ||
               this.historyPoints.contains(tcPoint);
    }

    @NonNull
    public String getWindDirectionDescription(){
        // Same labelling as the cone's: a null direction gives "N", and 250 falls between 236.25
        // and 258.75 and gives "WSW".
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

        // Only the name and the two point lists decide equality; the copied forecast fields do
        // not.
        TropicalCyclone tcObj = (TropicalCyclone) o;
        return Objects.equals(name, tcObj.name) &&
               Objects.equals(historyPoints, tcObj.historyPoints) &&
               Objects.equals(conePoints, tcObj.conePoints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, conePoints, historyPoints, polygonPoints, source, type, speed, direction, pressure);
    }
}

/*
 * A list of cone forecasts with a lookup by name.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public final class TropicalConeForecastArray extends APIList<TropicalConeForecast> {
    public TropicalConeForecastArray(){
        super();
    }
    public TropicalConeForecastArray(List<TropicalConeForecast> items){
        super(items);
    }
    /**
     * Walks the list in iteration order and returns the first forecast whose name matches ignoring
     * case, so with duplicate names the later ones are never returned; an unmatched name gives
     * null.
     */
    @Nullable
    public final TropicalConeForecast getTropicalConeForecast(@NonNull String name){
        Preconditions.checkNotNull(name, "name cannot be null");

        for (TropicalConeForecast tropicalConeForecast : this){
            if (tropicalConeForecast.name.equalsIgnoreCase(name)){
                return tropicalConeForecast;
            }
        }
        return null;
    }
}

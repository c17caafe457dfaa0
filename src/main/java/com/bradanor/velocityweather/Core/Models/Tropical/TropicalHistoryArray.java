/*
 * A list of storm histories with a lookup by name.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public final class TropicalHistoryArray extends APIList<TropicalHistory> {
    public TropicalHistoryArray(List<TropicalHistory> items){
        super(items);
    }
    public TropicalHistoryArray() { super(); }

    /**
     * Returns the first history, in iteration order, whose name matches ignoring case, or null
     * when none does; duplicates after the first are never returned.
     */
    @Nullable
    public final TropicalHistory getTropicalConeForecast(@NonNull String name){
        Preconditions.checkNotNull(name, "name cannot be null");

        for (TropicalHistory tropicalConeForecast : this){
            if (tropicalConeForecast.name.equalsIgnoreCase(name)){
                return tropicalConeForecast;
            }
        }
        return null;
    }
}

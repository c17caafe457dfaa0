/*
 * Picks the product instance nearest a given date. The pick is accepted only when it lies within a
 * tolerance in minutes, or when the date falls inside the span the instances cover; otherwise the
 * method returns null.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ProductInstanceHelper {

    @Nullable
    public static ProductInstance getNearest(@NonNull List<ProductInstance> instances, @NonNull Date date, float toleranceMinutes) {
        // Sorting copies leaves the caller's list order untouched.
        List<ProductInstance> distanceInstances = new ArrayList<>(instances);
        List<ProductInstance> dateInstances = new ArrayList<>(instances);

        //-- Sort one by distance from date and the other by time

        Collections.sort(distanceInstances, (ProductInstance p1, ProductInstance p2) -> {
            long distance1 = Duration.between(p1.date, date);
            long distance2 = Duration.between(p2.date, date);

            if (distance1 < distance2)
                return -1;
            else if (distance1 == distance2)
                return 0;
            else
                return 1;
        });

        Collections.sort(dateInstances, (ProductInstance p1, ProductInstance p2) -> p1.date.compareTo(p2.date));

        ProductInstance nearest = CollectionUtils.getFirst(distanceInstances);
        ProductInstance first = CollectionUtils.getFirst(dateInstances);
        ProductInstance last = CollectionUtils.getLast(dateInstances);

        Date firstDate = first.date;
        Date lastDate = last.date;

        int mostRecentCompareTo = date.compareTo(firstDate);
        int furthestCompareTo = date.compareTo(lastDate);

        // Both flags true means firstDate <= date <= lastDate, the endpoints included.
        boolean isFuture = mostRecentCompareTo >= 0;
        boolean isPast = furthestCompareTo <= 0;

        long nearestInMilliseconds = (long) Math.abs(nearest.date.getTime() - date.getTime());

        // The tolerance is converted to milliseconds: 5 minutes gives 300000. A nearest instance 4
        // minutes off is returned even outside the range, while one 6 minutes off outside the
        // range gives null.
        if (nearestInMilliseconds <= (toleranceMinutes * 60.0f * 1000.0f)) {
            return nearest;
        } else if (isFuture && isPast) {
            return nearest;
        }

        return null;
    }
}

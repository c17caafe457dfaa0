/*
 * Model-view-presenter contracts for the legends bar: the view renders a set of legend items or an
 * empty state, the presenter attaches and detaches that view, and the model loads a legend
 * asynchronously into a callback.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.Set;

public interface LegendsBarContract {

    interface View {
        void showLegends(@NonNull Set<LegendItem> legends);

        void showEmptyLegendsBar();
    }

    interface Presenter {
        void start();

        void attachView(@NonNull View view);

        void detachView();
    }

    interface Model {
        void getLegend(@NonNull String code, @NonNull String config, @NonNull LegendLoaderCallback callback);
    }

    interface LegendLoaderCallback {
        void onLegendLoaded(@NonNull Legend legend);

        void onDataNotAvailable();
    }
}

package com.bradanor.velocityweather.UI.LegendsBar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Set;

/**
 * Presenter for the legends bar, holding at most one legend per product code. The view is optional
 * and is only notified while attached.
 */
public class LegendsBar implements LegendsBarContract.Presenter {

    @NonNull
    private LegendsBarContract.Model model;

    @Nullable
    private LegendsBarContract.View view;

    /**
     * LegendItem keeps identity equality, so uniqueness by product code comes from containsLegend
     * and not from the set.
     */
    private Set<LegendItem> legends = new ArraySet<>();

    public LegendsBar(@NonNull LegendsBarContract.Model model) {
        this.model = Preconditions.checkNotNull(model, "model cannot be null!");
    }

    @Override
    public void start() {

    }

    @Override
    public void attachView(@NonNull LegendsBarContract.View view) {
        this.view = view;
        notifyView();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Add legend by productCode,productConfig
     *
     * @param name    name of the product
     * @param product product code
     * @param config  product config
     */
    public void addLegend(final @Nullable String name, @NonNull final String product, @NonNull final String config) {
        Preconditions.checkNotNull(product, "productCode cannot be null");
        Preconditions.checkNotNull(config, "productConfig cannot be null");

        // This skips the model request. The check repeats in the four-argument overload because
        // the load finishes later, and the same product may have been added in the meantime.
        if (containsLegend(product)) {
            //Legend already added
            return;
        }

        model.getLegend(product, config, new LegendsBarContract.LegendLoaderCallback() {
            @Override
            public void onLegendLoaded(@NonNull Legend legend) {
                addLegend(name, product, config, legend);
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    /**
     * Add legend with legend object
     *
     * @param name    name of the product
     * @param product product code
     * @param config  product config
     * @param legend  legend to render
     */
    public void addLegend(@Nullable final String name, @NonNull final String product, @NonNull final String config, @NonNull Legend legend) {
        Preconditions.checkNotNull(product, "productCode cannot be null");
        Preconditions.checkNotNull(config, "productConfig cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");

        if (containsLegend(product)) {
            //Legend already added
            return;
        }

        LegendItem item = new LegendItem(name, product, config, legend);
        legends.add(item);

        notifyView();
    }

    /**
     * Remove legend by product code
     *
     * @param productCode product code of legend to remove
     */
    public void removeLegend(@NonNull String productCode) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        // Removes only the first match. The break stops iteration right after the set is modified.
        for (LegendItem legend : legends) {
            if (legend.getProductCode().equals(productCode)) {
                legends.remove(legend);
                break;
            }
        }

        // The view is notified even when no legend matched.
        notifyView();
    }

    /**
     * Remove all legends
     */
    public void removeLegends() {
        legends.clear();
        notifyView();
    }

    /**
     * Get count legends in view
     *
     * @return legends count
     */
    public int getCountLegends() {
        return legends.size();
    }

    /**
     * Returns {@code true} if this view already has legend with the given product code, {@code
     * false} otherwise
     *
     * @param productCode product code
     * @return whether the legend is already added
     */
    public boolean containsLegend(@NonNull String productCode) {
        for (LegendItem legend : legends) {
            if (legend.getProductCode().equals(productCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Without a view, changes are kept in the set but not shown.
     */
    private void notifyView() {
        if (view == null) {
            return;
        }

        // An empty set shows the empty state instead of passing an empty set to the view.
        if (CollectionUtils.notEmpty(legends)) {
            view.showLegends(legends);
        } else {
            view.showEmptyLegendsBar();
        }
    }
}

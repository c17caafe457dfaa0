/*
 * Map layer that shows storm vectors. On creation it reads the options and asks the
 * subclass-supplied loader for the vectors, then passes those whose type is listed in displayTypes
 * to StormVectorsPresenter for drawing. Selecting a marker swaps its icon and draws its fan; when
 * the vector has a fan, the layer also requests the cities inside it, which come back through
 * onCitiesLoaded as extra markers. The loader, presenter and info window adapter are created in
 * onCreate, so the other methods rely on it having run first. onDestroy cancels loading and
 * removes everything drawn.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class StormVectorsLayer extends Layer implements StormVectorsLayerContract.LoadCitiesCallback,
		StormVectorsLayerContract.LoadStormVectorsCallback {

	/* Fields */
	private List<String> displayTypes;

	@Nullable
	private OnStormVectorClickListener clickListener;

	@Nullable
	private OnStormVectorInfowWindowClickListener infoWindowClickListener;

	@Nullable
	private String nexradSite;

	private StormVectorsPresenter presenter;

	private StormVectorsLayerContract.Loader loader;

	private StormVectorsLayerContract.InfoWindowAdapter infoWindowAdapter;

	/* Methods */
	/**
	 * Returns Loader
	 * **/
	public abstract StormVectorsLayerContract.Loader getLoader();

	/**
	 * Shared by both loader callbacks. A missing vector list or city list is ignored and leaves
	 * the map as it is.
	 */
	@Override
	public void onDataNotAvailable() {}

	@Override
	protected void onCreate(LayerOptions options) {
		StormVectorsLayerOptions vectorLayerOptions = Preconditions.checkInstanceOf(options, StormVectorsLayerOptions.class);
		this.displayTypes = vectorLayerOptions.displayTypes;
		this.nexradSite = vectorLayerOptions.nexradSite;

		// The presenter gets this layer for adding map objects, and the layer's z index for vector
		// and city markers.
		presenter = new StormVectorsPresenter(getContext(), this, getZIndex());

		loader = getLoader();
		loader.getStormVectors(this.nexradSite, this);

		// The default adapter is assigned here every time, so a custom one from
		// setInfoWindowAdapter takes effect only if it is set after onCreate.
		infoWindowAdapter = new StormVectorInfoWindowAdapter(getContext());
	}

	@Override
	public void onCitiesLoaded(StormVector stormVector, List<Placemark> cities) {
		// City markers are drawn before the listener is told. Only cities ranked above 5 get
		// markers (see addCityMarkers), but the listener receives the full list.
		presenter.addCityMarkers(cities);
		if (clickListener != null) {
			clickListener.onReceivedPlacemarks(stormVector, cities);
		}
	}

	@Override
	protected void onDestroy() {
		loader.cancel();
		loader = null;

		presenter.clearVectors();

		this.infoWindowAdapter = null;
		this.clickListener = null;
	}

	@Override
	protected void onDeselectMarker(@NonNull Marker marker) {
		this.presenter.deselectVector(marker);
	}

	@Override
	protected boolean onSelectMarker(@NonNull Marker marker) {
		// Canceling clears the loader's current request, so a late city response for the
		// previously selected vector is dropped instead of being drawn around this selection.
		loader.cancel(); // Cancel any other tasks
		this.presenter.onSelectMarker(marker);
		StormVector vector = this.presenter.getVector(marker);

		// If the vector has a fan, fetch the cities inside of the fan polygon.
		if (vector.fan != null) {
			loader.requestCities(vector, this);
		}

		// When isUseInfoWindow is false, the marker is selected without showing a window.
		if (isUseInfoWindow()) {
			marker.showInfoWindow();
		}

		if (clickListener != null) {
			clickListener.onClick(vector);
		}

		return true;
	}

	@Override
	protected void onInfoWindowClick(Marker marker) {
		StormVector vector = this.presenter.getVector(marker);

		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(vector);
		}
	}

	//region Info Window Methods
	@Override
	@Nullable
	protected View getInfoWindow(Context context, Marker marker) {
		StormVector vector = this.presenter.getVector(marker);
		return this.infoWindowAdapter.getInfoWindow(vector);
	}

	@Override
	@Nullable
	protected View getInfoContents(Context context, Marker marker) {
		StormVector vector = this.presenter.getVector(marker);
		return this.infoWindowAdapter.getInfoContents(vector);
	}
	//endregion

	//region Setters
	/**
	 * Sets a custom info window adapter
	 *
	 * @param adapter the adapter.
	 */
	public void setInfoWindowAdapter(@NonNull StormVectorsLayerContract.InfoWindowAdapter adapter) {
		Preconditions.checkNotNull(adapter, "infoWindowAdapter cannot be null");
		this.infoWindowAdapter = adapter;
	}

	public void setOnStormVectorClickListener(@Nullable OnStormVectorClickListener listener) {
		clickListener = listener;
	}

	public void setOnStormVectorInfowWindowClickListener(@Nullable OnStormVectorInfowWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
	//endregion

	@Override
	public void onStormVectorsLoaded(List<StormVector> vectors) {
		for (StormVector v : vectors) {
			// Vectors whose type is not in displayTypes are skipped, so an empty list draws
			// nothing.
			if (this.displayTypes.contains(v.type)) {
				this.presenter.addStormVector(v);
			}
		}
	}

	//region Classes
	public interface OnStormVectorClickListener {
		void onClick(StormVector vector);

		void onReceivedPlacemarks(StormVector vector, List<Placemark> cities);
	}

	public interface OnStormVectorInfowWindowClickListener {
		void onInfoWindowClick(StormVector vector);
	}
	//endregion
}

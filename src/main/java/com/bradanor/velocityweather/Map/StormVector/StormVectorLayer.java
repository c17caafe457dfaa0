/*
 * Puts one marker and one arrow polyline on the map for each storm vector, tracks which marker is
 * selected, and builds the selected marker's info window. layerDidLoad records each marker and
 * arrow against the same StormVectorModel instance, which is how selection finds the arrow
 * belonging to a marker. Selecting a marker swaps the icons, adds a cone border and a shaded cone
 * polygon for it, and raises its arrow. Only one cone pair exists at a time. layerDidUnload
 * removes every map object and clears both maps.
 */
package com.bradanor.velocityweather.Map.StormVector;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.Layer.OnRefreshLayerCallback;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StormVectorLayer extends Layer {
    private List<StormVector> vectors;

    /**
     * This is the draw order restored to arrows when they are deselected. The default 0.7 is
     * replaced by the options on load.
     */
    private float zIndex;
    /**
     * These are the cone overlays of the currently selected marker. Both are null when nothing is
     * selected.
     */
    private Polyline coneBorder;
    private Polygon conePolygon;

    /**
     * For each vector, both maps hold the same model object, and onSelectMarker compares models by
     * identity.
     */
    private Map<Marker, StormVectorModel> markerModels;
    private Map<Polyline, StormVectorModel> arrowModels;


    public StormVectorLayer() {
        super();
        this.markerModels = new HashMap<>();
        this.arrowModels = new HashMap<>();
        this.zIndex = 0.7f;
    }

    public void layerDidLoad(LayerOptions options) {
        StormVectorLayerOptions vectorLayerOptions = (StormVectorLayerOptions)options;

        this.zIndex = vectorLayerOptions.getZIndex();
        this.vectors = vectorLayerOptions.getVectors();

        // A LayerException stops the loop. Vectors added before it stay on the map and in both
        // maps, and the remaining vectors are skipped.
        try {
            for (StormVector vector : this.vectors) {
                // Vectors without speed or heading get no marker or arrow, so they can never be
                // selected or shown in an info window.
                if (vector.speed == null || vector.heading == null ) continue;

                StormVectorModel model = new StormVectorModel(vector, this.getScale());
                BitmapDescriptor icon = this.getVectorIcon(vector, false);
                Marker marker = this.addMarker(model.createMarkerOptions().icon(icon));
                Polyline arrow = this.addPolyline(model.createArrowOptions(getZIndex()));

                this.markerModels.put(marker, model);
                this.arrowModels.put(arrow, model);
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    public void layerDidUnload() {
        for (Marker marker : this.markerModels.keySet()) {
            marker.remove();
        }
        this.markerModels.clear();

        for (Polyline arrow : this.arrowModels.keySet()) {
            arrow.remove();
        }
        this.arrowModels.clear();

        // The cone is cleared too, so a later load starts with nothing selected.
        if (this.coneBorder != null) {
            this.coneBorder.remove();
            this.coneBorder = null;
        }

        if (this.conePolygon != null) {
            this.conePolygon.remove();
            this.conePolygon = null;
        }
    }

    public void onSelectMarker(Marker marker) {
        // The old cone is removed before anything else, so repeated selections never stack cones.
        // With a null marker, as setVisible passes, nothing matches: every marker shows its
        // unselected icon and every arrow gets its own color.
        if (this.coneBorder != null) {
            this.coneBorder.remove();
            this.coneBorder = null;
        }

        if (this.conePolygon != null) {
            this.conePolygon.remove();
            this.conePolygon = null;
        }

        for (Map.Entry<Marker, StormVectorModel> entry : this.markerModels.entrySet()) {
            StormVectorModel model = entry.getValue();
            Marker m = entry.getKey();

            if (m.equals(marker)) {
                m.setIcon(this.getVectorIcon(model.getStormVector(), true));

                // If the cone cannot be added, the error is only logged, and the marker still
                // shows as selected with its info window open.
                try {
                    this.coneBorder = this.addPolyline(model.createConeBorderOptions());
                    this.conePolygon = this.addPolygon(model.createConePolygoneOptions());
                } catch (LayerException e) {
                    e.printStackTrace();
                }

                m.showInfoWindow();
            }
            else {
                m.setIcon(this.getVectorIcon(model.getStormVector(), false));
                m.hideInfoWindow();
            }
        }

        for (Map.Entry<Polyline, StormVectorModel> entry : this.arrowModels.entrySet()) {
            StormVectorModel model = entry.getValue();
            Polyline pl = entry.getKey();

            // The arrow whose model is the selected marker's model turns white at z-index 1000,
            // the same level as the cone overlays.
            if (model == this.markerModels.get(marker)) {
                pl.setColor(Color.WHITE);
                pl.setZIndex(1000);
            }
            else {
                pl.setColor(model.getColor());
                pl.setZIndex(this.zIndex);
            }
        }
    }

    public void setVisible(boolean visible) {
        // Deselecting first means no cone or info window stays behind. This happens even when the
        // layer is being made visible.
        this.onSelectMarker(null);

        for (Marker marker : this.markerModels.keySet()) {
            marker.setVisible(visible);
        }

        for (Polyline arrow : this.arrowModels.keySet()) {
            arrow.setVisible(visible);
        }
    }

    public void refresh(OnRefreshLayerCallback callback) {

    }

    public List<StormVector> getStormVectors() {
        return this.vectors;
    }

    public View getInfoView(Context context, Marker marker) {
        StormVectorModel model = markerModels.get(marker);
        // Markers that do not belong to this layer, or that have no vector, get no custom info
        // view.
        if (model == null) return null;

        StormVector sv = model.getStormVector();
        if (sv == null) return null;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.info_window_layout, null);

        TextView textView_title = (TextView)layout.findViewById(R.id.infoWindow_TextView_title);
        TextView textView_subtitle = (TextView)layout.findViewById(R.id.infoWindow_TextView_subtitle);
        ImageView imageView_weather = (ImageView)layout.findViewById(R.id.infoWindow_ImageView_weatherImage);
        ImageView imageView_arrow = (ImageView)layout.findViewById(R.id.infoWindow_ImageView_arrowImage);

        imageView_weather.setVisibility(View.GONE);
        imageView_arrow.setVisibility(View.GONE);

        String speed = "";
        if (sv.speed != null) {
            // The factors convert meters per second to miles per hour and truncate the result: 10
            // gives 36000 × 0.000621 ≈ 22.
            int speedMPH = (int) ((float) sv.speed.getSourceValue() * 60 * 60 * 0.000621371192);
            speed = String.format("%s-%d", model.windDirectionDescription(), speedMPH);
        }

        // This takes the fifth and sixth characters, so identifier must be at least six characters
        // long or substring throws.
        String identCode = sv.identifier.substring(4, 6);
        identCode = identCode.toUpperCase();

        String title = String.format("%s \"%s\" %s", sv.type.getTitle(), identCode, speed);
        String subtitle = "";

        if (sv.maxReflectivity != null) {
            subtitle += "Max DBZ " + sv.maxReflectivity.getDescription() + "\n";
        }

        if (sv.height != null) {
            if (Engine.getInstance().getMeasurementSystem() == 0) {
                // The height is rounded to the nearest 100: 1234 m gives 1200 m. In feet, 1234 ×
                // 3.28 = 4047.5, which rounds to 4000.
                long height = Math.round((float) sv.height.getSourceValue() / 100.0) * 100;

                // The line starts with a capital "At" only when it opens the subtitle. After the
                // DBZ line it reads "at", as a continuation.
                if (subtitle.equals("")) {
                    subtitle += "At " + Integer.toString((int) height) + " m\n";
                }
                else {
                    subtitle += "at " + Integer.toString((int) height) + " m\n";
                }
            }
            else {
                long height = Math.round((float) sv.height.getSourceValue() * 3.28 / 100) * 100;

                if (subtitle.equals("")) {
                    subtitle += "At " + Integer.toString((int) height) + " ft\n";
                }
                else {
                    subtitle += "at " + Integer.toString((int) height) + " ft\n";
                }
            }
        }

        if (sv.top != null) {
            if (Engine.getInstance().getMeasurementSystem() == 0) {
                long height = Math.round((float)sv.top.getSourceValue() / 100.0) * 100;
                subtitle += "Top " + Integer.toString((int)height) + " m\n";
            }
            else {
                long height = Math.round((float)sv.top.getSourceValue() * 3.28 / 100) * 100;
                subtitle += "Top " + Integer.toString((int)height) + " ft\n";
            }
        }

        // VIL is the last line, so it gets no trailing newline.
        if (sv.vil != null) {
            subtitle += "VIL " + sv.vil.getDescription();
        }

        textView_title.setText(title);
        textView_subtitle.setText(subtitle);

        return layout;
    }

    private BitmapDescriptor getVectorIcon(StormVector vector, Boolean isSelected) {
        // The icon is a 12×scale pixel square, and the cached image is chosen by size, type color
        // and selection flag.
        int width = (int)(12 * this.getScale());
        int height = (int)(12 * this.getScale());
        return StormVectorResources.getBitmapDescriptor(width, height, this.getScale(), vector.type.getColor(), isSelected);
    }
}

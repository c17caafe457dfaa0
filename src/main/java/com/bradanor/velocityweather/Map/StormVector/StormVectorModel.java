/*
 * Wraps one StormVector with a display scale and turns its points into Google Maps option objects.
 * These are a centered marker at fromPoint, an arrow polyline in the type color, and the cone
 * polygon and border that StormVectorLayer shows for a selected marker. The model also supplies
 * the vector's color and a 16-point compass label used in the info window title.
 */
package com.bradanor.velocityweather.Map.StormVector;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.StormVector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class StormVectorModel {
    private StormVector stormVector;
    private float scale;

    public StormVectorModel(StormVector stormVector, float scale) {
        this.stormVector = stormVector;
        this.scale = scale;
    }

    public MarkerOptions createMarkerOptions() {
        MarkerOptions options = new MarkerOptions()
                .position(this.stormVector.fromPoint)
                .visible(true)
                .anchor(0.5f, 0.5f);

        return options;
    }

    public PolylineOptions createArrowOptions(float zIndex) {
        // Arrow points are added in the order they are stored, and the line is 2×scale wide.
        PolylineOptions options = new PolylineOptions().color(this.getColor()).width(2 * this.scale).zIndex(zIndex);

        for (LatLng point : this.stormVector.arrowPoints) {
            options.add(point);
        }

        return options;
    }

    public PolygonOptions createConePolygoneOptions() {
        // The fill and stroke are both black at alpha 50 of 255, a faint shade that sits at
        // z-index 1000 over the arrows.
        PolygonOptions options = new PolygonOptions().zIndex(1000).fillColor(Color.argb(50, 0, 0, 0)).strokeColor(Color.argb(50, 0, 0, 0));;

        for (LatLng point : this.stormVector.polygonPoints) {
            options.add(point);
        }

        return options;
    }

    public PolylineOptions createConeBorderOptions() {
        // The border is an open two-segment line from the left point through fromPoint to the
        // right point, so the cone's far edge is left undrawn.
        PolylineOptions options = new PolylineOptions().color(this.stormVector.type.getColor()).width(2 * this.scale).zIndex(1000)
                .add(this.stormVector.leftConusPoint)
                .add(this.stormVector.fromPoint)
                .add(this.stormVector.rightConusPoint);;

        return options;
    }

    public StormVector getStormVector() {
        return this.stormVector;
    }

    public int getColor() {
        // If the vector or its type is missing, the color is 0, which is fully transparent.
        return this.stormVector != null && this.stormVector.type != null ? this.stormVector.type.getColor() : 0;
    }

    public String windDirectionDescription() {
        // The heading is turned by 180 degrees and cast to int before the modulo: heading 250.7
        // becomes 430, then 70, which gives "ENE".
        int to = (int)((float) this.stormVector.heading.getSourceValue() + 180) % 360;
        String result = "";

        // Each bound splits 22.5-degree sectors centered on the compass points. Because to is an
        // integer, "< 11.25" means at most 11. Values of 349 and above fall through to "N".
        if (to < 11.25) {
            result = "N";
        }
        else if (to < 33.75) {
            result = "NNE";
        }
        else if (to < 56.25) {
            result = "NE";
        }
        else if (to < 78.75) {
            result = "ENE";
        }
        else if (to < 101.25) {
            result = "E";
        }
        else if (to < 123.75) {
            result = "ESE";
        }
        else if (to < 146.25) {
            result = "SE";
        }
        else if (to < 168.75) {
            result = "SSE";
        }
        else if (to < 191.25) {
            result = "S";
        }
        else if (to < 213.75) {
            result = "SSW";
        }
        else if (to < 236.25) {
            result = "SW";
        }
        else if (to < 258.75) {
            result = "WSW";
        }
        else if (to < 281.25) {
            result = "W";
        }
        else if (to < 303.75) {
            result = "WNW";
        }
        else if (to < 326.25) {
            result = "NW";
        }
        else if (to < 348.74) {
            result = "NNW";
        }
        else {
            result = "N";
        }

        return  result;
    }
}

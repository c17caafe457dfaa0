/*
 * Draws one forecast model track of a spaghetti plot and manages its highlight.
 * presentSpaghettiPlotModel adds a start marker, an end marker carrying the model name as a
 * coloured label, a coloured path polyline and a wider white outline that stays hidden, all
 * through the owning Layer. Markers are matched to this model by comparing their title with the
 * model code, ignoring case, so onSelectMarker and onDeselect ignore markers of other models. The
 * first selection adds markers for the interior points, later selections and deselections only
 * show or hide them, and removeSpaghettiPlotModel takes everything off the map.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpaghettiPlotModelPresenter
{
    private float zIndex = 0;

    /**
     * System display density converts the dp sizes below into pixels for icons and line widths.
     */
    private float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Set by presentSpaghettiPlotModel. The selection and lookup methods call
     * getModel().getCode(), so that call has to come first.
     */
    @Nullable private SpaghettiPlotModel model;
    private Polyline pathPolyline;
    private Polyline outlinePolyline;

    private Marker startMarker;
    private Marker endMarker;
    /**
     * Stays empty until the first selection; removeSpaghettiPlotModel empties it again.
     */
    private List<Marker> pointMarkers = new ArrayList<>();

    private @Nullable OnSpaghettiPlotModelPointClickListener pointClickListener;

    private Context context;
    private Layer layer;

    /**
     * The start marker swaps between these two icons on select and deselect, and the interior
     * markers always use the highlight icon.
     */
    private BitmapDescriptor normalIcon;
    private BitmapDescriptor highlightIcon;

    public interface OnSpaghettiPlotModelPointClickListener
    {
        void onSpaghettiPlotModelPointClick(SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, SpaghettiPlotPoint point);
    }

    public SpaghettiPlotModelPresenter(Context context, Layer layer, float zIndex)
    {
        super();
        this.layer = layer;
        this.zIndex = zIndex;
        this.context = context;
    }

    public void presentSpaghettiPlotModel(@NonNull SpaghettiPlotModel model)
    {
        model = Preconditions.checkNotNull(model, "mModel cannot be null");
        this.model = model;

        List<SpaghettiPlotPoint> modelPoints = model.points;

        // A model with two points or fewer is stored but draws nothing, so no markers or lines
        // exist for it.
        if (modelPoints.size() > 2)
        {
            SpaghettiPlotPoint firstModelPoint = modelPoints.get(0);
            // The 15 dp icon size gives 30 px square icons at density 2.0.
            int iconSize = (int) (15 * density);


            // add start marker
            this.normalIcon = SpaghettiMarkerFactory.getMarkerDescriptor(iconSize, iconSize, model.color, false, density);
            this.highlightIcon = SpaghettiMarkerFactory.getMarkerDescriptor(iconSize, iconSize, model.color, true, density);

            this.startMarker = addMarker(new MarkerOptions()
                    .position(firstModelPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(this.normalIcon)
                    .title(model.getCode())
                    .zIndex(this.zIndex));
            this.startMarker.setTag(firstModelPoint);


            //add end marker
            SpaghettiPlotPoint lastModelPoint = modelPoints.get(modelPoints.size() - 1);
            int color = model.color;
            // Each channel is lowered by 100 and clamped at 0, and Color.rgb makes the result
            // fully opaque. For example, channels 200, 150 and 60 become 100, 50 and 0.
            int darkerColor = Color.rgb(
                    Color.red(color) - 100 > 0 ? Color.red(color) - 100 : 0,
                    Color.green(color) - 100 > 0 ? Color.green(color) - 100 : 0,
                    Color.blue(color) - 100 > 0 ? Color.blue(color) - 100 : 0);
            String modelName = model.name;

            // The key combines icon size, label colour and model name, so each distinct label is
            // drawn once and then reused across models and plots.
            String modelDescriptorKey = String.format(Locale.US, "Spaghetti_Text_%d_%d_%s", iconSize, darkerColor, modelName);
            BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(modelDescriptorKey);

            // The descriptor cache is checked first. On a miss the bitmap cache is tried, and a
            // missing or recycled bitmap is drawn again before it is wrapped in a descriptor and
            // cached.
            if(bitmapDescriptor == null)
            {
                String bitmapKey = String.format(Locale.US, "Spaghetti_Text_%d_%d_%s", iconSize, darkerColor, modelName);

                Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(bitmapKey);

                if (bitmap == null || bitmap.isRecycled())
                {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Text height is 80% of the icon size, and the bitmap width is the measured
                    // text width plus 20%. With iconSize 30 the text size is 24, and text that
                    // measures 50 px gives a 60 by 30 bitmap.
                    float textSize = iconSize * 0.8f;
                    p.setTextSize(textSize);
                    p.setColor(darkerColor);
                    float padding = 1.2f;
                    float textBounds = p.measureText(modelName);

                    bitmap = Bitmap.createBitmap((int) (textBounds * padding), iconSize, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    float left = 0;
                    float top = 0;
                    float right = bitmap.getWidth();
                    float bottom = bitmap.getHeight();

                    // The paint still holds darkerColor here, so this rectangle fills the whole
                    // bitmap as the label background. Only then is the paint switched to white for
                    // the text.
                    canvas.drawRect(new RectF(left, top, right, bottom), p);
                    p.setColor(Color.WHITE);
                    // Text starts at 10% of the width, 6 px in the example above, with its
                    // baseline at textSize.
                    canvas.drawText(modelName, right * 0.1f, textSize, p);

                    MediaManager.getInstance().addBitmapToCache(bitmapKey, bitmap);
                }

                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                MediaManager.getInstance().addBitmapDescriptorToCache(modelDescriptorKey, bitmapDescriptor);
            }

            this.endMarker = addMarker(new MarkerOptions()
                    .position(lastModelPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor)
                    .title(model.getCode())
                    .zIndex(this.zIndex));
            this.endMarker.setTag(lastModelPoint);


            // add polyline for model path
            PolylineOptions pathOptions  = new PolylineOptions();
            pathOptions.zIndex(zIndex);
            pathOptions.width(2 * density);

            // A colour of 0 falls back to a fixed default stroke colour.
            int strokeColor = (model.color != 0 ? model.color : Color.parseColor("#C82D71AD"));
            pathOptions.color(strokeColor);

            for (SpaghettiPlotPoint point : modelPoints)
            {
                pathOptions.add(point.coordinate);
            }
            this.pathPolyline = addPolyline(pathOptions);

            // add white polyline for highlighted state
            pathOptions.zIndex(zIndex + Float.MIN_VALUE);
            pathOptions.width(4 * density);
            pathOptions.color(Color.WHITE);

            this.outlinePolyline = addPolyline(pathOptions);
            this.outlinePolyline.setVisible(false);
        }
    }

    public void removeSpaghettiPlotModel()
    {
        if (this.pathPolyline != null)
        {
            this.pathPolyline.remove();
        }

        if (this.outlinePolyline != null)
        {
            this.outlinePolyline.remove();
        }

        if (this.startMarker != null)
        {
            removeMarker(this.startMarker);
        }

        if (this.endMarker != null)
        {
            removeMarker(this.endMarker);
        }

        for (Marker marker : this.pointMarkers)
        {
            if (marker != null)
            {
                removeMarker(marker);
            }
        }
        this.pointMarkers.clear();
    }

    public boolean isContainsMarker(Marker marker)
    {
        // Uses the same case-insensitive title-to-code match that decides whether the selection
        // methods react to a marker.
        return marker.getTitle().equalsIgnoreCase(getModel().getCode());
    }

    public void onSelectMarker(Marker marker)
    {
        if (!marker.getTitle().equalsIgnoreCase(getModel().getCode()))
        {
            return;
        }

        if (this.outlinePolyline != null)
        {
            this.outlinePolyline.setVisible(true);
        }

        if (this.pathPolyline != null)
        {
            // Raising the path to z-index 1000 lifts the selected track above the layer's other
            // tracks, which sit at the layer z-index (998 by default).
            this.pathPolyline.setZIndex(1000);
        }

        if (this.startMarker != null)
        {
            this.startMarker.setIcon(highlightIcon);
        }

        if (this.pointMarkers.isEmpty())
        {
            // add only middle markers
            List<SpaghettiPlotPoint> modelPoints = model.points;
            // Only indices 1 to size-2 get markers, because the start and end points already have
            // theirs. For a five-point model, indices 1, 2 and 3 are added.
            for (int i = 1; i < modelPoints.size() - 1; i++)
            {

                SpaghettiPlotPoint point = modelPoints.get(i);

                Marker pointMarker = addMarker(new MarkerOptions()
                        .position(point.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(this.highlightIcon)
                        .title(model.getCode())
                        .zIndex(this.zIndex));
                pointMarker.setTag(point);
                this.pointMarkers.add(pointMarker);
            }

        }
        else
        {
            for (Marker pointMarker : this.pointMarkers)
            {
                pointMarker.setVisible(true);
            }
        }

        // Listen click
        if (this.pointClickListener != null)
        {
            // Fires for every matching selection and passes the point tagged on the tapped marker,
            // which can be the start, end or an interior point.
            this.pointClickListener.onSpaghettiPlotModelPointClick(this, (SpaghettiPlotPoint) marker.getTag());
        }
    }

    public void onDeselect(Marker marker)
    {
        if (!marker.getTitle().equalsIgnoreCase(getModel().getCode()))
        {
            return;
        }

        if (this.outlinePolyline != null)
        {
            this.outlinePolyline.setVisible(false);
        }

        if (this.pathPolyline != null)
        {
            // Moves the path back down from the raised 1000 level to the layer z-index.
            this.pathPolyline.setZIndex(this.zIndex + Float.MIN_VALUE);
        }

        if (this.startMarker != null)
        {
            this.startMarker.setIcon(normalIcon);
        }

        // The interior markers are only hidden, so the next selection can reuse them without
        // adding them again.
        for (Marker pointMarker : this.pointMarkers)
        {
            pointMarker.setVisible(false);
        }
    }

    public void setPointClickListener(OnSpaghettiPlotModelPointClickListener listener)
    {
        pointClickListener = listener;
    }

    public SpaghettiPlotModel getModel()
    {
        return this.model;
    }

    // PRIVATE
    private Polyline addPolyline(PolylineOptions options)
    {
        return layer.addPolyline(options);
    }

    private Marker addMarker(MarkerOptions options)
    {
        return layer.addMarker(options);
    }

    private void removeMarker(@NonNull Marker marker)
    {
        layer.removeMarker(marker);
    }
}

/*
 * Draws one hurricane hunter on a map layer as a yellow route polyline plus one marker per point,
 * and keeps track of which marker belongs to which point so that later selections can be resolved.
 * presentHurricaneHunter gets or builds three shared icons through the MediaManager caches, then
 * adds the line and the markers through the Layer; removeHurricaneHunter takes both off again.
 * onSelectMarker and onDeselectMarker ignore markers this presenter did not add, swap the icon of
 * base points, and report selections to the single point click listener. presentHurricaneHunter
 * has to run before the selection methods, because it fills the icons and the marker map they rely
 * on.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HurricaneHunterPresenter
{
    /**
     * Passes the presenter along with the point, so the owner can map the clicked point back to
     * this presenter's hunter without searching.
     */
    public interface OnHurricaneHunterPointClickListener
    {
        void OnHurricaneHunterPointClick(@NonNull HurricaneHunterPresenter presenter, @NonNull HurricaneHunterPoint point);
    }


    // Member fields

    private Layer layer;
    /**
     * Applied to both the route line and every marker, so the whole hunter draws at the layer's
     * depth.
     */
    private float zIndex;
    private Context context;

    /**
     * Set by presentHurricaneHunter and returned by getHurricaneHunter; null until the first
     * presentation.
     */
    private HurricaneHunter hunter;

    /**
     * All three icons are looked up in the MediaManager caches by name, so every presenter reuses
     * the same bitmaps; removal nulls these fields but leaves the cache entries in place.
     */
    private BitmapDescriptor airplaneIcon;
    private BitmapDescriptor selectedIcon;
    private BitmapDescriptor unselectedIcon;

    /**
     * Kept so that removeHurricaneHunter can take the line off the map; null when nothing is
     * shown.
     */
    private Polyline routeLine;
    /**
     * Holds only the markers this presenter added, which is how the selection methods tell their
     * own markers apart from others on the layer.
     */
    private Map<Marker, HurricaneHunterPoint> pointsByMarker = new HashMap<>();

    private OnHurricaneHunterPointClickListener pointClickListener;


    // Constructor

    public HurricaneHunterPresenter(Context context, Layer layer, float zIndex)
    {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }


    // Presentation

    public void presentHurricaneHunter(@NonNull HurricaneHunter hurricaneHunter)
    {
        // Rejects null up front, before any icon work or drawing happens.
        hunter = Preconditions.checkNotNull(hurricaneHunter, "hurricaneHunter cannot be null");

        // Lookups go to the descriptor cache first, then to the bitmap cache, and only then draw a
        // new bitmap, so the costly drawing runs only when both caches miss.
        selectedIcon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Selected");

        if( selectedIcon == null ) {

            Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Selected");

            // A recycled cached bitmap can no longer be drawn, so it is treated like a cache miss
            // and drawn again.
            if( bitmap == null || bitmap.isRecycled() ) {

                final float CircleRadiusDips = 25f;

                float density = context.getResources().getDisplayMetrics().density;
                // Example: at density 2.0 the bitmap is 50 by 50 pixels, centred at 25,25, with a
                // fill radius of 12.
                int height = (int) (CircleRadiusDips * density);
                int width = (int) (CircleRadiusDips * density);

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                int cx = width / 2;
                int cy = height / 2;
                // A quarter-height radius leaves room around the disc for the stroked rings, which
                // would otherwise be clipped at the bitmap edge.
                int radius = height / 4;

                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(Color.argb(255, 239, 130, 61));
                paint.setStrokeWidth(3 * density);
                paint.setStyle(Paint.Style.STROKE);

                // Same radius as the fill, now stroked, so the ring sits on the edge of the white
                // disc.
                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(Color.argb(200, 45, 113, 173));
                paint.setStrokeWidth(4 * density);

                // This outer ring exists only in the selected icon; at density 2.0 its radius is
                // 12 + 6 = 18, and its 8-pixel stroke reaches out to 22, inside the 25-pixel half
                // width.
                canvas.drawCircle(cx, cy, radius + (3 * density), paint);

                MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Selected", bitmap);
            }

            // The descriptor is cached as well, so later presenters skip both the drawing and the
            // conversion.
            selectedIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Selected", selectedIcon);
        }

        // Built the same way as the selected icon but without the outer ring, so selecting a base
        // point visibly adds only that ring.
        unselectedIcon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Unselected");

        if( unselectedIcon == null ) {

            Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Unselected");

            if( bitmap == null || bitmap.isRecycled() ) {

                final float CircleRadiusDips = 25f;

                float density = context.getResources().getDisplayMetrics().density;
                int height = (int) (CircleRadiusDips * density);
                int width = (int) (CircleRadiusDips * density);

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                int cx = width / 2;
                int cy = height / 2;
                int radius = height / 4;

                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(Color.argb(255, 239, 130, 61));
                paint.setStrokeWidth(3 * density);
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawCircle(cx, cy, radius, paint);

                MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Unselected", bitmap);
            }

            unselectedIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Unselected", unselectedIcon);
        }

        airplaneIcon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Airplane");

        if( airplaneIcon == null ) {

            Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Airplane");

            if( bitmap == null || bitmap.isRecycled() ) {

                final float SizeDips = 100f;

                float density = context.getResources().getDisplayMetrics().density;
                // At density 2.0 this makes a 200 by 200 bitmap; the airplane image is scaled into
                // the centre square from 50 to 150, and the circles image then fills the whole
                // bitmap over it.
                int height = (int) (SizeDips * density);
                int width = (int) (SizeDips * density);

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                Rect rect = new Rect(width / 4, height / 4, (width * 3) / 4, (height * 3) / 4);

                Bitmap image = MediaManager.getInstance().getBitmap(context, Resources.getHunterAirplaneImageId());
                canvas.drawBitmap(image, null, rect, paint);

                // Only the composite bitmap is kept; each source image is recycled right after it
                // has been drawn onto the canvas.
                image.recycle();

                rect = new Rect(0, 0, width, height);

                image = MediaManager.getInstance().getBitmap(context, Resources.getHunterCirclesImageId());
                canvas.drawBitmap(image, null, rect, paint);

                image.recycle();

                MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Airplane", bitmap);
            }

            airplaneIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Airplane", airplaneIcon);
        }


        List<HurricaneHunterPoint> points;

        // Present the hunter path
        points = hurricaneHunter.points;
        // A hunter with no points throws here, before any line or marker has been added.
        Preconditions.checkNotNullOrEmpty(points, "points cannot be null or empty");

        PolylineOptions optionsLine;

        optionsLine = new PolylineOptions();
        optionsLine.color(Color.YELLOW);
        optionsLine.zIndex(zIndex);
        // The width is 3 dp, worked out with the system display density rather than the context's.
        optionsLine.width(3f * android.content.res.Resources.getSystem().getDisplayMetrics().density);

        for( HurricaneHunterPoint point : points ) {
            // Points are joined in list order, so the route follows whatever order the model
            // supplies.
            optionsLine.add(point.coordinate);
        }

        routeLine = layer.addPolyline(optionsLine);

        // Present the hurricane hunter base and airplane
        final double rotationAngle = hurricaneHunter.airplaneRotationAngle;

        points = hurricaneHunter.points;
        Preconditions.checkNotNullOrEmpty(points, "points cannot be null or empty");

        // Every point gets a marker, the airplane point included, and the 0.5 anchor centres each
        // icon on its coordinate.
        for( HurricaneHunterPoint point : points ) {

            MarkerOptions optionsMarker;

            optionsMarker = new MarkerOptions()
                .position(point.coordinate)
                .anchor(0.5f, 0.5f);

            // Only the airplane point is rotated and given the airplane icon; every other point
            // type starts out with the unselected circle.
            if( point.type == HurricaneHunterPoint.Type.AIRPLANE ) {

                // Anchoring the info window at the icon's centre makes it open over the plane
                // instead of at the icon's top edge.
                optionsMarker
                    .rotation((float) rotationAngle)
                    .icon(airplaneIcon)
                    .infoWindowAnchor(0.5f, 0.5f);

            } else {

                optionsMarker.icon(unselectedIcon);
            }

            optionsMarker.zIndex(zIndex);

            Marker marker = layer.addMarker(optionsMarker);
            // The tag carries the point, so a marker alone is enough to find it later, both here
            // in onSelectMarker and in HurricaneHuntersPresenter.getHurricaneHunterPoint.
            marker.setTag(point);

            pointsByMarker.put(marker, point);
        }
    }


    // Removal

    public void removeHurricaneHunter()
    {
        // The null check lets removal run before any presentation, or twice in a row.
        if( routeLine != null ) {
            routeLine.remove();
            routeLine = null;
        }

        for( Marker marker : pointsByMarker.keySet() ) {
            layer.removeMarker(marker);
        }

        // The map is cleared after the loop rather than inside it, so the keySet iteration stays
        // valid; afterwards containsMarker rejects every marker.
        pointsByMarker.clear();

        // Only the fields are nulled; the cached bitmaps and descriptors stay available for the
        // next presentation.
        selectedIcon = null;
        unselectedIcon = null;
        airplaneIcon = null;
    }


    // Interaction

    private boolean containsMarker(Marker marker)
    {
        return pointsByMarker.containsKey(marker);
    }

    public void onSelectMarker(Marker marker)
    {
        // Markers from other hunters or layers return here, without any icon change or listener
        // call.
        if( !containsMarker(marker) ) {
            return;
        }

        HurricaneHunterPoint point = (HurricaneHunterPoint) marker.getTag();

        // Only base points swap their icon; the airplane keeps its rotated icon, although the
        // listener is still called for both kinds.
        if( point.type == HurricaneHunterPoint.Type.BASE ) {
            marker.setIcon(selectedIcon);
        }

        if( pointClickListener != null ) {
            pointClickListener.OnHurricaneHunterPointClick(this, point);
        }
    }

    public void onDeselectMarker(Marker marker)
    {
        if( !containsMarker(marker) ) {
            return;
        }

        HurricaneHunterPoint point = (HurricaneHunterPoint) marker.getTag();

        if( point.type == HurricaneHunterPoint.Type.BASE ) {
            // Restores the plain circle that presentHurricaneHunter gave base points.
            marker.setIcon(unselectedIcon);
        }
    }


    // Utility

    public void setOnHurricaneHunterPointClickListener(@Nullable OnHurricaneHunterPointClickListener pointClickListener)
    {
        // Passing null stops click reports; HurricaneHuntersPresenter does this before removal.
        this.pointClickListener = pointClickListener;
    }

    public HurricaneHunter getHurricaneHunter()
    {
        return hunter;
    }

}

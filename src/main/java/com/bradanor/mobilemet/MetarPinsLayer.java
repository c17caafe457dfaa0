/*
 * Keeps a set of draggable map markers as a layer and forwards map clicks, long clicks, marker
 * selections and info-window clicks to an optional listener. layerDidLoad creates the marker list
 * and description dialog and layerDidUnload tears them down, so the marker checks in the event
 * handlers assume the layer is loaded. Marker events go out only for markers this layer added.
 * Info views are built as MyInfoWindow, which needs setMapFragment to have been called first.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.view.View;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.Layer.OnRefreshLayerCallback;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.UI.AlertDescriptionDialog;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MetarPinsLayer extends Layer
{
    /**
     * Markers added through addMarker; an entry is null when its add failed.
     */
    private ArrayList<Marker> markers;
    private TiledProductsActivityBase mapFragment;
    
    private AlertDescriptionDialog descriptionDialog;
    private boolean pinVisible = false;
    private MetarPinsLayerListener listener = null;

    public void setMapFragment(TiledProductsActivityBase mapFragment)
    {
        this.mapFragment = mapFragment;
    }
    
    public MetarPinsLayerListener getListener() { return listener; }
    public void setListener(MetarPinsLayerListener listener)
    {
        this.listener = listener; 
    }
    
    @Override
    protected void layerDidLoad(LayerOptions options)
    {
    	this.markers = new ArrayList<Marker>();
    	this.descriptionDialog = new AlertDescriptionDialog(getContext());
    }

    public Marker addMarker(LatLng location, BitmapDescriptor icon)
    {
        Marker p = null;
        try
        {
            // Delegates to the MarkerOptions overload. If that throws, the exception is printed
            // and null is still stored and returned, so callers need to check the result for null.
            p = this.addMarker(new MarkerOptions().
                position(location).
                icon(icon).
                draggable(true).
                visible(true));
        }
        catch (LayerException e1)
        {
            e1.printStackTrace();
        }
        this.markers.add(p);
        return p;
    }
    
    @Override
    protected void layerDidUnload()
    {
    	// Null entries from failed adds are skipped.
    	if (this.markers != null && this.markers.size() != 0)
    	{
    	    for (Marker m : this.markers)
    	    {
    	        if (m != null)
    	        {
    	            m.remove();
    	        }
    	    }
    	}
    	// The dialog is cancelled and dropped so that no window outlives the layer.
    	if (this.descriptionDialog != null)
    	{
    		this.descriptionDialog.cancel();
    	}
		this.descriptionDialog = null;
    }

    @Override
    protected void onMapClick(LatLng location)
    {
        // With no listener set, the event is dropped.
        if (listener != null) listener.metarPinsLayerOnMapClick(location);
    }
    @Override
    protected void onMapLongClick(LatLng location)
    {
        if (listener != null) listener.metarPinsLayerOnMapLongClick(location);
    }

    @Override
    public void onSelectMarker(Marker marker)
    {
        // contains limits forwarding to markers that were added through this layer.
        if (listener != null && markers.contains(marker)) listener.metarPinsLayerOnMarkerClick(marker);
    }

    @Override
    protected void setVisible(boolean visible) { }
    
    public boolean isPinVisible() { return pinVisible; }

    @Override
    public void refresh(OnRefreshLayerCallback callback)
    {
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        if (listener != null && markers.contains(marker)) listener.metarPinsLayerOnInfoWindowClick(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        // Dragging one of this layer's markers triggers refresh with no callback.
        if (markers.contains(marker)) refresh(null);
    }
    
    @Override
    public View getInfoView(Context context, Marker marker)
    {
        // Returns null for markers this layer does not own. For its own markers, a new
        // MyInfoWindow is built and filled each time.
        if (markers.contains(marker))
        {
            MyInfoWindow info = new MyInfoWindow(context, mapFragment.getActivity(), mapFragment);
            info.getInfoContents(marker);
            return info;
        }
        return null;
    }
}

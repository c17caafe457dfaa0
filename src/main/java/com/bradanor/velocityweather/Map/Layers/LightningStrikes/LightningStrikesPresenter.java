/*
 * Keeps map markers in step with a list of lightning strikes. presentLightningStrikes removes
 * markers whose strike is missing from the new list and adds markers only for strikes at
 * coordinates not already marked. removeLightningStrikes clears all markers. Marker icons for
 * positive and negative strikes are prepared once, in the constructor.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerException;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LightningStrikesPresenter implements LightningStrikesContract.Presenter
{
    /**
     * Maps each placed marker to its strike. Removal candidates are collected before they are
     * removed, so the map is never changed during its own loop.
     */
    private Map<Marker, LightningStrike> strikeMarkers = new ConcurrentHashMap<>();
    private Layer layer;
    private float zIndex= 0;
    private BitmapDescriptor positiveIcon;
    private BitmapDescriptor negativeIcon;

    public LightningStrikesPresenter(Context context, Layer layer, float zIndex)
    {
        int positiveId = Resources.getPositiveLightningStrikeImageId();
        // The icon is 15 dp converted to pixels: on a screen with density 2.0 it is 30 px.
        int posIconSize = (int)((context.getResources().getDisplayMetrics().density * 15.0f));
        this.positiveIcon = MediaManager.getInstance().getBitmapDescriptor(context, positiveId, posIconSize);

        int negativeId = Resources.getNegativeLightningStrikeImageId();
        int negIconSize = (int)((context.getResources().getDisplayMetrics().density * 15.0f));
        this.negativeIcon = MediaManager.getInstance().getBitmapDescriptor(context, negativeId, negIconSize);

        this.layer = layer;
        this.zIndex = zIndex;
    }

    public void presentLightningStrikes(List<LightningStrike> strikes)
    {
        // First pass: markers whose strike is absent from the new list are collected for removal.
        // The test depends on LightningStrike's equals.
        List<Map.Entry<Marker, LightningStrike>> markersToRemove = new ArrayList<>();
        for (Map.Entry<Marker, LightningStrike> strikeMarkerPair : strikeMarkers.entrySet())
        {
            LightningStrike strike = strikeMarkerPair.getValue();
            if (strikes.contains(strike) == false)
            {
                markersToRemove.add(strikeMarkerPair);
            }
        }

        for (Map.Entry<Marker, LightningStrike> strikeMarkerPair : markersToRemove)
        {
            Marker marker = strikeMarkerPair.getKey();
            layer.removeMarker(marker);
            strikeMarkers.remove(strikeMarkerPair.getKey());
        }

        // Second pass: a strike counts as new only if no remaining marker sits at the same
        // coordinate. Because the check looks at placed markers, not at strikesToAdd, two new
        // strikes sharing one coordinate both get markers.
        List<LightningStrike> strikesToAdd = new ArrayList<>();
        for (LightningStrike strike : strikes)
        {
            boolean markerExist = false;

            for (Map.Entry<Marker, LightningStrike> strikeMarkerPair : strikeMarkers.entrySet())
            {
                LightningStrike existedStrike = strikeMarkerPair.getValue();
                if (existedStrike.coordinate.equals(strike.coordinate))
                {
                    markerExist = true;
                    break;
                }
            }

            if (markerExist == false)
            {
                strikesToAdd.add(strike);
            }
        }

        addMarkers(strikesToAdd);
    }

    public void removeLightningStrikes()
    {
        for (Marker marker : strikeMarkers.keySet())
        {
            layer.removeMarker(marker);
        }

        strikeMarkers.clear();
    }

    private List<Marker> addMarkers(@NonNull List<LightningStrike> markerDataList)
    {
        ArrayList<Marker> markerList = new ArrayList<Marker>();

        for (LightningStrike markerData : markerDataList)
        {
            try
            {
                long different = new Date().getTime() - markerData.date.getTime();

                double ageInSeconds = Math.abs(Math.floor(different / 1000.f));

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(markerData.coordinate)
                        .icon((markerData.intensity > 0) ? positiveIcon : negativeIcon)
                        .zIndex(zIndex);

                Marker marker = layer.addMarker(markerOptions);
                strikeMarkers.put(marker, markerData);
                markerList.add(marker);
            } catch (LayerException e)
            {
                // If the layer refuses a marker, that strike is skipped and the loop goes on with
                // the rest.
                e.printStackTrace();
            }
        }

        return markerList;
    }
}

/*
 * Draws a label box for each radar station: the station name in white on a filled rectangle whose
 * bottom edge sits on the station's projected point. The constructor copies the layer's stations,
 * selected marker, label height and visibility. onDraw projects every location anew on each draw
 * with the stored projection. The fill colour marks the selected station: blue in the SELECTED
 * state, red in any other state, and black for every other station.
 */
package com.bradanor.velocityweather.Map.Nexrad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.NexradStation;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

public class NexradAnimationView extends AnimationView {

    /**
     * When false, onDraw draws no labels at all.
     */
    private boolean visible;
    /**
     * This is the label box height in pixels, and it also sets the text size.
     */
    private int imageHeight;
    private Projection projection;
    private List<NexradStation> stations;
    private NexradLayer.SelectedMarker selectedMarker;

    public NexradAnimationView(Context context,
                               NexradLayer layer,
                               Projection projection) {
        super(context, layer);

        this.stations = layer.getStations();
        this.selectedMarker = layer.getSelectedStation();
        this.projection = projection;
        this.imageHeight = layer.getImageHeight();
        this.visible = layer.isVisible();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            for (NexradStation nexradStation : stations) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The text size is 80% of the box height, so a 40 px box gets 32 px text.
                paint.setTextSize(imageHeight * 0.8f);
                // The box is 20% wider than the text, leaving 10% on each side. For example, 50 px
                // of text gives a 60 px box, with the text starting 6 px in.
                int textWidth = (int) (paint.measureText(nexradStation.name) * 1.2f);

                Point point = projection.toScreenLocation(nexradStation.location);
                // The box is centred on x and extends upward from the projected point. textWidth /
                // 2 is integer division, so an odd width loses a pixel.
                RectF rect = new RectF(point.x - textWidth / 2,
                        point.y - imageHeight,
                        point.x + textWidth / 2,
                        point.y);

                // selectedMarker is dereferenced without a null check, so the layer must supply
                // one whenever stations are drawn.
                if (nexradStation.equals(selectedMarker.station)) {
                    if (selectedMarker.getState() == NexradLayer.NexradState.SELECTED) {
                        paint.setColor(Color.rgb(45, 113, 173));
                    } else {
                        paint.setColor(Color.RED);
                    }
                } else {
                    paint.setColor(Color.BLACK);
                }
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                // The baseline sits 20% of the box height above the bottom edge, which keeps the
                // 80%-height text inside the box.
                canvas.drawText(nexradStation.name,
                        (point.x - textWidth / 2) + (textWidth * 0.1f),
                        point.y - (imageHeight * 0.2f),
                        paint);
            }
        }
    }
}

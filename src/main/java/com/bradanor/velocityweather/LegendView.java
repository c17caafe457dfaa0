/*
 * Shows a legend as a horizontal gradient bar between a low and a high text label. Each
 * constructor inflates legend_layout into this view, and setLegend then looks up the bar and
 * labels, gives the bar a drawable whose shader is rebuilt from the legend's colors at the bar's
 * size, and labels the ends from the first and last legend items. Any of the three views missing
 * from the layout is skipped.
 */
package com.bradanor.velocityweather;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Legend;
import com.bradanor.velocityweather.Core.Legend.LegendItem;

public class LegendView extends RelativeLayout {
	
	private View gradientView;
    private TextView lowLabel;
    private TextView highLabel;
    
	public LegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		 inflateLayout(context);
	}

	public LegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public LegendView(Context context) {
		super(context);		
		inflateLayout(context);
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the inflated children directly under the RelativeLayout,
        // where setLegend finds them.
        inflater.inflate(R.layout.legend_layout, this, true);
	}
	
	public void setLegend(final Legend legend) {
		gradientView = findViewById(R.id.legend_View_legendView);
		lowLabel = (TextView) findViewById(R.id.legend_TextView_low);
		highLabel = (TextView) findViewById(R.id.legend_TextView_high);
		
		if (gradientView != null) {
			ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
	            @Override
	            public Shader resize(int w, int h) {
	                // Runs with the drawable's size, so the gradient spans the full bar from x 0
	                // to w; null positions space the colors evenly and CLAMP repeats the end
	                // colors beyond them.
	                Shader mulColors = new LinearGradient(0, 0, w, 0, legend.getColors(),  null, Shader.TileMode.CLAMP);
	                return mulColors;
	            }
	        };
	        PaintDrawable paint = new PaintDrawable();
	        paint.setShape(new RectShape());
	        paint.setShaderFactory(sf);
	        paint.setDither(true);
	        gradientView.setBackgroundDrawable(paint);
	        gradientView.getBackground().setDither(true);
		}
      
        if (lowLabel != null) {
        	// Expects at least one item; with a single item both labels show the same value.
        	LegendItem startItem = legend.items.get(0);
        	// Matches by substring, so any value containing "Undefined" or "N/A" falls back to the
        	// generic "Low".
        	if (!startItem.value.contains("Undefined") && !startItem.value.contains("N/A")) {
        		lowLabel.setText(startItem.value);
        	}
        	else lowLabel.setText("Low");
        }
        
        if (highLabel != null) {
        	// Last item gives the high end and falls back to "High" by the same substring test.
        	LegendItem endItem = legend.items.get(legend.items.size()-1);
        	if (!endItem.value.contains("Undefined") && !endItem.value.contains("N/A")) {
        		highLabel.setText(endItem.value);
        	}
        	else highLabel.setText("High");
        }
	}
	

}

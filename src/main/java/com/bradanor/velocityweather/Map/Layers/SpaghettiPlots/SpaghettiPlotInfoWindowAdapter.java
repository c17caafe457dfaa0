/*
 * Supplies the info window content for a spaghetti plot point, showing only the point's time as
 * the title of the info window layout.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class SpaghettiPlotInfoWindowAdapter implements SpaghettiPlotsContract.InfoWindowAdapter {

	/* Statics */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

	/* Fields */
	private Context context;

	SpaghettiPlotInfoWindowAdapter(@NonNull Context context) {
		Preconditions.checkNotNull(context, "context cannot be null");

		this.context = context;
	}

	@Override
	public final View getInfoWindow(@NonNull SpaghettiPlotPoint SpaghettiPlotPoint) {
		// No custom frame is supplied here, so the visible content comes from getInfoContents.
		return null;
	}

	@Override
	public final View getInfoContents(@NonNull SpaghettiPlotPoint SpaghettiPlotPoint) {
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on every call, with no parent, so no view is reused between
		// points.
		View v = inflater.inflate(R.layout.wm_info_window_layout, null);

		TextView title = v.findViewById(R.id.wm_infoWindow_TextView_title);
		TextView subtitle = v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
		ImageView weatherImage = v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
		ImageView arrowImage = v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

		// The layout's two image views and its subtitle are hidden, which leaves the title as the
		// only visible text.
		weatherImage.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		subtitle.setVisibility(View.GONE);

		String displayTime = timeFormat.format(SpaghettiPlotPoint.time);
		title.setText(displayTime);

		return v;
	}
}

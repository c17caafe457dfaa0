/*
 * Builds the info-window body for one storm vector. It inflates a shared layout and hides both
 * image views. It then fills a title with the type, a two-character id and motion text, and a
 * subtitle whose lines depend on the storm type. Only getInfoContents produces a view, and the
 * context passed to the constructor is the only state it shares with createInfoView.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

final class StormVectorInfoWindowAdapter implements StormVectorsLayerContract.InfoWindowAdapter
{
	// Region: Fields

	private Context context;

	// Region: Constructor

	StormVectorInfoWindowAdapter(@NonNull final Context context)
	{
		// The context is required because createInfoView uses it to obtain the layout inflater.
		Preconditions.checkNotNull(context, "context cannot be null");

		this.context = context;
	}

	// Methods

	@Override
	public final View getInfoWindow(@NonNull final StormVector stormVector)
	{
		// No full custom window is built here; the displayed view comes from getInfoContents.
		return null;
	}

	@Override
	public final View getInfoContents(@NonNull final StormVector stormVector)
	{
		return createInfoView(context, stormVector);
	}

	private static View createInfoView(@NonNull final Context context, @NonNull final StormVector stormVector)
	{
		// Placeholder motion text that stays in place when speed is missing or zero.
		final String ss = "New";

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the root view's layout params are not applied, and the view stays
		// detached until the caller attaches it.
		final View v = inflater.inflate(R.layout.wm_info_window_layout, null);

		TextView title = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
		TextView subTitle = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
		ImageView weatherImageView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
		final ImageView arrowImageView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

		// Hide the icons
		weatherImageView.setVisibility(View.GONE);
		// Both icons are hidden for every storm vector, so only the two text views show.
		arrowImageView.setVisibility(View.GONE);

		String speed =  ss;
		// A zero source speed is treated like a missing one, which leaves the text as "New".
		if(stormVector.speed != null && stormVector.speed.getSourceValue() != 0)
		{
			try
			{
				// The speed is shown with no decimals, so a converted 22.4 becomes
				// "<direction>-22". Locale.US keeps the number format independent of the device
				// locale.
				speed = String.format(Locale.US, "%s-%.0f", stormVector.getWindDirectionDescription(), stormVector.speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
			}
			catch (final Exception e)
			{
				// Fall back to converting the raw source value (per second) to miles per hour
				int kph = (int)(stormVector.speed.getSourceValue() * 60 * 60 * 0.000621371192);
				// For example, a source value of 10 gives 10 × 3600 × 0.000621371192 ≈ 22.37, and
				// the int cast truncates that to 22.
				speed = String.format("%s-%s", stormVector.getWindDirectionDescription(), kph);
				e.printStackTrace();
			}
		}

		// This takes the characters at index 4 and 5, so the identifier needs at least six
		// characters; "abcdef" yields "EF".
		String id = stormVector.identifier.substring(4, 6).toUpperCase();
		// For example, type "Hail", id "EF" and speed "New" give: Hail "EF" New.
		final String titleString = String.format("%s \"%s\" %s", stormVector.type, id, speed);
		String subTitleString = "";

		String stormType = stormVector.type;

		// Tornado and high-wind types list reflectivity, VIL, BTI and shear rate. Every line after
		// the first starts with a newline.
		if(TextUtils.equals(stormType, "Tornado High") || TextUtils.equals(stormType, "Tornado Low") || TextUtils.equals(stormType, "High winds"))
		{
			if(stormVector.maxReflectivity != null)
				subTitleString += "Max " + stormVector.maxReflectivity.getDescription();
			if(stormVector.vil != null)
				subTitleString += "\nVIL " + stormVector.vil.getDescription();
			// A BTI of exactly 0.0 is treated as absent and skipped.
			if(stormVector.bti != 0.0)
				subTitleString += "\nBTI " + String.format(Locale.US, "%.1f", stormVector.bti);
			if(stormVector.shearRate != null)
				subTitleString += "\nShear Rate " + stormVector.shearRate.getDescription(Units.MeterPerSecond, Units.MilePerHour);
		}
		else if(TextUtils.equals(stormType, "Extreme Hail") || TextUtils.equals(stormType, "Hail"))
		{
			// Hail types build the same four lines as the tornado branch.
			if(stormVector.maxReflectivity != null)
				subTitleString += "Max " + stormVector.maxReflectivity.getDescription();
			if(stormVector.vil != null)
				subTitleString += "\nVIL " + stormVector.vil.getDescription();
			if(stormVector.bti != 0.0)
				subTitleString += "\nBTI " + String.format(Locale.US, "%.1f", stormVector.bti);
			if(stormVector.shearRate != null)
				subTitleString += "\nShear Rate " + stormVector.shearRate.getDescription(Units.MeterPerSecond, Units.MilePerHour);
		}
		else
		{
			// Any other type, including an unlisted or null type, shows height, top and hail
			// details instead of BTI and shear.
			if(stormVector.maxReflectivity != null)
				subTitleString += "Max " + stormVector.maxReflectivity.getDescription();
			if(stormVector.height != null)
				subTitleString += "\nat " + stormVector.height.getDescription(Units.Meter, Units.Foot);
			if(stormVector.top != null)
				subTitleString += "\nTop " + stormVector.top.getDescription(Units.Meter, Units.Foot);
			if(stormVector.vil != null)
				subTitleString += "\nVIL " + stormVector.vil.getDescription();
			// Zero hail values are skipped just like missing ones.
			if(stormVector.hail != null && stormVector.hail.getSourceValue() != 0)
				subTitleString += "\nHail " + stormVector.hail.getDescription();
			if(stormVector.severeHail != null && stormVector.severeHail.getSourceValue() != 0)
				subTitleString += "\nSevere Hail " + stormVector.severeHail.getDescription();
			if(stormVector.hailSize != null && stormVector.hailSize.getSourceValue() != 0)
				subTitleString += "\nSize " + stormVector.hailSize.getDescription(Units.Centimeter, Units.Inch);
		}

		title.setText(titleString);
		subTitle.setText(subTitleString);

		return v;
	}
}

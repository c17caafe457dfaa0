/*
 * Binds rows of a feed-item cursor to grid cells. newView inflates a cell and caches its sub-views
 * in a ViewHolder tag, and bindView fills in the title, the optional description, a relative
 * timestamp and the icon from the cursor's current row. Icons load through an
 * AdapterImagesAssistant, which calls back into this adapter's two precache methods to get the
 * "icon" URL for whatever position it asks about. The cursor starts out null and arrives later
 * through CursorAdapter cursor swapping, so until then the precache methods return empty lists.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.xtremelabs.imageutils.AdapterImagesAssistant;
import com.xtremelabs.imageutils.ImageLoader;
import com.xtremelabs.imageutils.ImageRequest;
import com.xtremelabs.imageutils.PrecacheRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class FeedItemAdapter extends CursorAdapter implements AdapterImagesAssistant.PrecacheInformationProvider {
	Context context = null;
	final ImageLoader imageLoader;
	final ImageLoader.Options options;
	AdapterImagesAssistant imagesAssistant = null;
	final SimpleDateFormat dateFormat;
	final boolean usePlaceholderImages;
	final String placeholderIcon;

	public FeedItemAdapter(Context context, ImageLoader imageLoader, ImageLoader.Options options, String placeholderIcon, boolean usePlaceholderImages) {
		super(context, null, 0);
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	    // The assistant is given this adapter as its PrecacheInformationProvider, so it calls back
	    // into the getRequestsFor... methods below.
	    this.imagesAssistant = new AdapterImagesAssistant(imageLoader, this);
	    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Stored dates are read as UTC in the "yyyy-MM-dd HH:mm:ss" shape. A value that does not
	    // match raises ParseException in bindView and leaves the timestamp text unchanged.
	    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    this.placeholderIcon = placeholderIcon;
	    this.usePlaceholderImages = usePlaceholderImages;
	}

	@Override
	public final List<String> getRequestsForDiskPrecache(int position) {
		List<String> requests = new ArrayList<String>();
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
			if (imageUrl != null)
				requests.add(imageUrl);
		}
		return requests;
	}

	@Override
	public final List<PrecacheRequest> getRequestsForMemoryPrecache(int position) {
		List<PrecacheRequest> requests = new ArrayList<PrecacheRequest>();
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
			if (imageUrl != null)
				requests.add(new PrecacheRequest(imageUrl, options));
		}
		return requests;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The tag is always a ViewHolder, because every view handed back here was created by
		// newView.
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		// The layout may have no description view, in which case findViewById returned null and
		// the description is skipped.
		if (holder.descriptionView != null)
			holder.descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));

		try {
			Date date = dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("date")));
			// Formats the time relative to now with minute resolution. For items older than the
			// one-week transition, an absolute date-time is shown instead of a relative phrase.
			holder.timestampView.setText(DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
		// Null and empty icons both mean no image. Any pending load for this recycled ImageView is
		// stopped first, so a previous row's image cannot arrive in it later.
		if (icon == null || icon.length() == 0) {
			imageLoader.stopLoadingImage(holder.imageView);
			if (this.usePlaceholderImages) {
				// placeholderIcon is treated as a file path. createFromPath returns null when it
				// cannot decode the file, which leaves the image blank.
				Drawable d = Drawable.createFromPath(this.placeholderIcon);
				holder.imageView.setImageDrawable(d);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
        } else {
			// Visibility must be restored because a recycled cell may have been hidden by an
			// earlier row that had no icon.
			holder.imageView.setVisibility(View.VISIBLE);
			imagesAssistant.loadImage(new ImageRequest(holder.imageView, icon), cursor.getPosition());
        }

		// Every bound position is reported to the assistant, including rows without an icon.
		imagesAssistant.onPositionVisited(cursor.getPosition());
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		Logger.dLog("NewsAdapter", String.format("newView %d", cursor.getPosition()), this.context);
		View view = LayoutInflater.from(this.context).inflate(R.layout.tablet_categories_view_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.titleView = (TextView)view.findViewById(R.id.txtTitle);
		holder.descriptionView = (TextView)view.findViewById(R.id.txtDescription);
		holder.timestampView = (TextView)view.findViewById(R.id.txtTimestamp);
		holder.imageView = (ImageView)view.findViewById(R.id.imageView);
		holder.position = cursor.getPosition();
		view.setTag(holder);
		return view;
	}

	/**
	 * Per-cell cache of looked-up sub-views, so that bindView does not repeat findViewById on
	 * every bind.
	 */
	static final class ViewHolder {
		TextView titleView;
		TextView descriptionView;
		TextView timestampView;
		ImageView imageView;
		int position = 0;
	}
}

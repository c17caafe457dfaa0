/*
 * Cursor-backed list adapter for saved places that also wires each row's delete button to a
 * PlacesDeleteListener with that row's position, leaving text binding to SimpleCursorAdapter.
 */
package com.bradanor.mobilemet.activities.places;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import com.baynews9.baynews9plus.R;

public class PlacesCursorAdapter extends SimpleCursorAdapter {
	private final PlacesDeleteListener deleteListener;

	public PlacesCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, PlacesDeleteListener deleteListener) {
		super(context, layout, cursor, from, to);
		this.deleteListener = deleteListener;
	}

	/**
	 * The click listener is set again on every call, replacing any listener left on a recycled
	 * view, so a tap always reports the position this view now shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		((ImageButton)v.findViewById(R.id.delete_button)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				PlacesCursorAdapter.this.deleteListener.onClick(view, position);
			}
		});
		return v;
	}
}

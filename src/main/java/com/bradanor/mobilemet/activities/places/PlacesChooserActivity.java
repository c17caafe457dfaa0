/*
 * Lets the user pick a weather location and returns it to the caller with RESULT_OK as a
 * PlacesChooserResult under the "selectedLocation" extra. The choice can be a saved place from the
 * prefs database, the device location, or whatever FindPlaceActivity hands back after a new
 * search. Saved places come from one Cursor held in the cursor field, and replaceCursor closes the
 * old one whenever a new query result is swapped in. The list click handler, the delete dialog and
 * getCachedPlaceName all read rows from that cursor by position. A delete tap goes from the
 * adapter's row button through selectedPosition and dialog 6 to refreshAdapterAt.
 */
package com.bradanor.mobilemet.activities.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.FindPlaceActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.baynews9.baynews9plus.R;
import com.flurry.android.FlurryAgent;

public class PlacesChooserActivity extends AppCompatActivity
{
	private MyPrefsDatabase prefsDatabase;
	private PlacesCursorAdapter adapter;
	private SybeMexApplication app;
	private Cursor cursor = null;
	/**
	 * Row whose delete button was tapped. It is kept between showDialog(6), onPrepareDialog (which
	 * names the place) and the Yes button (which deletes it).
	 */
	int selectedPosition;

	@Override
	public void onResume()
	{
		super.onResume();
		Util.logPageView(this.getApplicationContext(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		app = (SybeMexApplication)getApplication();

		super.onCreate(savedInstanceState);
		// Default result, so leaving by back or the up arrow tells the caller nothing was chosen;
		// each branch that picks a place overwrites it with RESULT_OK.
		setResult(RESULT_CANCELED);

		prefsDatabase = app.getPrefsDatabase();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.setlocation);
		setTitle("Select location");

		Button enterButton = findViewById(R.id.enterNewLocation);
		enterButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				Intent myIntent = new Intent(PlacesChooserActivity.this, FindPlaceActivity.class);
				myIntent.setFlags(0x01000000);
				// Request code 101 is matched in onActivityResult, which passes
				// FindPlaceActivity's result straight through.
				PlacesChooserActivity.this.startActivityForResult(myIntent, 101);
			}
		});

		Button currentButton = findViewById(R.id.useCurrent);
		currentButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// An empty PlacesChooserResult means "use the device location": its placeID stays
				// "", which is what isDeviceLocation tests.
				final PlacesChooserResult result = PlacesChooserResult.useDeviceLocation();

				Intent intent = new Intent();
				intent.putExtra("selectedLocation", result);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		ListView listview = findViewById(R.id.cachedLocationsList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});

		PlacesDeleteListener listener = new PlacesDeleteListener() {
			public final void onClick(View view, int position) {
				selectedPosition = position;
				PlacesChooserActivity.this.showDialog(6);
			}
		};

		String[] from = new String[] {"name"};
		int[] to = new int[] {R.id.city_entry};
		// The adapter binds the "name" column into R.id.city_entry of each places_entry row and
		// reports delete taps to listener.
		adapter = new PlacesCursorAdapter(this, R.layout.places_entry, this.replaceCursor(prefsDatabase.getPlaces()), from, to, listener);

		listview.setAdapter(adapter);
		listview.setItemsCanFocus(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long idd) {
				// Rows are read by column index: 0 place ID, 1 name, 2 latitude, 3 longitude, 4
				// country. A position outside the cursor does nothing and the activity stays open.
				if (position >= 0 && position < PlacesChooserActivity.this.cursor.getCount()) {
					PlacesChooserActivity.this.cursor.moveToPosition(position);
					String placeID = PlacesChooserActivity.this.cursor.getString(0);
					String placeName = PlacesChooserActivity.this.cursor.getString(1);
					double lat = PlacesChooserActivity.this.cursor.getDouble(2);
					double lon = PlacesChooserActivity.this.cursor.getDouble(3);
					String country = PlacesChooserActivity.this.cursor.getString(4);

					PlacesChooserResult result = new PlacesChooserResult(placeID, placeName, lat, lon, country);

					Intent intent = new Intent();
					intent.putExtra("selectedLocation", result);

					PlacesChooserActivity.this.setResult(Activity.RESULT_OK, intent);
					PlacesChooserActivity.this.finish();
				}
			}
		});

		// Runs a fresh query. replaceCursor closes the cursor the adapter was built with, and
		// changeCursor hands the adapter the new one, so the adapter and the cursor field again
		// read the same rows.
		adapter.changeCursor(this.replaceCursor(prefsDatabase.getPlaces()));
	}

	/**
	 * Closes the previously held cursor, if any, stores newCursor as the shared cursor and returns
	 * it so the call can be nested inside an adapter call. The same cursor must then go to the
	 * adapter, or the adapter keeps reading a closed one.
	 */
	private Cursor replaceCursor(Cursor newCursor) {
		if (this.cursor != null) {
			this.cursor.close();
		}

		this.cursor = newCursor;
		return newCursor;
	}

	/**
	 * Returns the name (column 1) of the cached place at index, or "" when index is outside the
	 * cursor; moves the shared cursor as a side effect.
	 */
	public String getCachedPlaceName(int index) {
		if (index >= 0 && index < cursor.getCount()) {
			cursor.moveToPosition(index);
			return cursor.getString(1);
		} else {
			return "";
		}
	}

	/**
	 * Deletes the place at index and reloads the list from the database, only when index lies within
	 * the current cursor. Any other index leaves the list unchanged.
	 */
	final void refreshAdapterAt(int index) {
		if (index >= 0 && index < this.cursor.getCount()) {
			this.cursor.moveToPosition(index);
			// Deletes by the place ID in column 0. The open cursor does not reflect the deletion,
			// so the list is requeried right after.
			this.prefsDatabase.deletePlace(this.cursor.getString(0));
			this.adapter.changeCursor(this.replaceCursor(this.prefsDatabase.getPlaces()));
		}
	}

	protected void onStart()
	{
		super.onStart();
		// The Flurry session opened here is closed in onStop, so each visible stretch of the
		// activity counts as one session.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurryApiKey));

		Util.logEvent(this.getApplicationContext(), "location manager entered");
	}

	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Runs each time dialog 6 is shown, not just when it is created, so the text always names the
	 * row in selectedPosition. adapter.getItem returns the cursor moved to that row, and column 1
	 * is the name.
	 */
	protected void onPrepareDialog(int id, Dialog dialog){
		switch(id){
			case 6:
				TextView textView = dialog.findViewById(R.id.delete_confirm_text);
				Cursor cursor = (Cursor)this.adapter.getItem(this.selectedPosition);
				String text = "Remove " + cursor.getString(1) + " from list?";
				textView.setText(text);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The up arrow closes the activity with whatever result is set; every item is reported as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return true;
	}

	/**
	 * Only a successful search with data ends this activity. The incoming Intent is reused as this
	 * activity's result, so the caller gets FindPlaceActivity's extras unchanged; a cancel leaves
	 * the list on screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Builds the delete confirmation once per id; the platform keeps it and calls onPrepareDialog
	 * before each showing. Any other id yields null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 6:
				final Dialog deleteDialog = new Dialog(this, R.style.BaronWxDialogTheme);
				deleteDialog.setContentView(R.layout.place_confirm_delete);
				deleteDialog.setTitle(R.string.confirmDelete);

				Button yesButton = (Button)deleteDialog.findViewById(R.id.button1);
				yesButton.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View view) {
						deleteDialog.dismiss();
						PlacesChooserActivity.this.refreshAdapterAt(PlacesChooserActivity.this.selectedPosition);
					}
				});
				return deleteDialog;
		}
		return null;
	}

	/**
	 * Parcelable choice handed back through the result Intent. An empty placeID marks the device
	 * location; otherwise the fields carry the saved place's ID, name, coordinates and country.
	 */
	public static class PlacesChooserResult implements Parcelable {
		public static final Creator<PlacesChooserResult> CREATOR = new PlacesChooserActivity.PlacesChooserResult.ParcelCreator();
		public String placeID = "";
		public String name = "";
		public double lon = 0.0D;
		public double lat = 0.0D;
		public String country = "";

		public static PlacesChooserResult useDeviceLocation() {
			return new PlacesChooserResult();
		}

		public PlacesChooserResult() {
		}

		public PlacesChooserResult(String placeID, String name, double lat, double lon, String country) {
			this.placeID = placeID;
			this.name = name;
			this.lat = lat;
			this.lon = lon;
			this.country = country;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match createFromParcel: placeID, name, lat, lon, country. lat is
		 * written before lon even though lon is declared first.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.placeID);
			dest.writeString(this.name);
			dest.writeDouble(this.lat);
			dest.writeDouble(this.lon);
			dest.writeString(this.country);
		}

		public boolean isDeviceLocation() {
			return this.placeID.length() == 0;
		}

		private static final class ParcelCreator implements Creator {
			private ParcelCreator() {
			}

			public final PlacesChooserResult[] newArray(int size) {
				return new PlacesChooserResult[size];
			}

			public final PlacesChooserResult createFromParcel(Parcel source) {
				PlacesChooserResult result = new PlacesChooserResult();
				result.placeID = source.readString();
				result.name = source.readString();
				result.lat = source.readDouble();
				result.lon = source.readDouble();
				result.country = source.readString();
				return result;
			}
		}
	}
}

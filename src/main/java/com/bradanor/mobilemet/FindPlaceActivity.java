/*
 * Lets the user search for a place and returns the chosen one to the caller. Typing in the city
 * field starts CITY searches through PlaceSearchTask, with the searching flag holding new text in
 * pendingQuery while a search runs; the submit button turns off those type-ahead searches and runs
 * an ADDRESS search instead. Tapping a result stores it in the prefs database and finishes with
 * RESULT_OK and a PlacesChooserResult extra, while leaving any other way keeps the RESULT_CANCELED
 * set at creation.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

public class FindPlaceActivity extends SherlockFragmentActivity {		
	
	private SybeMexApplication app;
	BaronWebConnector webConnector;
	MyPrefsDatabase prefsDatabase;
	ArrayAdapter<PlaceSearchResult> adapter;
	ProgressBar progressBar;
	/**
	 * Holds the latest text typed while a search is running instead of starting another search.
	 */
	String pendingQuery = null;
	boolean searching = false;
	/**
	 * Cleared by the submit button, after which text changes no longer start searches.
	 */
	boolean searchAllowed = true;
	boolean disposed = false;
	/**
	 * Read from the "cookie" extra; stays 0 when the activity starts without extras.
	 */
	private int cookie = 0;
	
	// builds a one-line address from a geocode lookup entry
	static String formatAddress(BaronTextProducts.GeocodeLookupResult.Entry entry) {
		// Returns "" unless both state and city are set, and street wins over postal: city
		// "Springfield", state "IL", postal "62701" and no street give "Springfield, IL 62701".
		if (entry.state == null || entry.city == null)
			return "";
		if (entry.street != null)
			return String.format("%1$s, %2$s, %3$s", entry.street, entry.city, entry.state);
		if (entry.postal != null)
			return String.format("%1$s, %2$s %3$s", entry.city, entry.state, entry.postal);
		return String.format("%1$s, %2$s", entry.city, entry.state);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate; the cast throws ClassCastException if the application
		// object is of another class.
		this.app = (SybeMexApplication) getApplication();
		super.onCreate(savedInstanceState);

		// Define the default result to return if the user presses the back
        // button before hitting the OK button.
        setResult(Activity.RESULT_CANCELED);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setLogo(R.drawable.place_search_header);
        }

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cookie = bundle.getInt("cookie");
		}

		// Setup user interface
		setContentView(R.layout.find_place);
		webConnector = app.getBaronWebConnector();
		prefsDatabase = app.getPrefsDatabase();
        adapter = new ArrayAdapter<PlaceSearchResult>(this, R.layout.field_list_item, R.id.field_list_header);
        ListView listView = (ListView) findViewById(R.id.search_results);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.search_progress);
      
		final EditText text = (EditText) findViewById(R.id.city_entry);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        text.addTextChangedListener(new SimpleTextWatcher(){ 
        	@Override
        	public final void onTextChanged (String newText) {
        		if (searchAllowed) {
        			if (searching) pendingQuery = newText;
        			else search(SearchType.CITY, newText);
        		}
        	}
        });
        // Both flags are reset before setText("") so the watcher, if it fires for the cleared
        // text, sees an idle state that allows searching.
        searchAllowed = true;
        pendingQuery = null;
        text.setText("");
        
        // On OK Button Click
        final Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	   imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
               // Search for places containing the new query text
               String newText = text.getText().toString();
               // The first press turns off type-ahead and clears searching, so its ADDRESS search
               // always starts; later presses start one only when searching has been cleared since
               // the last search() call.
               if (searchAllowed) {
            	   searchAllowed = false;
            	   searching = false;
               }
               if (!searching) {
            	   adapter.clear();
            	   progressBar.setVisibility(View.VISIBLE);
            	   search(SearchType.ADDRESS, newText);
               }
           }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlaceSearchResult entry = adapter.getItem(position);
				// The place is stored before returning, and its new row id travels in the result
				// so the caller can refer to the stored row.
				int rowId = prefsDatabase.addPlace(entry.name, entry.latitude, entry.longitude, entry.address);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedLocation", new PlacesChooserActivity.PlacesChooserResult(rowId, entry.name, entry.latitude, entry.longitude, entry.address));
                setResult(RESULT_OK, returnIntent);        
                finish();
			}
        });
      
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
    	case android.R.id.home:
    		// Up/home closes with the RESULT_CANCELED set in onCreate; every menu item reports as
    		// handled.
    		finish();
    	}
    	return true;
	}

	final void search(SearchType searchType, String query) {
		searching = true;
		// Each call starts a new task; searching is set first so text arriving meanwhile is held
		// in pendingQuery.
		new PlaceSearchTask(this, searchType, query).execute();	
	}
	
	public void dispose() {
		this.disposed=true;
	}
}

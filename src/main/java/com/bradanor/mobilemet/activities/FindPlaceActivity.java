/*
 * Lets the user look up a place, by city while typing or by address when pressing OK, and returns
 * the chosen place to the caller. Text changes start city lookups through GeocodeTask one at a
 * time; text typed while a lookup runs is held in pendingQuery and searched once that lookup's
 * results are applied. The first OK press turns auto search off for the rest of the activity's
 * life, after which only OK starts lookups. Rows are built from filtered geocode entries, and
 * tapping one saves it to the places database and finishes with RESULT_OK and a
 * PlacesChooserResult extra.
 */
package com.bradanor.mobilemet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.webapi.BaronTextProducts.GeocodeLookupResult;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class FindPlaceActivity extends AppCompatActivity
{
    private SybeMexApplication app;
    private BaronWebConnector webConnector;
    private MyPrefsDatabase prefsDatabase;
    private int cookie = 0;
    private ArrayAdapter<PlaceEntry> adapter;
    private ProgressBar progressBar;

    /**
     * Only the newest text typed during a running lookup is kept; earlier queued text is
     * overwritten.
     */
    private String pendingQuery = null;
    /**
     * True from search() until the lookup's results are applied in onPostExecute; while set,
     * typing only queues and OK does nothing.
     */
    private boolean searching = false;
    /**
     * Cleared by the first OK press and never set again, so later typing starts no lookups and
     * late city results are dropped.
     */
    private boolean autoSearchEnabled = true;
    /**
     * Set by dispose(); from then on onPostExecute ignores every lookup result.
     */
    private boolean disposed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        app = (SybeMexApplication)getApplication();
        super.onCreate(savedInstanceState);
        // Backing out without choosing a place reports cancellation to the caller.
        setResult(RESULT_CANCELED);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!= null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.logo);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.logo);
        }

        Bundle intent = getIntent().getExtras();
        if(intent != null) {
            // getInt gives 0 when the key is absent, matching the field's default.
            cookie = intent.getInt("cookie");
        }

        setContentView(R.layout.findlocation);
        webConnector = app.getBaronWebConnector();
        prefsDatabase = app.getPrefsDatabase();

        adapter = new ArrayAdapter<PlaceEntry>(this, R.layout.place_found_entry, R.id.city_entry);
        ListView resultsList = (ListView)findViewById(R.id.findPlaceResultsList);
        resultsList.setAdapter(adapter);

        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        final EditText editText = (EditText)findViewById(R.id.entry);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.addTextChangedListener(new QueryTextWatcher() {
            @Override
            public final void onQueryChanged(final String query) {
                // While a lookup runs, new text only replaces pendingQuery, so typing "T", "Ta",
                // "Tam" quickly may run lookups for "T" and "Tam" only.
                if (autoSearchEnabled) {
                    if (searching){
                        pendingQuery = query;
                    } else{
                        search(SearchType.CITY, query);
                    }
                }
            }
        });
        // Resets the search state and clears the field; an empty query never reaches the server
        // because fetchEntries returns null for it.
        autoSearchEnabled = true;
        pendingQuery = null;
        editText.setText("");

        Button button = (Button)findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((InputMethodManager)FindPlaceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                final String query = editText.getText().toString();

                // Clearing searching on the first press lets the address search start even if a
                // city lookup is still running; that city result is later discarded because auto
                // search is off.
                if (autoSearchEnabled) {
                    autoSearchEnabled = false;
                    searching = false;
                }

                // Once auto search is off, presses made while an address lookup is running are
                // ignored.
                if (!searching) {
                    adapter.clear();
                    progressBar.setVisibility(View.VISIBLE);
                    search(SearchType.ADDRESS, query);
                }
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final PlaceEntry place = adapter.getItem(position);
                // addPlace returns the ID under which the place was stored, and that ID goes into
                // the result.
                final String placeID = prefsDatabase.addPlace(place.name, place.latitude, place.longitude, place.country);
                final Intent intent = new Intent();
                intent.putExtra("selectedLocation", new PlacesChooserActivity.PlacesChooserResult(placeID, place.name, place.latitude, place.longitude, place.country));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /* Home button top left */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are consumed without any action.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    final void search(int searchType, String query) {
        // Set before the task starts so text changes arriving meanwhile are queued instead of
        // starting a parallel lookup.
        searching = true;
        new GeocodeTask(searchType, query).execute();
    }

    public void dispose() {
        disposed = true;
    }

    final class GeocodeTask extends AsyncTask<Void, Void, GeocodeLookupResult.Entry[]> {
        private final int searchType;
        private final String query;

        public GeocodeTask(int searchType, String query) {
            this.searchType = searchType;
            this.query = query;
        }

        @Override
        protected final GeocodeLookupResult.Entry[] doInBackground(Void[] arguments) {
            return fetchEntries();
        }

        @Override
        protected final void onPostExecute(GeocodeLookupResult.Entry[] entries) {
            if (!disposed) {
                // City results arriving after auto search was turned off are dropped so they
                // cannot replace address results; address results are always applied.
                if (searchType != SearchType.CITY || autoSearchEnabled) {
                    searching = false;
                    progressBar.setVisibility(View.GONE);
                    adapter.clear();
                    if (entries != null) {
                        for (GeocodeLookupResult.Entry entry : entries) {
                            // Entries lacking city, state or exactly two coordinates are skipped;
                            // coordinates are longitude first, so [-82.46, 27.95] gives latitude
                            // 27.95 and longitude -82.46.
                            if (entry.city != null && entry.state != null && entry.coordinates != null && entry.coordinates.length == 2) {
                                final String label = formatLabel(entry);
                                adapter.add(new PlaceEntry(label, entry.coordinates[1], entry.coordinates[0], entry.country));
                            }
                        }
                    }
                    // The queued query runs only after these results are applied, which keeps at
                    // most one city lookup in flight.
                    if (autoSearchEnabled && pendingQuery != null) {
                        final String newQuery = pendingQuery;
                        pendingQuery = null;
                        search(SearchType.CITY, newQuery);
                    }
                }
            }
        }

        private GeocodeLookupResult.Entry[] fetchEntries(){
            if (query.length() > 0) {
                final String resource;
                final String queryName;
                // City and address lookups use different resources and different query parameter
                // names.
                if (searchType == SearchType.CITY) {
                    resource = "reports/geocode/city.json";
                    queryName = "name";
                } else {
                    resource = "reports/geocode/address.json";
                    queryName = "location";
                }
                final List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair(queryName, query));
                // Builds an encoded query string, for example a city query "St Pete" becomes
                // "name=St+Pete".
                String queryString = URLEncodedUtils.format(parameters, "UTF-8");

                try {
                    GeocodeLookupResult geoRes = webConnector.fetchJson(resource, queryString, GeocodeLookupResult.class);
                    if(geoRes != null && geoRes.geocode != null && geoRes.geocode.data != null){
                        return geoRes.geocode.data;
                    } else{
                        Logger.eLog("BaronWx:FindPlace",String.format("Geocode failed: %1$s", query), getApplicationContext());
                    }
                } catch (BaronWebConnector.RequestFailedException rfex) {
                    // When the failure reports an invalid access key, the application's key is
                    // reset using the key carried by the exception; other request failures return
                    // null silently.
                    if(rfex.invalidAccessKey()){
                        app.resetAccessKey(rfex.getAccessKey());
                    }
                }catch (IOException e) {
                    Logger.eLog("BaronWx:FindPlace",String.format("Geocode error: %1$s", e.getMessage()), getApplicationContext());
                } catch (JsonParseException ex){
                    Logger.eLog("BaronWx:FindPlace",String.format("Malformed geocode response: %1$s", ex.getMessage()), getApplicationContext());
                }
            }
            return null;
        }
    }

    /**
     * Prefers street, then postal code, then city and state alone; for example city "Tampa", state
     * "FL", postal "33602" and no street gives "Tampa, FL 33602". Returns "" when city or state is
     * null.
     */
    private static String formatLabel(GeocodeLookupResult.Entry entry) {
        String label = "";
        if(entry.state != null && entry.city != null) {
            if (entry.street != null) {
                label = String.format("%1$s, %2$s, %3$s", entry.street, entry.city, entry.state);
            } else if (entry.postal != null) {
                label = String.format("%1$s, %2$s %3$s", entry.city, entry.state, entry.postal);
            } else{
                label = String.format("%1$s, %2$s", entry.city, entry.state);
            }
        }
        return label;
    }

    /**
     * One result row; toString returns the label, which the ArrayAdapter shows in the city_entry
     * view.
     */
    private final static class PlaceEntry {
        public final String name;
        public final double latitude;
        public final double longitude;
        public final String country;

        public PlaceEntry(final String name, final double latitude, final double longitude, final String country) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.country = country;
        }

        @Override
        public final String toString() { return name; }
    }

    /**
     * Integer constants distinguishing the two lookup kinds passed to search and GeocodeTask.
     */
    private final static class SearchType {
        public final static int CITY = 1;
        public final static int ADDRESS = 2;

        protected SearchType() {
        }
    }

    /**
     * Turns each edit into a call with the field's full text, taken after the change is applied.
     */
    abstract static class QueryTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            onQueryChanged(s.toString());
        }

        public abstract void onQueryChanged(final String query);
    }
}

/*
 * Shows a list that switches between the caller's favorite places and live geocoding results.
 * Focus on the search field sets searching: while it holds, each keystroke replaces the pending
 * geocode request and the results fill the list, and clicking a result adds it to the favorites.
 * Losing focus cancels the search and lists the favorites again. Outside a search, a click selects
 * a favorite and a long click offers to remove it. List positions index placemarks or
 * searchResults directly, so the adapter's rows must keep the same order as those lists.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Geocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout for displaying favorite places and results to find places (geocode)
 * <p/>
 * Allows favorite places to be selected, added, or removed
 *
 * @see FavoritePlacesLayer
 */
public class FavoritePlacesLayout extends LinearLayout {
    /**
     * Allows the user of the layout to do something with favorite places
     */
    public interface FavoritePlacesLayoutListener {
        /**
         * Called when a favorite place is clicked
         *
         * @param placemark The placemark selected
         */
        void onSelectFavoritePlace(Placemark placemark);

        /**
         * Called when a favorite place is added
         *
         * @param placemark Placemark that was added
         */
        void onAddFavoritePlace(Placemark placemark);

        /**
         * Called when a favorite place is removed
         *
         * @param placemark Placemark that was removed
         */
        void onRemoveFavoritePlace(Placemark placemark);
    }

    /**
     * Mirrors the search field's focus and decides whether list positions refer to searchResults
     * or to placemarks.
     */
    private boolean searching;
    private final Context context;
    private ListView listView;
    private EditText searchField;
    /**
     * The caller's list, held by reference, so additions and removals made here change that list.
     */
    private List<Placemark> placemarks = new ArrayList<>();
    private List<Placemark> searchResults = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The geocode request that may still be running, kept so that a newer keystroke or a focus
     * loss can cancel it.
     */
    private TextProductRequest<PlacemarkArray> pendingRequest;
    private FavoritePlacesLayoutListener listener;

    public FavoritePlacesLayout(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public FavoritePlacesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    public FavoritePlacesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setup();
    }

    public FavoritePlacesLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        setup();
    }

    private void setup() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_favorite_places, this, true);

        listView = (ListView) findViewById(R.id.wm_favoritePlaces_ListView);
        listView.setCacheColorHint(0);

        // API levels above 10 use one selector drawable; older levels use another.
        if (Build.VERSION.SDK_INT > 10) {
            listView.setSelector(R.drawable.wm_favorite_places_selector);
        } else {
            listView.setSelector(R.drawable.wm_favorite_places_selector_old);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null)
                    return;

                if (!searching) {
                    listener.onSelectFavoritePlace(placemarks.get(position));
                } else {
                    Placemark placemark = searchResults.get(position);
                    // Appending to placemarks keeps it aligned with the names that are listed once
                    // the search ends.
                    placemarks.add(placemark);

                    listener.onAddFavoritePlace(placemark);

                    // Moving focus to the list ends the search, and the search field's focus
                    // listener then lists the favorites, including this one.
                    listView.requestFocus();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // During a search, long clicks do nothing and are not consumed.
                if (searching)
                    return false;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Remove this point?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the row and the placemark at the same position, which match
                        // because both lists share one order.
                        adapter.remove(adapter.getItem(position));

                        Placemark placemark = placemarks.get(position);
                        placemarks.remove(placemark);
                        if (listener != null)
                            listener.onRemoveFavoritePlace(placemark);
                    }
                });
                builder.show();

                return true;
            }
        });

        searchField = (EditText) findViewById(R.id.wm_favoritePlaces_EditText);

        searchField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                searching = hasFocus;

                if (hasFocus) {
                    // Gaining focus empties the list until the first results arrive.
                    adapter.clear();
                } else {
                    if (pendingRequest != null) {
                        pendingRequest.cancel();
                        pendingRequest = null;
                    }

                    // Clearing the text fires onTextChanged with length 0, which starts no
                    // request.
                    searchField.setText("");
                    // Re-enables a list that a "Not found" result disabled.
                    listView.setEnabled(true);

                    adapter.clear();

                    for (String place : namesOf(placemarks)) {
                        ((ArrayAdapter) listView.getAdapter()).add(place);
                    }
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text starts nothing and leaves the current rows in place.
                if (s.length() > 0) {
                    if (pendingRequest != null) {
                        // Only the request for the newest text stays live.
                        pendingRequest.cancel();
                    }

                    pendingRequest = Geocoder.geocodeAddressString(s.toString(), new Geocoder.OnGeocodeCompletionCallback() {
                        @Override
                        public void onDataNotAvailable() {

                        }

                        @Override
                        public void onComplete(PlacemarkArray placemarks) {
                            if (placemarks != null) {
                                // The results are copied so that row positions index a list this
                                // layout owns.
                                searchResults = new ArrayList<>(placemarks);
                                pendingRequest = null;

                                adapter.clear();
                                listView.setEnabled(true);

                                if (placemarks.isEmpty()) {
                                    ((ArrayAdapter) listView.getAdapter()).add("Not found");

                                    // Disabling keeps the placeholder row from being clicked as a
                                    // search result while searchResults is empty.
                                    listView.setEnabled(false);
                                } else {
                                    for (String place : namesOf(placemarks)) {
                                        ((ArrayAdapter) listView.getAdapter()).add(place);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run before the search field gains focus or a search returns, because those listeners
     * use the adapter created here; an empty list puts focus in the search field so a search can
     * start at once.
     */
    public void setFavoritePlacemarks(List<Placemark> placemarks) {
        this.placemarks = placemarks;
        this.adapter = new ArrayAdapter<>(context, R.layout.wm_favorite_place_list_item, namesOf(this.placemarks));
        this.listView.setAdapter(adapter);

        if (this.placemarks.isEmpty())
            searchField.requestFocus();
    }

    /**
     * Names are kept in the same order as the placemarks, so row positions map back to list
     * indexes.
     */
    private static List<String> namesOf(List<Placemark> placemarks) {
        List<String> names = new ArrayList<>(placemarks.size());

        for (int i = 0; i < placemarks.size(); i++) {
            names.add(placemarks.get(i).fullName);
        }
        return names;
    }

    /**
     * Bind a listener to the layout
     *
     * @param listener The {@link FavoritePlacesLayoutListener} to bind
     */
    public void setFavoritePlacesListener(FavoritePlacesLayoutListener listener) {
        this.listener = listener;
    }
}

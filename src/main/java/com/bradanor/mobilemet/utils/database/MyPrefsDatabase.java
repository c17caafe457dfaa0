/*
 * Reads and writes app preferences through a ContentResolver against the PrefsProvider URIs
 * instead of opening a database itself. The data is saved places, one options row, and per-host
 * auth and alert-credential rows. close does nothing, and getReservation hands out a reservation
 * whose release does nothing. Auth rows are created by inserting a host/parentKey pair. getAuth
 * then polls queryAuth until the provider has filled in a key.
 */
package com.bradanor.mobilemet.utils.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.utils.PrefsProvider;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

public class MyPrefsDatabase {
    /**
     * A saftnetID of 0 in the stored row makes getAlertCredentials return null, so 0 means there
     * are no credentials.
     */
    public static class AlertCredentials {
        public int saftnetID;
        String mailbox;
        String registrationId;
        
        public AlertCredentials(final int saftnetId, final String mailbox,
                final String registrationId) {
            super();
            saftnetID = saftnetId;
            this.mailbox = mailbox;
            this.registrationId = registrationId;
        }
    }
    /**
     * getOptions fills these fields by position from optionColumns, so their order must match that
     * array.
     */
    public static class Options {
        public final boolean useMetric;
        public final int tabIndex;
        public final String placeId;
        public final String placeName;
        public double placeLat;
        public double placeLon;
        public final String placeCountry;
        public final boolean useSatellite;
        public final int selectedProduct;
        public final boolean showLegends;
        public final int gpsMode;
        
        public Options(boolean useMetric, int tabIndex, String placeId,
                String placeName, double placeLat, double placeLon,
                String placeCountry, boolean useSatellite,
                int selectedProduct, boolean showLegends, int gpsMode) {
            this.useMetric = useMetric;
            this.tabIndex = tabIndex;
            this.placeId = placeId;
            this.placeName = placeName;
            this.placeLat = placeLat;
            this.placeLon = placeLon;
            this.placeCountry = placeCountry;
            this.useSatellite = useSatellite;
            this.selectedProduct = selectedProduct;
            this.showLegends = showLegends;
            this.gpsMode = gpsMode;
        }
    }
    
    /**
     * There is nothing to count here because the provider owns the data, so release has no effect.
     */
    private static final class NullReservation implements Util.Reservation {
        private NullReservation() {}
        @Override
        public final void release() {}
    }
    
    /**
     * addPlace reads these by index: 0 is the row id and 1 is the name.
     */
    private static final String[] placeColumns = { "_id", "name", "lat",  "lon", "country" };
    /**
     * getOptions reads this projection by index 0 to 10 in this exact order, feeding the Options
     * constructor arguments one to one.
     */
    private static final String[] optionColumns = { "usemetric", "tab", "place", "name", "lat", "lon", "country", "satellite", "product", "legends", "gpsmode" };
    private static final String[] authColumns = { "key", "secret" };

    private ContentResolver resolver;
    public MyPrefsDatabase(Context appContext) {
       resolver = appContext.getContentResolver();
    }

    
    public void close() {
        // Do nothing
    }
    
    public Util.Reservation getReservation() { return new NullReservation(); }
    
    /**
     * Rows come back sorted by name, and the caller owns the returned cursor.
     */
    public Cursor getPlaces() {
        return resolver.query(PrefsProvider.PLACES_URI, placeColumns, null, null, "name");        
    }
    
    /**
     * If a place with exactly the same name (case-sensitive) is already stored, this returns its
     * id instead of adding a duplicate. Otherwise it inserts a new row and returns the new id.
     */
    public String addPlace(String placeName, double placeLat, double placeLon, String placeCountry) {
        Cursor existing = getPlaces();
        if (existing != null && existing.getCount() != 0) {
            existing.moveToFirst();
            do {
                if (existing.getString(1).equals(placeName))
                    return existing.getString(0);
            } while (!existing.isLast() && existing.moveToNext());
        }
        
        ContentValues values = new ContentValues();
        values.put("name", placeName);
        values.put("lat", placeLat);
        values.put("lon", placeLon);
        values.put("country",placeCountry);
        Uri rowUri = resolver.insert(PrefsProvider.PLACES_URI, values);
        // The id is the last segment of the row URI the provider returns; for example, a URI
        // ending in "/7" yields "7".
        return rowUri.getLastPathSegment();
        
    }
    
    public void deletePlace(String placeId) {
        // The row URI is built by appending the id to PLACES_URI as a path segment.
        Uri deleteUri = Uri.parse(PrefsProvider.PLACES_URI + "/" + placeId);
        resolver.delete(deleteUri, null, null);
        
    }
    
    /**
     * Only the place id is written; the name, coordinates and country columns are left as they
     * are. Booleans are stored as 1 or 0. With no selection, the update applies to whatever rows
     * OPTIONS_URI covers.
     */
    public void setOptions(boolean useMetric, int tabIndex, String placeId,
            boolean useSatellite, int selectedProduct, boolean showLegends, int gpsMode) {
        ContentValues values = new ContentValues();
        values.put("usemetric", useMetric ? 1 : 0);
        values.put("tab", tabIndex);
        values.put("place", placeId);
        values.put("satellite", useSatellite ? 1 : 0);
        values.put("product", selectedProduct);
        values.put("legends", showLegends ? 1 : 0);
        values.put("gpsmode", gpsMode);
        resolver.update(PrefsProvider.OPTIONS_URI, values, null, null);
    }
    
    public Options getOptions() {
        Cursor c = resolver.query(PrefsProvider.OPTIONS_URI, optionColumns, null, null, null);
        try {
            // With no options row, this returns defaults: imperial units, tab 0, empty place id,
            // satellite on, product -1, legends off and gps mode 0.
            if (c.getCount() > 0) {
                c.moveToFirst();
                return new Options(c.getInt(0) != 0, c.getInt(1), c.getString(2), c.getString(3), c.getDouble(4), c.getDouble(5), c.getString(6), c.getInt(7) != 0, c.getInt(8), c.getInt(9) != 0, c.getInt(10));
            } else
                return new Options(false, 0, "", null,
                        0.0, 0.0, null, true, -1, false, 0);
        }
        finally { c.close(); }
    }
    
    /**
     * Returns the key and secret of the first row matching host and parentKey, or null when no row
     * matches.
     */
    private Pair<String,String> queryAuth(String host, String key) {
        String[] args = { host, key  };
        Cursor c = resolver.query(PrefsProvider.AUTH_URI, authColumns, "host = ? and parentKey = ?", args, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                return new Pair<String,String>(c.getString(0), c.getString(1));
            }
            return null;
        }
        finally { c.close(); }
    }
    
    // Inserting a host/parentKey row asks the provider to create a new shared key
    public Pair<String,String> getAuth(String host, String key) {
        // Runs up to three rounds. Each round queries, returns if a key is present, and otherwise
        // requests an insert. Round 0 only logs a warning; later rounds wait 3 seconds before
        // inserting again. The worst case is three queries, three inserts, about 6 seconds of
        // waiting and a null result.
        for (int retries = 0; retries < 3; ++retries) {
            Pair<String, String> data = queryAuth(host, key);
            // A key counts only when it is non-null and non-empty; a row that exists but has no
            // key yet leads to another round.
            if (data != null && data.first != null && data.first.length() > 0)
                return data;
            
            if (retries == 0)
                Logger.wLog ("BaronWx:Prefs", "Requesting new shared key", ApplicationContextManager.getInstance().getAppContext());
            else {
                // Interrupting the wait ends the attempts at once with null.
                try { Thread.sleep(3000); }
                catch (InterruptedException e) { return null; }
                
                Logger.eLog ("BaronWx:Prefs", "New shared key creation failed -- retrying", ApplicationContextManager.getInstance().getAppContext());
            }
        
            // From API 11 the insert runs on an AsyncTask pool thread, so the next query may run
            // before the insert has finished. Not the serial executor: a caller's AsyncTask waiting
            // here holds it. Below that level it inserts on the calling thread.
            if (Build.VERSION.SDK_INT >= 11)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() { @Override public final void run() {
                    ContentValues values = new ContentValues();
                    values.put("host", host);
                    values.put("parentKey", key);
                    resolver.insert(PrefsProvider.AUTH_URI, values);
                }});
            else {
                ContentValues values = new ContentValues();
                values.put("host", host);
                values.put("parentKey", key);
                resolver.insert(PrefsProvider.AUTH_URI, values);
            }
        }
        
        return null;
    }
    
    /**
     * Inserts the same host/parentKey row that getAuth requests, but only once, on the calling
     * thread and without waiting for a key. The parameter order is key then host, the reverse of
     * getAuth.
     */
    public void generateNewAuthKeys(String key, String host) {
        ContentValues values = new ContentValues();
        values.put("parentKey", key);
        values.put("host", host);
        resolver.insert(PrefsProvider.AUTH_URI, values);
    }
    
    
    /**
     * Returns false when there are no alert credentials. Otherwise it returns true when the stored
     * registration id is empty or absent.
     */
    public boolean checkIfAlertCredentialsNeedsToBeMigratedFromUAToASNS(String host, String key) {
        
        AlertCredentials credentials = getAlertCredentials(host, key);
        if (credentials == null)
            return false;

        String[] args = { host, key  };
        String[] selectFields = { "saftnetID", "mailbox", "registrationID" };
        
        // The columns are read straight from the provider again rather than from credentials, so
        // the registration id is checked as stored.
        Cursor c = resolver.query(PrefsProvider.AUTH_URI, selectFields, "host = ? and parentKey = ?", args, null);
        try {
            boolean needToMigrate = false;
            if (c.getCount() > 0) {
                c.moveToFirst();
                String rid = c.getString(2);
                if ((c.getColumnCount() < 3) ||
                    (rid == null) || (rid.length() == 0))
                    needToMigrate = true;
                
                Logger.iLog ("BaronWx:Prefs", "dd", ApplicationContextManager.getInstance().getAppContext());
            }
            
            return needToMigrate;
        }
        finally {
            c.close();
        }
    }
    

    /**
     * Returns null when no row matches or when the stored saftnetID is 0. The registration id is
     * left null if the provider returns fewer than three columns.
     */
    public AlertCredentials getAlertCredentials(String host, String key) {
        
        String[] args = { host, key  };
        String[] selectFields = { "saftnetID", "mailbox", "registrationID" };
        
        Cursor c = resolver.query(PrefsProvider.AUTH_URI, selectFields, "host = ? and parentKey = ?", args, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                if ((c.getInt(0) == 0))
                    return null;

                if (c.getColumnCount() > 2)
                    return new AlertCredentials(c.getInt(0), c.getString(1), c.getString(2));
                else
                    return new AlertCredentials(c.getInt(0), c.getString(1), null);
            } else {
                return null;
            }
        }
        finally {
            c.close();
        }
    }

    /**
     * Updates only an existing host/parentKey row, so a pair that was never inserted through
     * getAuth or generateNewAuthKeys is left unstored. credentials must be non-null.
     */
    public void setAlertCredentials(String host, String key, AlertCredentials credentials ) {
        ContentValues values = new ContentValues();
        values.put("saftnetID", credentials.saftnetID);
        values.put("mailbox", credentials.mailbox);
        values.put("registrationID", credentials.registrationId);
        
        String[] args = { host, key  };
        resolver.update(PrefsProvider.AUTH_URI, values, "host = ? and parentKey = ?", args);
        
        Logger.iLog ("BaronWx:Prefs", "!!!", ApplicationContextManager.getInstance().getAppContext());
    }
}

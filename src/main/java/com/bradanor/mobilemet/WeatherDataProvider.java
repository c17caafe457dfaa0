/*
 * Serves current weather for one numbered place through a content provider, keeping the latest
 * result as a row in a local "current" table. Only query does real work: for a URI of the form
 * current/<id>?lat=..&lon=.., it returns the cached row if the coordinates match and the row is
 * under five minutes old. Otherwise it fetches the time zone (only when the coordinates changed)
 * and the nearest METAR report through the app's web connector, writes a replacement row and
 * queries again. Insert, update, delete and getType do nothing, and query returns null on any
 * failure.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronTextProducts$Metar;
import com.bradanor.webapi.BaronTextProducts$Metar$Report;
import com.bradanor.webapi.BaronTextProducts$UTCOffsetResult;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.BaronWebConnector$Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Provides current weather conditions, caching them in a local database.
 */
@SuppressLint("NewApi")
public class WeatherDataProvider extends ContentProvider {
    public static final String TAG = "BaronWx:Provider";
    /**
     * AUTHORITY is not final, but the matcher patterns and the two URI constants below are built
     * from it once, at class initialization, so assigning it later does not change them.
     */
    public static String AUTHORITY = "com.baynews9.baynews9plus.wxdata";
    
    public static final String CONTENT_OBSERVER_URI = "content://" + AUTHORITY;
    public static final String CURRENT_CONDITIONS_URI = CONTENT_OBSERVER_URI + "/current";  
    
    /**
     * Code 1 is registered for the bare "current" path and code 2 for "current/<segment>"; query
     * only serves code 2.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Default projection in WxCols declaration order; query reads lat, lon and ts by WxCols
     * ordinal, which assumes the cursor's columns come in this order.
     */
    private static final String[] columnNames;
    
    private ArrayList<ContentObserver> contentObservers = new ArrayList<ContentObserver>();
    private DatabaseHelper dbHelper;
    private Object lock = new Object(); 
    
    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	
        uriMatcher.addURI(AUTHORITY, "current", 1);
        uriMatcher.addURI(AUTHORITY, "current/*", 2);
        
        columnNames = Util.getNames(WeatherDataProvider$WxCols.values());
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
    	Context context = getContext();
        dbHelper = new DatabaseHelper(this, context);
        Log.w(TAG, "WeatherDataProvider created");
        // Returning true reports that the provider loaded; the database itself is opened lazily in
        // query.
        return true; 
    }

    /**
     * The cursor returned on the fast path or after a refresh is open, and the caller must close
     * it; null means no match, bad parameters, or a failed fetch or database step.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) 
    {    	
    	SybeMexApplication app = SybeMexApplication.getInstance();
        BaronWebConnector bwc = app.getBaronWebConnector();
    	
    	// Get individual parameters needed (id, lat, lon)
        double lat;
        double lon;
        int id;
        
        Cursor c = null;
        try {
	    	switch(uriMatcher.match(uri)) {
	    	case 2:
	    		// A non-numeric id or a missing or malformed lat or lon throws here, and the catch
	    		// below turns that into a null result.
	    		id  = Integer.valueOf(uri.getLastPathSegment());
	    		lat = Double.valueOf(uri.getQueryParameter("lat"));
	    		lon = Double.valueOf(uri.getQueryParameter("lon"));
	    		break;
	    	
			// Covers both the bare "current" URI and any URI that matches no pattern.
			default:
				return null;    		
	    	}
		
			// Check if location is close enough
	        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
			// The id is an int formatted with %d, so this clause holds only digits and a possible
			// minus sign; the caller's selection is ANDed with it.
			sqlBuilder.appendWhere(String.format("_id = %d", id));
			sqlBuilder.setTables("current");
			
			// A null projection falls back to all WxCols columns, which keeps the ordinal reads
			// below in step with the cursor.
			if(projection == null)
				projection = columnNames;
			
			boolean inRange = false;		
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			
			if  (c.moveToFirst()) {
				double curLat = c.getDouble(WeatherDataProvider$WxCols.lat.ordinal());
				double curLon = c.getDouble(WeatherDataProvider$WxCols.lon.ordinal());
				
				// Coordinates count as the same place within a millionth of a degree, e.g. a
				// cached 27.950000 matches a requested 27.9500004 but not 27.950002.
				double epsilon = 0.000001;
				inRange = (Math.abs(curLat - lat) < epsilon) &&
							(Math.abs(curLon - lon) < epsilon);
			}
			
			String timezone;
			if(inRange) {
				if (c.moveToFirst()) {
					long ts = c.getLong(WeatherDataProvider$WxCols.ts.ordinal());
					long curTime = System.currentTimeMillis();
					// Fresh means written within the last 300000 ms and not in the future: a row
					// stamped 4 minutes ago passes, one stamped 6 minutes ago fails.
					boolean validDate = (ts <= curTime) && (ts >= (curTime - 5*60*1000));
					
					if(validDate)  { return c; }
				}
				
				// Same place but stale: the value at column index 4 is reused as the time zone, so
				// the UTC offset request is skipped.
				timezone = !c.moveToFirst() ? null : c.getString(4);
			}
			else 
			{
				String fmt = "lat=%1$.6f&lon=%2$.6f&utc=%3$s";								
				Date now   = new Date(); 
				// Locale.US keeps a period as the decimal separator, so 27.95 goes out as
				// 27.950000 on every device locale.
				String params = String.format(Locale.US, fmt, lat, lon, BaronTextProducts.xmlDateTimeFormat.format(now));					
				
				BaronWebConnector$Request utcRequest = new BaronWebConnector$Request("reports/utcoffset/datetime.json");
				utcRequest.setParams(params);
				
				BaronTextProducts$UTCOffsetResult result;				
				result = bwc.fetchJson(utcRequest, BaronTextProducts$UTCOffsetResult.class);
				
				// A missing object at any level of the reply throws IOException, which the catch
				// turns into a null result.
				if (result == null ||
					result.utc_offset == null ||
					result.utc_offset.data == null ||
					result.utc_offset.data.zoneinfo_name == null)					
				{
					throw new IOException("Invalid UTC query result");
				}
					
				timezone = result.utc_offset.data.zoneinfo_name;				
			}		
			
			// The cached cursor is closed before the refresh because a new cursor is returned in
			// its place.
			c.close()	;
	        String params = String.format(Locale.US, "lat=%1$.6f&lon=%2$.6f&within_radius=100&max_age=70", lat, lon);
			
	        BaronWebConnector$Request metarRequest = new BaronWebConnector$Request("reports/metar/nearest.json");
			metarRequest.setParams(params);
			
			BaronTextProducts$Metar metar = bwc.fetchJson(metarRequest, BaronTextProducts$Metar.class);
			
			if ( metar == null || metar.metars == null || metar.metars.data == null) {
				throw new IOException("Invalid Metar report");
			}
			
			BaronTextProducts$Metar$Report m = metar.metars.data;					
			
			// Units follow the app setting at fetch time, so the cached temperature text keeps the
			// units in force when it was written.
			Util$UnitsConversion uc = app.getUseMetric() ? Util.METRIC_UNITS_CONVERSION : Util.ENGLISH_UNITS_CONVERSION;
			Calendar cal = Util.getCalendar(timezone);
			Util$MetarWrapper mw = new Util$MetarWrapper(m, uc, cal);
			
			String temperature = mw.getTemperature();
			String weather     = mw.getWeather().replace("Thunderstorm", "T'storm");
			int    weatherCode = mw.getWeatherCode();
			mw.getWeatherImages();
			boolean isDaylight = mw.getDaylight();

			ContentValues values = new ContentValues();			
			values.put("_id", id);
			values.put("ts", System.currentTimeMillis());
			values.put("lat", lat);
			values.put("lon", lon);
			values.put("tz",  timezone);
			values.put("tmp", temperature);
			
			values.put("wxdesc", weather);
			values.put("wxcode", weatherCode);
			values.put("day", isDaylight ? 1 : 0);					
			
			// replace inserts the row or overwrites the one with this _id, and the new ts restarts
			// the five-minute freshness window.
			db.replace("current", null, values);
			
			// The same builder, projection, selection and sort order are used again so the caller
			// sees the new row exactly as a cache hit would show it.
			Cursor newC = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);						
			return newC;
		}
		catch(Exception e) {
        	// Parse, network, JSON and database errors all end here; any cursor still held is
        	// closed before returning null.
        	Log.e(TAG, "Weather query failed", e)	;
        	if(c != null)
        		c.close();
        	
        	return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
    
    static String getDatabaseName() { return "wxdata.db"; }
}

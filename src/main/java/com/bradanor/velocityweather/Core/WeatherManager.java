/*
 * Turns weather questions into asynchronous report requests and turns the JSON replies into model
 * objects, through one shared instance. Each request method builds RequestParams and passes a
 * report path to RequestTextProduct, or a full address to the active Engine session. It wraps the
 * caller's handler so that one of the static parse methods reads the reply before the handler sees
 * it. The parsed result and the response error always reach the handler together, and each request
 * method returns the AsyncTask that carries the request. The parse methods keep no state: they
 * build fresh lists and formatters per call, and mostly log and skip the fields that are absent.
 */
package com.bradanor.velocityweather.Core;

import android.graphics.Color;
import android.location.Location;

import com.bradanor.velocityweather.Core.StormVector.StormVectorType;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {

	// Shared instance members
	private static volatile WeatherManager instance = null;

	/**
	 * Get the single shared instance of the WeatherManager
	 */
	public static WeatherManager getInstance() {
		// Double-checked locking. The unsynchronized test keeps later calls lock-free, and the
		// second test inside the lock stops two threads that both saw null from each building an
		// instance. The field is volatile, so a thread outside the lock cannot see a reference to
		// a partly constructed object.
		if (instance == null) {
			synchronized (WeatherManager.class) {
				if (instance == null) {
					instance = new WeatherManager();
				}
			}
		}
		return instance;
	}

    /**
     * Asks for the CWOP report nearest to a Location. The reply's result goes through
     * parseCwopCondition. When there is no result, the handler receives null as the condition,
     * together with the response error.
     */
    public AsyncTask requestCWOPNearestByCoordinate(Location coordinate, final RequestCWOPHandler handler) {
        // Parameters
	    RequestParams parameters = new RequestParams();
	    // Locale.US keeps the decimal separator a period whatever the device language, and %.5f
	    // rounds to five places, so a longitude of -73.9856529 is sent as -73.98565.
	    parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.getLongitude()));
	    parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.getLatitude()));

        // Request
        RequestTextProduct requestTextProduct = new RequestTextProduct("reports/cwop/nearest.json", parameters);
        return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
            @Override
            public void onResponse(TextProduct.TextProductResponse textProductResponse) {
                Condition result = null;
                if (textProductResponse.getResult() != null) {
                    result = WeatherManager.parseCwopCondition(textProductResponse.getResult());
                }
                // The handler is called on success and on failure alike; a failed request reaches
                // it as a null condition plus the response error, not as a missing callback.
                handler.onResponse(result, textProductResponse.getError());
            }
        });
    }

	/**
	 * Get a list of cwop stations near the coordinates
	 * @param coordinate - the coordinate to get local cwops
	 * @param within_radius - radius within which to search
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestCWOPByCoordinate(Location coordinate, float within_radius, final RequestCWOPHandler handler) {
		// Parameters
        RequestParams parameters = new RequestParams();
	    parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.getLongitude()));
	    parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.getLatitude()));
        // The float radius also gets five decimals, so 25f is sent as 25.00000.
        parameters.put("radius", String.format(Locale.US, "%.5f",within_radius));

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/cwop/radius.json", parameters);
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				Condition result = null;
				if (textProductResponse.getResult() != null) {
					result = WeatherManager.parseCwopCondition(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Get CWOP conditions
	 * @param identifier - CWOP identifier to request
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestCWOPForStation(String identifier, final RequestCWOPHandler handler) {

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct(String.format("reports/cwop/radius/%s.json", identifier), null);
		// The station identifier is formatted into the report path as given, and null is passed
		// for the parameters, so only the path selects the station.
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				Condition result = null;
				if (textProductResponse.getResult() != null) {
					result = WeatherManager.parseCwopCondition(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Request the nearest METAR station
	 * @param coordinate - the coordinate to locate nearby METARs
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestMETARNearestByCoordinate(LatLng coordinate, final RequestMetarHandler handler) {
		// Parameters
		RequestParams parameters = new RequestParams();
		// Takes the coordinate from LatLng fields rather than Location getters, but formats it the
		// same way as the CWOP requests.
		parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
		parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
		// Besides the coordinate, this nearest-METAR query always sends a search radius of 500 and
		// a maximum age of 360. The caller cannot change either value.
		parameters.put("within_radius", "500");
		parameters.put("max_age", "360");

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/metar/nearest.json", parameters);
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				Condition result = null;
				if (textProductResponse.getResult() != null) {
					// METAR replies go through parseMetarCondition, which unwraps metars/data
					// instead of cwops/data. From there both kinds of report share parseCondition.
					result = WeatherManager.parseMetarCondition(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

    /**
     * Radius search for METAR reports around a Location. Unlike the nearest-METAR query, it takes
     * the radius from the caller and sends no max_age.
     */
    public AsyncTask requestMETARByCoordinate(Location coordinate, float within_radius, final RequestMetarHandler handler) {
        // Parameters
        RequestParams parameters = new RequestParams();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.getLongitude()));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.getLatitude()));
        parameters.put("radius", String.format(Locale.US, "%.5f",within_radius));

        // Request
        RequestTextProduct requestTextProduct = new RequestTextProduct("reports/metar/radius.json", parameters);
        return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
            @Override
            public void onResponse(TextProduct.TextProductResponse textProductResponse) {
                Condition result = null;
                if (textProductResponse.getResult() != null) {
                    result = WeatherManager.parseMetarCondition(textProductResponse.getResult());
                }
                handler.onResponse(result, textProductResponse.getError());
            }
        });
    }

    /**
     * Fetches the METAR report for the one station named in the path; the reply takes the same
     * METAR parse path as the coordinate queries.
     */
    public AsyncTask requestMETARForStation(String identifier, final RequestMetarHandler handler) {

        // Request
        RequestTextProduct requestTextProduct = new RequestTextProduct(String.format("reports/metar/station/%s.json", identifier), null);
        return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
            @Override
            public void onResponse(TextProduct.TextProductResponse textProductResponse) {
                Condition result = null;
                if (textProductResponse.getResult() != null) {
                    result = WeatherManager.parseMetarCondition(textProductResponse.getResult());
                }
                handler.onResponse(result, textProductResponse.getError());
            }
        });
    }

	/**
	 * Request hourly forecast for a coordinate
	 * @param coordinate - the coordinate to request the hourly forecast for
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestNDFDHourlyByCoordinate(Location coordinate, final RequestHourlyHandler handler) {
		// Parameters
		RequestParams parameters = new RequestParams();
		parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.getLongitude()));
		parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.getLatitude()));

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/ndfd/hourly.json", parameters);
		// The hourly reply goes to parseHourlyForecast, which yields one Forecast read from
		// ndfd_hourly/data, or null when that wrapper is missing.
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				Forecast result = null;
				if (textProductResponse.getResult() != null) {
					result = WeatherManager.parseHourlyForecast(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});

	}

	/**
	 * Request NDFD basic forecasts
	 * @param coordinate - the coordinate to request forecasts for
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestNDFDBasicByCoordinate(Location coordinate, final RequestDailyHandler handler) {
		// Parameters
		RequestParams parameters = new RequestParams();
		parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.getLongitude()));
		parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.getLatitude()));

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/ndfd/basic.json", parameters);
		// Daily replies become a DailyForecast with night and day halves plus a temperature range.
		// parseDailyForecast returns null when any required piece is missing, so the handler can
		// get a null result without an error.
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				DailyForecast result = null;
				if (textProductResponse.getResult() != null) {
					result = WeatherManager.parseDailyForecast(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Request weather alerts for a coordinate
	 * @param coordinate - the coordinate to get local alerts
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requesAlertsByCoordinate(LatLng coordinate, final RequestAlertsHandler handler) {
		// Parameters
		RequestParams parameters = new RequestParams();
		parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
		parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/alert/all-poly/point.json", parameters);
		// The result is handed to parseAlerts with no null check, because parseAlerts returns an
		// empty list for null input. This handler therefore gets an empty list, not null, when
		// there is no result.
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<Alert> result = WeatherManager.parseAlerts(textProductResponse.getResult());
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Request lightning strikes for a region
	 * Data may be returned in several batches and must be handled as it comes.
	 * @param northWest - NW Coordinate
	 * @param southEast - SE Coordinate
	 * @param handler - will be fired when each batch comes back
	 */
	public AsyncTask requestLightningStrikes(LatLng northWest, LatLng southEast, final RequestLightningStrikesHandler handler) {
		// Region might cross the 180/-180 line, so clamp the nearer side
		double eLon = southEast.longitude;
		double wLon = northWest.longitude;
		// A west edge greater than the east edge means the box crosses the antimeridian. Example:
		// west 170 and east -175 give 5 versus 10; since 5 > 10 fails, eLon becomes 179.999, so
		// the query covers 170 to 179.999 and drops the 5-degree slice. West 178 and east -160
		// give 20 versus 2, so wLon becomes -179.999 and the 2-degree slice is dropped.
		if (northWest.longitude > southEast.longitude) {
			if (Math.abs(-180 - southEast.longitude) > Math.abs(northWest.longitude - 180)) {
				wLon = -179.999;
			} else {
				eLon = 179.999;
			}
		}

		// Parameters
		RequestParams parameters = new RequestParams();
		// Double.toString keeps full precision and is not locale-sensitive, so these bounds need
		// no Locale, unlike the %.5f strings used elsewhere.
		parameters.put("w_lon", Double.toString(wLon));
		parameters.put("e_lon", Double.toString(eLon));
		parameters.put("n_lat", Double.toString(northWest.latitude));
		parameters.put("s_lat", Double.toString(southEast.latitude));

		// Request
		RequestTextProduct request = new RequestTextProduct("reports/lightning/region.json", parameters);
		// The batch variant with an IBatchTextProductHandler can fire the handler once per batch.
		// Each batch is parsed on its own by parseLightningStrikes, so a caller gets several
		// partial strike lists for one request and has to combine them.
		return request.requestBatchProductWithHandler(new IBatchTextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<LightningStrike> result = WeatherManager.parseLightningStrikes(textProductResponse.getResult());
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Request lightning strike counts for a region
	 * @param northWest - NW Coordinate
	 * @param southEast - SE Coordinate
	 * @param handler - will be fired when the request completes
	 */
	public AsyncTask requestLightningStrikesCount(LatLng northWest, LatLng southEast, final RequestLightningStrikesCountHandler handler) {

		// Region might cross the 180/-180 line, so clamp the nearer side
		double eLon = southEast.longitude;
		double wLon = northWest.longitude;
		// Same antimeridian handling as requestLightningStrikes. Both methods send the same w_lon
		// and e_lon bounds, so a change to one needs the same change in the other.
		if (northWest.longitude > southEast.longitude) {
			if (Math.abs(-180 - southEast.longitude) > Math.abs(northWest.longitude - 180)) {
				wLon = -179.999;
			} else {
				eLon = 179.999;
			}
		}

		// Parameters
		RequestParams parameters = new RequestParams();
		parameters.put("w_lon", Double.toString(wLon));
		parameters.put("e_lon", Double.toString(eLon));
		parameters.put("n_lat", Double.toString(northWest.latitude));
		parameters.put("s_lat", Double.toString(southEast.latitude));

		// Request
		RequestTextProduct request = new RequestTextProduct("reports/lightning/count/region.json", parameters);
		// Counts are not parsed here: the raw response result goes straight to the handler, which
		// must read the count report format itself.
		return request.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				handler.onResponse(textProductResponse.getResult(), textProductResponse.getError());
			}
		});
	}

	/**
	 * Get nexrad stations
	 * @param handler will be fired when the request completes and client has parsed it's results
	 */
	public AsyncTask requestNexradStations(final RequestNexradStationsHandler handler) {
		// Bypasses RequestTextProduct and fetches a fixed absolute address through the active
		// Engine session, whose IJSONObjectHandler delivers an already parsed JSONObject.
		// parseNexradStations turns it into a list, which is empty when the response is null.
		return Engine.getInstance().activeSession().performRequestByUrl("http://maps.dashboard-host.example/sites/all/modules/custom/cgt_dashboard/js/nexrad.json", new IJSONObjectHandler() {
			@Override
			public void onResponse(JSONObject response, Error error) {
				List<NexradStation> result = WeatherManager.parseNexradStations(response);
				handler.onResponse(result,error);
			}
		});
	}

	/**
	 * Get stations (cwop stations and metar stations)
	 * @param handler will be fired when the request completes and client has parsed it's results
	 */
	public AsyncTask requestStations(final RequestStationsHandler handler) {
		// Same session path as the NEXRAD request. The drop-pin JSON is read by parseStations,
		// which reads its rows by position, and a null response gives an empty list.
		return Engine.getInstance().activeSession().performRequestByUrl("http://maps.dashboard-host.example/sites/all/modules/custom/cgt_dashboard/js/drop-pins.json", new IJSONObjectHandler() {
			@Override
			public void onResponse(JSONObject response, Error error) {
				List<Station> result = WeatherManager.parseStations(response);
				handler.onResponse(result,error);
			}
		});
	}

	/**
	 * Requests tropical history and then tropical cone data over US
	 * @param maxAge maximum age of the data
	 * @param handler will be called with requested data
	 * @return AsyncTask
	 */
	public AsyncTask requestTropicalHurricanesWithMaxAge(final int maxAge, final RequestTropicalHurricanesHandler handler) {
		// Once the histories arrive, request the cones and report both
		final RequestTropicalHistoryHandler historyHandler = new RequestTropicalHistoryHandler() {
			// Second stage of the chain. Each time the history request delivers a result, a cone
			// request with the same max_age is started, and the caller's handler is called only
			// from that cone callback, with both lists.
			@Override
			public void onResponse(final List<TropicalHistory> histories, Error error) {
				requestTropicalConesWithMaxAge(maxAge, new RequestTropicalConesHandler() {
					@Override
					public void onResponse(List<TropicalCone> cones, Error conesError) {
						// The caller sees only the cone request's error here; the histories arrive
						// as parsed and may be an empty list.
						handler.onResponse(histories, cones, conesError);
					}
				});
			}
		};

		RequestParams parameters = new RequestParams();
		// maxAge is used by both stages, so histories and cones are limited by the same age.
		parameters.put("max_age", Integer.toString(maxAge));
		RequestTextProduct textProduct = new RequestTextProduct("reports/tropical/tropical_history/us/all.json", parameters);
		// The task returned here belongs to the history request. The cone request is created later
		// inside the callback, and its task is not returned to the caller.
		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				// Starting from an empty list means that a history response without a result still
				// moves the chain forward, so the cone request runs even then.
				List<TropicalHistory> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = parseTropicalHistory(textProductResponse.getResult());
				}
				historyHandler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Requests tropical hurricane cone data over US
	 * @param maxAge maximum age of hurricane cone(s)
	 * @param handler will be called with requested data
	 * @return AsyncTask
	 */
	private AsyncTask requestTropicalConesWithMaxAge(int maxAge, final RequestTropicalConesHandler handler) {
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		RequestTextProduct textProduct = new RequestTextProduct("reports/tropical/cone_forecast/us/all.json", parameters);
		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				// The handler gets an empty list, not null, when the cone response has no result.
				List<TropicalCone> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = parseTropicalCones(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Returns tropical spaghetti plot data over US
	 * @param maxAge maximum age of spaghetti plot(s)
	 * @param handler will be called with requested data
	 * @return AsyncTask
	 */
	public AsyncTask requestSpaghettiPlotsWithMaxAge(int maxAge, final RequestSpaghettiPlotsHandler handler) {
		final WeatherManager iThis = this;
		ITextProductHandler conesHandler = new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<SpaghettiPlot> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					// The call through iThis resolves to the static parseSpaghettiPlots, so no
					// instance state is involved.
					result = iThis.parseSpaghettiPlots(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		};

		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		RequestTextProduct textProduct = new RequestTextProduct("reports/tropical/spaghetti_plot/us/all.json", parameters);
		// The handler is built first and passed in here. Because this is a batch request, it may
		// be called once per batch, each time with that batch's plots.
		return textProduct.requestBatchProductWithHandler(conesHandler);
	}

	/**
	 * Gets Hurricane Hunter data
	 */
	public AsyncTask requestHurricaneHuntersWithMaxAge(int maxAge, final RequestHurricaneHuntersHandler handler) {
		final WeatherManager iThis = this;
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		RequestTextProduct textProduct = new RequestTextProduct("reports/tropical/hurricane_hunter/us/all.json", parameters);

		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<HurricaneHunter> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					// Returns an empty list rather than null when the response carries no result.
					result = iThis.parseHurricaneHunters(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Gets Baron storm vectors
	 */
	public AsyncTask requestBaronStormVectorsWithMaxAge(int maxAge, final RequestStormVectorsHandler handler) {
		final WeatherManager iThis = this;
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		// extended=1 is sent with every storm-vector query, Baron or NWS, for the whole area or
		// per station.
		parameters.put("extended", "1");
		RequestTextProduct textProduct = new RequestTextProduct("reports/stormvector/baron/all.json", parameters);

		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<StormVector> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = iThis.parseStormVectors(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Gets NWS storm vectors
	 */
	public AsyncTask requestNWSStormVectorsWithMaxAge(int maxAge, final RequestStormVectorsHandler handler) {
		final WeatherManager iThis = this;
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		parameters.put("extended", "1");
		RequestTextProduct textProduct = new RequestTextProduct("reports/stormvector/nws/all.json", parameters);

		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<StormVector> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = iThis.parseStormVectors(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Gets NWS storm vectors near a station
	 * @return AsyncTask
	 */
	public AsyncTask requestNWSStormVectorsWithMaxAgeForStation(int maxAge, String stationId, final RequestStormVectorsHandler handler) {
		final WeatherManager iThis = this;
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		parameters.put("extended", "1");
		// The station id goes into the path, while max_age and extended still travel as
		// parameters.
		RequestTextProduct textProduct = new RequestTextProduct(String.format("reports/stormvector/nws/station/%s.json", stationId), parameters);

		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<StormVector> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = iThis.parseStormVectors(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	/**
	 * Gets Baron storm vectors near a station
	 * @return AsyncTask
	 */
	public AsyncTask requestBaronStormVectorsWithMaxAgeForStation(int maxAge, String stationId, final RequestStormVectorsHandler handler) {
		final WeatherManager iThis = this;
		RequestParams parameters = new RequestParams();
		parameters.put("max_age", Integer.toString(maxAge));
		parameters.put("extended", "1");
		RequestTextProduct textProduct = new RequestTextProduct(String.format("reports/stormvector/baron/station/%s.json", stationId), parameters);

		return textProduct.requestBatchProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				List<StormVector> result = new ArrayList<>();
				if (textProductResponse.getResult() != null) {
					result = iThis.parseStormVectors(textProductResponse.getResult());
				}
				handler.onResponse(result, textProductResponse.getError());
			}
		});
	}

	public AsyncTask requestPolyAlerts(final RequestPolyAlertsHandler handler) {
		// These two points only supply numbers for a fixed box that the caller cannot choose.
		// Latitude 89 is sent as n_lat and 0 as s_lat; longitudes -179 and 0 are sent as w_lon and
		// e_lon.
		final LatLng nw = new LatLng(0, -179);
		final LatLng se = new LatLng(89, 0);

		// Parameters
		RequestParams parameters = new RequestParams();
		// %.2f with Locale.US gives two-decimal strings such as 89.00 and -179.00.
		parameters.put("n_lat", String.format(Locale.US,"%.2f", se.latitude));
		parameters.put("s_lat", String.format(Locale.US,"%.2f", nw.latitude));
		parameters.put("w_lon", String.format(Locale.US,"%.2f", nw.longitude));
		parameters.put("e_lon", String.format(Locale.US,"%.2f", se.longitude));

		// Request
		RequestTextProduct requestTextProduct = new RequestTextProduct("reports/alert/poly/region.json", parameters);
		return requestTextProduct.requestProductWithHandler(new ITextProductHandler() {
			@Override
			public void onResponse(TextProduct.TextProductResponse textProductResponse) {
				// alerts stays null when the response has no result, so this handler, unlike the
				// point-alert request, can receive null.
				List<Alert> alerts = null;
				if (textProductResponse.getResult() != null) {
					alerts = parseAlerts(textProductResponse.getResult());
					// Alerts whose type is SVR or TOR are marked visible and every other typed
					// alert is hidden. An alert with a null type keeps whatever hide value Alert
					// starts with.
					for (Alert alert : alerts) {
						if (alert.type != null) {
							if (alert.type.equals("SVR") || alert.type.equals("TOR")) {
								alert.hide = false;
							} else {
								alert.hide = true;
							}
						}
					}
				}
				handler.onResponse(alerts, textProductResponse.getError());
			}
		});
	}

	/**
	 * Get product legends
	 * @param product - Velocity product identifier
	 * @param providerIdentifier - data provider identifier
	 * @param handler will be fired when the request completes
	 */
	public AsyncTask requestLegendsWithHandler(String product, String providerIdentifier, final RequestProductLegendsHandler handler) {
        String productKey = product;

        // For matching product codes keep only the leading product key, drop the rest
        String regexPattern = "([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)";
        String regexReplacement = "$1";
        // matches requires the whole string to fit the pattern, and the trailing (.*) lets any
        // suffix through; replaceAll then keeps only group 1. For example, abc-1x2345-6-extra
        // becomes abc-1x2345-6, while a product that does not fit is used unchanged.
        if (product.matches(regexPattern)) {
            productKey = product.replaceAll(regexPattern, regexReplacement);
        }
        // The product key and the provider identifier become two path segments of the legend
        // address.
        String url = String.format("http://static.legend-host.example/legends/%s/%s/legend.json", productKey, providerIdentifier);

		// Request
		return Engine.getInstance().activeSession().performRequestByUrl(url, new IJSONObjectHandler() {

			@Override
			public void onResponse(JSONObject jsonResult, Error error) {
				// A null JSON response leaves the map null, and it is passed to the handler with
				// the error.
				HashMap<String, Legend> legendsMap = null;
				if (jsonResult != null) {
					legendsMap = Legend.fromJSON(jsonResult);
				}
				handler.onResponse(legendsMap, error);
			}
		});
	}

	/**
	 * Parsing
	 */
	/**
	 * Parse raw JSON tropical cones response into TropicalCone objects
	 * @param rawJSON raw json response
	 * @return List<TropicalCone> tropicalCones
	 */
	static List<TropicalCone> parseTropicalCones(String rawJSON) {
		// Always returns a list: empty for null input, and otherwise holding every cone completed
		// before any failure that escapes the inner tries.
		List<TropicalCone> tropicalCones = new ArrayList<>();
		if (rawJSON == null) {
			return tropicalCones;
		}
		try {
			// Setup date formatting
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Data array
			JSONObject json = new JSONObject(rawJSON);
			// A missing cone_forecast or data key throws here, and the outer catch returns the
			// empty list.
			JSONArray coneArray = json.getJSONObject("cone_forecast").getJSONArray("data");

			// Parse tropical cone objects
			for (int i = 0; i < coneArray.length(); i++) {
				JSONObject coneData = coneArray.getJSONObject(i);

				// Parse basic properties
				TropicalCone cone = new TropicalCone(coneData.getString("name"));
				cone.source = coneData.getString("source");
				cone.type = coneData.getString("type");

				// Parse movement
                try {
                    // movement is optional. Both values are read before either field is set, so a
                    // missing value leaves both unset, while a missing speed unit still leaves
                    // direction set.
                    JSONObject jsonMovement = coneData.getJSONObject("movement");
                    if (jsonMovement != null) {
                        double directionValue = jsonMovement.getJSONObject("direction").getDouble("value");
                        double speedValue = jsonMovement.getJSONObject("speed").getDouble("value");
                        cone.direction = new DataValue((float) directionValue, jsonMovement.getJSONObject("direction").getString("units"));
                        cone.speed = new DataValue((float) speedValue, jsonMovement.getJSONObject("speed").getString("units"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

				// Parse pressure
                try {
                    JSONObject jsonPressure = coneData.getJSONObject("pressure");
                    if (jsonPressure != null) {
                        double value = jsonPressure.getDouble("value");
                        cone.pressure = new DataValue((float) value, jsonPressure.getString("units"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

				// Parse point data
                JSONArray pointArray = coneData.getJSONArray("points");
                if (pointArray != null) {
                    for (int j = 0; j < pointArray.length(); j++) {
                        JSONObject pointData = pointArray.getJSONObject(j);
                        TropicalPoint hurricanePoint = new TropicalPoint();
                        hurricanePoint.name = cone.name;

                        // Parse coordinates
                        JSONArray pointCoordinates = pointData.getJSONArray("coordinates");
                        // Coordinates arrive as [longitude, latitude], so index 1 is passed first
                        // to LatLng.
                        hurricanePoint.coordinate = new LatLng(pointCoordinates.getDouble(1), pointCoordinates.getDouble(0));

                        // Parse time
                        try {
                            // An unparsable time is logged and the point is kept without a time. A
                            // missing time key throws JSONException instead, which this catch does
                            // not handle, so it ends the parse at the outer catch.
                            hurricanePoint.time = formatter.parse(pointData.getString("time"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Parse cone radius
                        try {
                            // cone_radius holds a radius with units plus [longitude, latitude]
                            // endpoints. The endpoint list is attached only after its loop, so a
                            // bad endpoint keeps the radius but leaves endPoints unassigned.
                            JSONObject coneRadius = pointData.getJSONObject("cone_radius");
                            if (coneRadius != null) {
                                double radiusValue = coneRadius.getDouble("value");
                                hurricanePoint.coneRadius = new DataValue((float) radiusValue, coneRadius.getString("units"));
                                List<LatLng> endPoints = new ArrayList<>();
                                JSONArray endpointsArray = coneRadius.getJSONArray("endpoints");
                                for (int k = 0; k < endpointsArray.length(); k++) {
                                    JSONArray endpoint = endpointsArray.getJSONArray(k);
                                    endPoints.add(new LatLng(endpoint.getDouble(1), endpoint.getDouble(0)));
                                }
                                hurricanePoint.endPoints = endPoints;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Parse  wind data
                        try {
                            JSONObject windObject = pointData.getJSONObject("wind");
                            if (windObject != null) {
                                // Both wind numbers are read before any wind field is set. The
                                // classification is read last, so a missing classification still
                                // leaves the sustained and gust values filled in.
                                double windMaxValue = windObject.getDouble("max_sustained");
                                double windGustValue = windObject.getDouble("gust");
                                hurricanePoint.windMaxSustained = new DataValue((float) windMaxValue, windObject.getString("units"));
                                hurricanePoint.windGust = new DataValue((float) windGustValue, windObject.getString("units"));
                                hurricanePoint.classificationText = windObject.getJSONObject("classification").getString("text");
                                hurricanePoint.classificationValue = windObject.getJSONObject("classification").getString("value");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Add hurricane point to the hurricane
                        cone.addPoint(hurricanePoint);
                    }
                }

                // Parse cone_polygon data
                try {
                    // cone_polygon is optional, and points are added one at a time, so a bad entry
                    // part way through keeps the earlier polygon points and drops the rest.
                    JSONArray jsonPolygonArray = coneData.getJSONArray("cone_polygon");
                    if (jsonPolygonArray != null) {
                        for (int j = 0; j < jsonPolygonArray.length(); j++) {
                            JSONArray jsonPolygonPoint = jsonPolygonArray.getJSONArray(j);
                            LatLng point = new LatLng(jsonPolygonPoint.getDouble(1), jsonPolygonPoint.getDouble(0));

                            // Add cone-polygon coordinate to the TropicalCone
                            cone.addPolygonPoint(point);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tropicalCones.add(cone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tropicalCones;
	}

    /**
     * Parse rawJSON tropical history response into TropicalHistory objects
     * @param rawJSON raw json response
     * @return List<TropicalHistory> tropicalHistory
     */
    static List<TropicalHistory> parseTropicalHistory(String rawJSON) {
        // Same contract as parseTropicalCones: empty for null input, otherwise the histories
        // completed before any failure that escapes the inner tries.
        List<TropicalHistory> tropicalHistory = new ArrayList<>();
        if (rawJSON == null) {
            return tropicalHistory;
        }
        try {
            // Setup date formatting
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Data array
            JSONObject json = new JSONObject(rawJSON);
            JSONArray historyArray = json.getJSONObject("tropical_history").getJSONArray("data");
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject historyData = historyArray.getJSONObject(i);
                // Each history needs a name and a points array; if either is missing, the parse
                // ends and the histories built so far are returned.
                TropicalHistory history = new TropicalHistory(historyData.getString("name"));

                JSONArray pointArray = historyData.getJSONArray("points");
                for (int j = 0; j < pointArray.length(); j++) {
                    JSONObject pointData = pointArray.getJSONObject(j);
                    TropicalPoint hurricanePoint = new TropicalPoint();
                    hurricanePoint.name = history.name;

                    // Parse coordinates
                    JSONArray pointCoordinates = pointData.getJSONArray("coordinates");
                    hurricanePoint.coordinate = new LatLng(pointCoordinates.getDouble(1), pointCoordinates.getDouble(0));

                    // Parse time
                    try {
                        hurricanePoint.time = formatter.parse(pointData.getString("time"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Parse  wind data
                    try {
                        JSONObject windObject = pointData.getJSONObject("wind");
                        if (windObject != null) {
                            double windMaxValue = windObject.getDouble("max_sustained");
                            double windGustValue = windObject.getDouble("gust");
                            hurricanePoint.windMaxSustained = new DataValue((float) windMaxValue, windObject.getString("units"));
                            hurricanePoint.windGust = new DataValue((float) windGustValue, windObject.getString("units"));
                            hurricanePoint.classificationText = windObject.getJSONObject("classification").getString("text");
                            hurricanePoint.classificationValue = windObject.getJSONObject("classification").getString("value");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Add hurricane point to the hurricane
                    history.addPoint(hurricanePoint);
                }
                tropicalHistory.add(history);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tropicalHistory;
    }

    /**
     * Parse rawJSON tropical spaghetti plots response into SpaghettiPlot objects
     * @param rawJSON raw json response
     * @return List<SpaghettiPlot> plots
     */
    static List<SpaghettiPlot> parseSpaghettiPlots(String rawJSON) {
        List<SpaghettiPlot> plots = new ArrayList<>();
        if (rawJSON == null) {
            return plots;
        }
        try {
            // Setup date formatting
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Data array
            JSONObject json = new JSONObject(rawJSON);
            JSONArray plotsArray = json.getJSONObject("spaghetti_plot").getJSONArray("data");
            for (int i = 0; i < plotsArray.length(); i++) {
                JSONObject plotData = plotsArray.getJSONObject(i);
                SpaghettiPlot plot = new SpaghettiPlot();

                // Failures are caught at the plot, model and point levels, so a missing models,
                // points or coordinates entry is logged and the parse goes on with the next item.
                try {
                    JSONArray modelsArray = plotData.getJSONArray("models");
                    for (int j = 0; j < modelsArray.length(); j++) {
                        JSONObject modelData = modelsArray.getJSONObject(j);
                        SpaghettiPlotModel model = null;

                        try {
                            // A model needs a name and a color string that Color.parseColor
                            // accepts, such as #RRGGBB form; its points are read only after it is
                            // created.
                            model = new SpaghettiPlotModel(modelData.getString("name"), Color.parseColor(modelData.getString("color")));

                            try {
                                JSONArray pointsArray = modelData.getJSONArray("points");
                                for (int k = 0; k < pointsArray.length(); k++) {
                                    SpaghettiPlotPoint point = null;

                                    try {
                                        JSONObject pointData = pointsArray.getJSONObject(k);
                                        JSONArray pointCoordinates = pointData.getJSONArray("coordinates");
                                        LatLng coordinate = new LatLng(pointCoordinates.getDouble(1), pointCoordinates.getDouble(0));
                                        Date time = null;
                                        try {
                                            time = formatter.parse(pointData.getString("time"));
                                            // A point is built only after its time parses, so a
                                            // point whose time fails to parse stays null and is
                                            // not added to the model.
                                            point = new SpaghettiPlotPoint(coordinate, time);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    } catch (JSONException e) {
                                        System.err.println("No coordinates of point in json");
                                    }

                                    if (point != null) {
                                        model.addPoint(point);
                                    }
                                }
                            } catch (JSONException e) {
                                System.err.println("No points in json");
                            }
                        } catch (JSONException e) {
                            System.err.println("No SpaghettiPlotModel in json");
                        }

                        plot.addModel(model);
                    }
                } catch (JSONException e) {
                    System.err.println("No models in json for " + Integer.toString(i) + " plot");
                }

                // A plot is added even when its models array was missing, so a plot may hold no
                // models.
                plots.add(plot);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plots;
    }

	/**
	 * Builds one HurricaneHunter per entry, keyed by aircraft_id. Only aircraft_id is required;
	 * every other field has its own try, so absent data leaves just that field unset.
	 */
	private static List<HurricaneHunter> parseHurricaneHunters(String rawJSON) {
		List<HurricaneHunter> hurricanes = new ArrayList<>();
		if (rawJSON == null) {
			return hurricanes;
		}
		try {
			// Setup date formatting
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Data array
			JSONObject json = new JSONObject(rawJSON);
			JSONArray historyArray = json.getJSONObject("hurricane_hunter").getJSONArray("data");
			for (int i = 0; i < historyArray.length(); i++) {
				JSONObject hunterData = historyArray.getJSONObject(i);
				HurricaneHunter hunter = new HurricaneHunter(hunterData.getString("aircraft_id"));

				// Parse fields
				try {
					hunter.basin = hunterData.getString("basin");
				} catch (JSONException e) {
					System.err.println("No basin text in json");
				}
				try {
					hunter.missionName = hunterData.getString("mission_name");
				} catch (JSONException e) {
					System.err.println("No mission_name text in json");
				}
				try {
					hunter.missionNumber = hunterData.getString("mission_number");
				} catch (JSONException e) {
					System.err.println("No mission_number text in json");
				}
				try {
					hunter.source = hunterData.getString("source");
				} catch (JSONException e) {
					System.err.println("No source text in json");
				}

				JSONArray pointArray = null;
				try {
					pointArray = hunterData.getJSONArray("points");
					// A point lacking coordinates leaves hunterPoint null and is skipped. Once the
					// coordinates are read, each other field can fail on its own without dropping
					// the point.
					for (int j = 0; j < pointArray.length(); j++) {
						JSONObject hunterPointData = pointArray.getJSONObject(j);
						HurricaneHunterPoint hunterPoint = null;

						// Parse hurricane hunter positions using altitude, wind, etc..
						try {
							LatLng coordinate = new LatLng(hunterPointData.getJSONArray("coordinates").getDouble(1), hunterPointData.getJSONArray("coordinates").getDouble(0));
							hunterPoint = new HurricaneHunterPoint(coordinate);

							try {
								hunterPoint.time = formatter.parse(hunterPointData.getString("time"));
							} catch (JSONException | ParseException e) {
								System.err.println("No time in json");
							}

							try {
								double altitudeValue = hunterPointData.getJSONObject("altitude").getDouble("value");
								hunterPoint.altitude = new DataValue((float) altitudeValue, hunterPointData.getJSONObject("altitude").getString("units"));
							} catch (JSONException e) {
								System.err.println("No altitude in json");
							}

							try {
								// A missing wind object skips speed, direction and report
								// together; inside it, each of the three is optional on its own.
								JSONObject jsonWind = hunterPointData.getJSONObject("wind");
								try {
									double speedValue = jsonWind.getJSONObject("speed").getDouble("value");
									hunterPoint.windSpeed = new DataValue((float) speedValue, jsonWind.getJSONObject("speed").getString("units"));
								} catch (JSONException e) {
									System.err.println("No wind speed in json");
								}

								try {
									double directionValue = jsonWind.getJSONObject("direction").getDouble("value");
									hunterPoint.windDirection = new DataValue((float) directionValue, jsonWind.getJSONObject("direction").getString("units"));
								} catch (JSONException e) {
									System.err.println("No wind direction in json");
								}

								try {
									hunterPoint.windReport = jsonWind.getString("report");
								} catch (JSONException e) {
									System.err.println("No wind report in json");
								}
							} catch (JSONException e) {
								System.err.println("No wind in json");
							}

							try {
								double temperatureValue = hunterPointData.getJSONObject("temperature").getDouble("value");
								hunterPoint.temperature = new DataValue((float) temperatureValue, hunterPointData.getJSONObject("temperature").getString("units"));
							} catch (JSONException e) {
								System.err.println("No temperature in json");
							}

							try {
								// Same layout as wind: a missing turbulence object skips all three
								// strings, and otherwise frequency, location and type are each
								// optional.
								JSONObject jsonTurbulence = hunterPointData.getJSONObject("turbulence");
								try {
									hunterPoint.turbulenceFrequency = jsonTurbulence.getString("frequency");
								} catch (JSONException e) {
									System.err.println("No turbulence frequency in json");
								}

								try {
									hunterPoint.turbulenceLocation = jsonTurbulence.getString("location");
								} catch (JSONException e) {
									System.err.println("No turbulence location in json");
								}

								try {
									hunterPoint.turbulenceType = jsonTurbulence.getString("type");
								} catch (JSONException e) {
									System.err.println("No turbulence type in json");
								}
							} catch (JSONException e) {
								System.err.println("No turbulence in json");
							}

						} catch (JSONException e) {
							System.err.println("No HunterPoint in json");
						}

						if (hunterPoint != null) {
							hunter.addPoint(hunterPoint);
						}
					}
				} catch (JSONException e) {
					System.err.println("No hunter points");
				}

				JSONArray vortexArray = null;
				try {
					// Vortex reports hold an android Location rather than a LatLng; the provider
					// string given to Location only labels it.
					vortexArray = hunterData.getJSONArray("vortex_reports");
					for (int j = 0; j < vortexArray.length(); j++) {
						JSONObject vortexReport = vortexArray.getJSONObject(j);
						HurricaneHunterVortexReport report = null;

						try {
							Location coordinate = new Location("VortexReportLocation");
							coordinate.setLatitude(vortexReport.getJSONArray("coordinates").getDouble(1));
							coordinate.setLongitude(vortexReport.getJSONArray("coordinates").getDouble(0));

							report = new HurricaneHunterVortexReport(coordinate);

							try {
								report.time = formatter.parse(vortexReport.getString("time"));
							} catch (JSONException | ParseException e) {
								System.err.println("No time in json");
							}

							// Eye temperatures sit under eye/temperature. If either object is
							// missing, both max and dewPoint are skipped; otherwise each is read
							// separately.
							try {
								JSONObject jsonEye = vortexReport.getJSONObject("eye");
								JSONObject jsonEyeTemp = jsonEye.getJSONObject("temperature");

								try {
									double maxValue = jsonEyeTemp.getJSONObject("max").getDouble("value");
									report.temperatureMax = new DataValue((float) maxValue, jsonEyeTemp.getJSONObject("max").getString("units"));
								} catch (JSONException e) {
									System.err.println("No max temperature in json");
								}

								try {
									double dewValue = jsonEyeTemp.getJSONObject("dewPoint").getDouble("value");
									report.dewPoint = new DataValue((float) dewValue, jsonEyeTemp.getJSONObject("dewPoint").getString("units"));
								} catch (JSONException e) {
									System.err.println("No dewPoint in json");
								}
							} catch (JSONException e) {
								System.err.println("No eye temperature in json");
							}
						} catch (JSONException e) {
							System.err.println("No VortexReport in json");
						}

						if (report != null) {
							hunter.addVortexReport(report);
						}
					}
				} catch (JSONException e) {
					System.err.println("No vortex reports in json");
				}

				// Add hurricane hunter to the list
				hurricanes.add(hunter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hurricanes;
	}


	/**
	 * Storm vectors require coordinates. Speed and heading are collected before the vector exists
	 * because the StormVector constructor takes them, and they stay null when absent.
	 */
	private static List<StormVector> parseStormVectors(String rawJSON) {
		List<StormVector> stormVectors = new ArrayList<>();
		if (rawJSON == null) {
			return stormVectors;
		}
		try {
			// Setup date formatting
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Data array
			JSONObject json = new JSONObject(rawJSON);
			JSONArray stormvectorsArray = json.getJSONObject("stormvectors").getJSONArray("data");
			for (int i = 0; i < stormvectorsArray.length(); i++) {
				JSONObject stormData = stormvectorsArray.getJSONObject(i);
				JSONArray coordinates = stormData.getJSONArray("coordinates");
				// A missing or short coordinates array throws past every inner try and ends the
				// parse, returning only the vectors added so far.
				LatLng coordinate = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
				DataValue speed = null;
				DataValue heading = null;

				try {
					// Heading and speed are each optional inside movement, and a missing movement
					// leaves both null.
					JSONObject movement = stormData.getJSONObject("movement");
					try {
						float value = (float) movement.getJSONObject("heading").getDouble("value");
						heading = new DataValue(value, movement.getJSONObject("heading").getString("units"));
					} catch (JSONException e) {
						System.err.println("No heading in json");
					}

					try {
						float value = (float) movement.getJSONObject("speed").getDouble("value");
						speed = new DataValue(value, movement.getJSONObject("speed").getString("units"));
					} catch (JSONException e) {
						System.err.println("No speed in json");
					}

				} catch (JSONException e) {
					System.err.println("No movement in json");
				}

				StormVector vector = new StormVector(coordinate, speed, heading);

				try {
					vector.identifier = stormData.getString("id");
				} catch (JSONException e) {
					System.err.println("No identifier in json");
				}

				try {
					float value = (float) stormData.getJSONObject("height").getDouble("value");
					vector.height = new DataValue(value, stormData.getJSONObject("height").getString("units"));
				} catch (JSONException e) {
					System.err.println("No height in json");
				}

				try {
					float value = (float) stormData.getJSONObject("top").getDouble("value");
					vector.top = new DataValue(value, stormData.getJSONObject("top").getString("units"));
				} catch (JSONException e) {
					System.err.println("No top in json");
				}

				try {
					float value = (float) stormData.getJSONObject("vil").getDouble("value");
					vector.vil = new DataValue(value, stormData.getJSONObject("vil").getString("units"));
				} catch (JSONException e) {
					System.err.println("No vil in json");
				}

				try {
					float value = (float) stormData.getJSONObject("max_reflectivity").getDouble("value");
					vector.maxReflectivity = new DataValue(value, stormData.getJSONObject("max_reflectivity").getString("units"));
				} catch (JSONException e) {
					System.err.println("No maxReflectivity in json");
				}

				try {
					String type = stormData.getString("type");

					// String switch matching is exact and case-sensitive, so meso gives MESO,
					// while Meso or any other unlisted text becomes STORM.
					switch (type) {
						case "Hail":
							vector.type = StormVectorType.HAIL;
							break;
						case "Tornado - high probability":
							vector.type = StormVectorType.TORNADOHIGH;
							break;
						case "Tornado - low probability":
							vector.type = StormVectorType.TORNADOLOW;
							break;
						case "Extreme Hail":
							vector.type = StormVectorType.EXTREMEHAIL;
							break;
						case "meso":
							vector.type = StormVectorType.MESO;
							break;
						default:
							vector.type = StormVectorType.STORM;
							break;
					}
				} catch (JSONException e) {
                    // No type text, fall back to the flags
                    try {
                        // Without a type string, the flags object decides, in a fixed order: hail
                        // over meso, meso over severe_hail, severe_hail over tvs, and none set
                        // gives STORM. getBoolean throws on a missing key, so with hail false and
                        // meso absent, the chain stops and type keeps the constructor's value.
                        JSONObject type = stormData.getJSONObject("flags");
						Boolean hail = type.getBoolean("hail");
						if (hail)
							vector.type = StormVectorType.NWSHAIL;
						else if (type.getBoolean("meso"))
							vector.type = StormVectorType.MESO;
						else if (type.getBoolean("severe_hail"))
							vector.type = StormVectorType.SEVEREHAIL;
						else if (type.getBoolean("tvs"))
							vector.type = StormVectorType.TVS;
						else
							vector.type = StormVectorType.STORM;
                    } catch (JSONException ex) {

                    }

				}

				// Every vector whose coordinates were read is added, whatever happened to its
				// optional fields.
				stormVectors.add(vector);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stormVectors;
	}


	/**
	 * Each alert needs text, valid_end, type and code. A missing one ends the loop, and only the
	 * alerts before it are returned.
	 */
	private static List<Alert> parseAlerts(JSONObject toJSON) {
		List<Alert> alerts = new ArrayList<>();
		if (toJSON == null) {
			return alerts;
		}
		try {
			JSONArray alertArray = toJSON.getJSONObject("alert").getJSONArray("data");
			for (int i = 0; i < alertArray.length(); i++) {
				JSONObject alertData = alertArray.getJSONObject(i);
				// Basics
				Alert alert = new Alert();
				alert.text = alertData.getString("text");
				alert.validEnd = alertData.getString("valid_end");
				alert.type = alertData.getString("type");
				alert.code = alertData.getString("code");
				alerts.add(alert);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alerts;
	}


	/**
	 * Unwraps ndfd_hourly/data for parseForecast; null input or a missing wrapper gives null.
	 */
	private static Forecast parseHourlyForecast(JSONObject toJSON) {
		Forecast forecast = null;
		if (toJSON != null) {
			try {
				JSONObject dataObject = toJSON.getJSONObject("ndfd_hourly").getJSONObject("data");
				forecast = parseForecast(dataObject);
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return forecast;
	}

	static DailyForecast parseDailyForecast(JSONObject toJSON) {
		DailyForecast dailyForecast = null;
		if (toJSON != null) {
			try {
				// The DailyForecast is created before anything is read, and the catch resets it to
				// null, so a partly filled object is never returned.
				dailyForecast = new DailyForecast();
				JSONObject dataObject = toJSON.getJSONObject("ndfd_basic").getJSONObject("data");
				JSONObject daytime = dataObject.getJSONObject("daytime");
				JSONObject nighttime = dataObject.getJSONObject("nighttime");
				if (daytime != null && nighttime != null) {
					dailyForecast.nighttimeForecast = parseForecast(nighttime);
					dailyForecast.daytimeForecast = parseForecast(daytime);

					// Max and min share one units string. A missing temperature object, bound or
					// unit sends the whole forecast to the catch, and the result becomes null.
					JSONObject temperatureData = dataObject.getJSONObject("temperature");
					float maxTemperature = (float) temperatureData.getDouble("max");
                    float minTemperature = (float) temperatureData.getDouble("min");
                    dailyForecast.temperatureMax = new DataValue(maxTemperature, temperatureData.getString("units"));
                    dailyForecast.temperatureMin = new DataValue(minTemperature, temperatureData.getString("units"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dailyForecast = null;
			}
		}
		return dailyForecast;
	}

	/**
	 * Null input gives null, and any other object gives a Forecast. Each field has its own try, so
	 * a missing value is logged and left unset while the rest still fill in.
	 */
	private static Forecast parseForecast(JSONObject toJSON) {
		Forecast forecast = null;
		if (toJSON != null) {
			forecast = new Forecast();
			try {
				forecast.daylight = toJSON.getBoolean("daylight");
			} catch (JSONException e) {
				System.err.println("No daylight in json");
			}

			try {
				forecast.valid_begin = toJSON.getString("valid_begin");
			} catch (JSONException e) {
				System.err.println("No valid_begin in json");
			}

			try {
				// The cloud_cover value and text are read in separate tries, so either can be set
				// without the other.
				float value = (float) toJSON.getJSONObject("cloud_cover").getDouble("value");
				forecast.cloudCoverValue = new DataValue(value, toJSON.getJSONObject("cloud_cover").getString("units"));
			} catch (JSONException e) {
				System.err.println("No cloud_cover value in json");
			}

			try {
				forecast.cloudCoverText = toJSON.getJSONObject("cloud_cover").getString("text");
			} catch (JSONException e) {
				System.err.println("No cloud_cover text in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("relative_humidity").getDouble("value");
				forecast.relativeHumidity = new DataValue(value, toJSON.getJSONObject("relative_humidity").getString("units"));
			} catch (JSONException e) {
				System.err.println("No relative_humidity in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("value");
				forecast.temperature = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature value in json");
			}

			try {
				// dew_point, heat_index and wind_chill are siblings of value inside the
				// temperature object, and all reuse its single units string.
				float value = (float) toJSON.getJSONObject("temperature").getDouble("dew_point");
				forecast.dewPoint = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature dew_point in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("heat_index");
				forecast.heatIndex = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature heat_index in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("wind_chill");
				forecast.windChill = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature wind_chill in json");
			}

			try {
				forecast.weatherCodeValue = toJSON.getJSONObject("weather_code").getString("value");
			} catch (JSONException e) {
				System.err.println("No weather_code value in json");
			}

			try {
				forecast.weatherCodeText = toJSON.getJSONObject("weather_code").getString("text");
			} catch (JSONException e) {
				System.err.println("No weather_code text in json");
			}

			try {
				// Wind speed and gust both take speed_units, while direction takes dir_units.
				float value = (float) toJSON.getJSONObject("wind").getDouble("speed");
				forecast.windSpeed = new DataValue(value, toJSON.getJSONObject("wind").getString("speed_units"));
			} catch (JSONException e) {
				System.err.println("No wind speed in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("wind").getDouble("dir");
				forecast.windDirection = new DataValue(value, toJSON.getJSONObject("wind").getString("dir_units"));
			} catch (JSONException e) {
				System.err.println("No wind dir in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("wind").getDouble("gust");
				forecast.windGust = new DataValue(value, toJSON.getJSONObject("wind").getString("speed_units"));
			} catch (JSONException e) {
				System.err.println("No wind gust in json");
			}

			try {
				// Snow and liquid accumulations share the accumulation units; the probability
				// carries its own units.
				float value = (float) toJSON.getJSONObject("precipitation").getJSONObject("accumulation").getDouble("snow");
				forecast.precipitationSnow = new DataValue(value, toJSON.getJSONObject("precipitation").getJSONObject("accumulation").getString("units"));
			} catch (JSONException e) {
				System.err.println("No precipitation accumulation snow in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("precipitation").getJSONObject("accumulation").getDouble("liquid");
				forecast.precipitationLiquid = new DataValue(value, toJSON.getJSONObject("precipitation").getJSONObject("accumulation").getString("units"));
			} catch (JSONException e) {
				System.err.println("No precipitation accumulation liquid in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("precipitation").getJSONObject("probability").getDouble("value");
				forecast.precipitationProbability = new DataValue(value, toJSON.getJSONObject("precipitation").getJSONObject("probability").getString("units"));
			} catch (JSONException e) {
				System.err.println("No precipitation probability value in json");
			}
		}
		return forecast;
	}

	/**
	 * Shared by the CWOP and METAR parses. It follows the field-by-field pattern of parseForecast
	 * and adds pressure, visibility, issue time, raw METAR text and an optional station block.
	 */
	private static Condition parseCondition(JSONObject toJSON) {
		Condition condition = null;
		if (toJSON != null) {
			condition = new Condition();
			try {
				// The text is set before the value is read, so a cloud_cover with text but no
				// numeric value keeps the text while cloudCover stays unset.
				condition.cloudCoverText = toJSON.getJSONObject("cloud_cover").getString("text");
				float value = (float) toJSON.getJSONObject("cloud_cover").getDouble("value");
				condition.cloudCover = new DataValue(value, toJSON.getJSONObject("cloud_cover").getString("units"));
			} catch (JSONException e) {
				System.err.println("No cloud_cover in json");
			}

			try {
				condition.daylight = toJSON.getBoolean("daylight");
			} catch (JSONException e) {
				System.err.println("No daylight in json");
			}

			try {
				condition.issueTime = toJSON.getString("issuetime");
			} catch (JSONException e) {
				System.err.println("No issuetime in json");
			}

			try {
				condition.rawMetar = toJSON.getString("raw_metar");
			} catch (JSONException e) {
				System.err.println("No raw_metar in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("pressure").getDouble("value");
				condition.pressure = new DataValue(value, toJSON.getJSONObject("pressure").getString("units"));
			} catch (JSONException e) {
				System.err.println("No pressure in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("relative_humidity").getDouble("value");
				condition.relativeHumidity = new DataValue(value, toJSON.getJSONObject("relative_humidity").getString("units"));
			} catch (JSONException e) {
				System.err.println("No relative_humidity in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("value");
				condition.temperature = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature value in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("dew_point");
				condition.dewPoint = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature dew_point in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("temperature").getDouble("heat_index");
				condition.heatIndex = new DataValue(value, toJSON.getJSONObject("temperature").getString("units"));
			} catch (JSONException e) {
				System.err.println("No temperature heat_index in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("visibility").getDouble("value");
				condition.visibility = new DataValue(value, toJSON.getJSONObject("visibility").getString("units"));
			} catch (JSONException e) {
				System.err.println("No visibility in json");
			}

			try {
				condition.weatherCodeValue = toJSON.getJSONObject("weather_code").getString("value");
			} catch (JSONException e) {
				System.err.println("No weather_code value in json");
			}

			try {
				condition.weatherCodeText = toJSON.getJSONObject("weather_code").getString("text");
			} catch (JSONException e) {
				System.err.println("No weather_code text in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("wind").getDouble("speed");
				condition.windSpeed = new DataValue(value, toJSON.getJSONObject("wind").getString("speed_units"));
			} catch (JSONException e) {
				System.err.println("No wind speed in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("wind").getDouble("dir");
				condition.windDirection = new DataValue(value, toJSON.getJSONObject("wind").getString("dir_units"));
			} catch (JSONException e) {
				System.err.println("No wind dir in json");
			}

			try {
				float value = (float) toJSON.getJSONObject("wind").getDouble("gust");
				condition.windGust = new DataValue(value, toJSON.getJSONObject("wind").getString("speed_units"));
			} catch (JSONException e) {
				System.err.println("No wind gust in json");
			}

			JSONObject stationData = null;
			try {
				stationData = toJSON.getJSONObject("station");
			} catch (JSONException e) {
				System.err.println("No station in json");
			}
			// A station is attached only when the station object exists; its name, id, priority
			// and elevation are each optional.
			if (stationData != null) {
				Station station = new Station();
				try {
					station.name = stationData.getString("name");
				} catch (JSONException e) {
					System.err.println("No station name in json");
				}

				try {
					station.stationId = stationData.getString("id");
				} catch (JSONException e) {
					System.err.println("No station id in json");
				}

				try {
					station.priority = stationData.getDouble("priority");
				} catch (JSONException e) {
					System.err.println("No station priority in json");
				}

				try {
					float value = (float) stationData.getJSONObject("elev").getDouble("value");
					station.elevation = new DataValue(value, stationData.getJSONObject("elev").getString("units"));
				} catch (JSONException e) {
					System.err.println("No elev in json");
				}

				// Coordinates default to 0, so a station missing coordinates, or with one
				// unreadable index, is placed at latitude or longitude 0 instead of being dropped.
				float latitude = 0.0f;
				float longitude = 0.0f;

				JSONArray coordinateData = null;
				try {
					coordinateData = stationData.getJSONArray("coordinates");
				} catch (JSONException e) {
					System.err.println("No coordinates in json");
				}

				if (coordinateData != null) {
					try {
						// Same [longitude, latitude] order as elsewhere: index 1 is the latitude.
						latitude = (float) coordinateData.getDouble(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						longitude = (float) coordinateData.getDouble(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Location location = new Location("Current Location");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				station.location = new LatLng(latitude, longitude);
				condition.station = station;
			}
		}
		return condition;
	}

	/**
	 * Unwraps cwops/data for parseCondition. Null input or a missing wrapper is logged and gives
	 * null.
	 */
	static Condition parseCwopCondition(JSONObject toJSON) {
		Condition condition = null;
		if (toJSON != null) {
			JSONObject conditionObject;
			try {
				conditionObject = toJSON.getJSONObject("cwops").getJSONObject("data");
				condition = parseCondition(conditionObject);
			} catch (JSONException e) {
				System.err.println("No cwops data in json");
			}
		}
		return condition;
	}

	/**
	 * Same as the CWOP unwrap, but under metars/data.
	 */
	static Condition parseMetarCondition(JSONObject toJSON) {
		Condition condition = null;
		if (toJSON != null) {

			try {
				JSONObject conditionObject = toJSON.getJSONObject("metars").getJSONObject("data");
				condition = parseCondition(conditionObject);
			} catch (JSONException e) {
				System.err.println("No metars data in json");
			}
		}
		return condition;
	}

	/**
	 * stations is an array of rows read by position: 0 supplies both name and id, 1 latitude, 2
	 * longitude, and 3 an integer priority. A bad row ends the loop, and the rows before it are
	 * returned.
	 */
	static List<Station> parseStations(JSONObject toJSON) {
		List<Station> stations = new ArrayList<>();
		if (toJSON != null) {
			try {
				JSONArray arrayStations = toJSON.getJSONArray("stations");
				for (int i = 0; i < arrayStations.length(); i++) {
					JSONArray stationArray = arrayStations.getJSONArray(i);
					Station station = new Station();
					station.name = stationArray.getString(0);
					station.stationId = stationArray.getString(0);
					station.location = new LatLng(stationArray.getDouble(1), stationArray.getDouble(2));
					station.priority = stationArray.getInt(3);
					stations.add(station);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stations;
	}

	static List<LightningStrike> parseLightningStrikes(JSONObject toJSON) {
		List<LightningStrike> strikes = new ArrayList<>();
		if (toJSON != null) {
			try {
				// Setup date formatting
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

				JSONArray array = toJSON.getJSONObject("lightning").getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject strikeData = array.getJSONObject(i);
					JSONArray coordinates = strikeData.getJSONArray("coordinates");
					LightningStrike strike = new LightningStrike();
					// intensity must read as an integer and coordinates must be present; missing
					// either ends the parse with the strikes collected so far.
					strike.intensity = strikeData.getInt("intensity");
					strike.location = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
					try {
						Date time = formatter.parse(strikeData.getString("time"));
						strike.time = time;
					} catch (ParseException e) {
						System.err.println("No time in json");
					}

					strikes.add(strike);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strikes;
	}

	static List<NexradStation> parseNexradStations(JSONObject toJSON) {
		List<NexradStation> nexradStations = new ArrayList<>();
		if (toJSON != null) {
			try {
				JSONArray array = toJSON.getJSONArray("NEXRAD");
				for (int i = 0; i < array.length(); i++) {
					JSONArray stationData = array.getJSONArray(i);
					NexradStation station = new NexradStation();
					station.name = stationData.getString(0);
					// NEXRAD rows are positional: 0 is the name, 1 the longitude and 2 the
					// latitude, the reverse of the drop-pin station rows, where index 1 is the
					// latitude.
					station.location = new LatLng(stationData.getDouble(2), stationData.getDouble(1));
					nexradStations.add(station);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nexradStations;
	}
}

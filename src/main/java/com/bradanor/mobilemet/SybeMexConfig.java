/*
 * Builds the app's page list and lookup tables from the ui2.json asset. The "data" section is
 * parsed first into maps of feeds, Twitter widgets, ad units, media items and web sites, keyed by
 * id. Then either the "tablet" or the "phone" section is parsed into pages, and those pages
 * resolve their ids against the maps, so the data must be read before the pages. After parsing,
 * tiles pages are linked to the RSS pages and the feeds are matched with content-provider rows to
 * get database ids. If any exception occurs, pages and feeds are cleared and phones get a fixed
 * default page set.
 */
package com.bradanor.mobilemet;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Global application configuration
 */
public class SybeMexConfig {
	/**
	 * List of tabs
	 */
    public final List<Page> pages = new ArrayList<Page>();
    
    /**
     * Map of feeds
     */
    public Map<String, RssFeed> feed_map = new HashMap<String, RssFeed>();
    
    /**
     * Map of ad units
     */
    public Map<String, AdUnit> ad_map = new HashMap<String, AdUnit>();
    
    /**
     * Map of streamed media
     */
    public Map<String, MediaItem> media_map = new HashMap<String, MediaItem>();
    
    /**
     * Map of external web sites
     */
    public Map<String, WebSite> www_map = new HashMap<String, WebSite>();
    
    /**
     * Map of twitter widgets
     */
    public Map<String, TwitterWidget> twitter_map = new HashMap<String, TwitterWidget>();

    final boolean hasFeeds() {
    	return !feed_map.isEmpty();
    }
    
    /**
     * Find feed using an id
     * @param feed_id the identity of the feed to find
     * @return the feed or null
     */
    final RssFeed findFeedById(long feed_id) {
    	// Linear scan over the map values; feed.id is the content-provider row id that
    	// initDatabase stores. The first match wins, and null is returned when there is none.
    	for(RssFeed feed: feed_map.values()) {
    		if(feed.id == feed_id) {
    			return feed;
    		}
    	}
    	return null;
    }

    /**
     * Package-private; every list and map starts empty until loadConfig fills them.
     */
    SybeMexConfig() {
    }

    final Page findPageByType(TabType type) {
        for (Page page : pages) {
            if (page.type == type) {
                return page;
            }
        }
        return null;
    }

    /**
     * Takes a position in pages, not an id; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    final Page getPage(int page) {
        return pages.get(page);
    }

    /**
     * Matches with equals and returns -1 when the page is absent.
     */
    final int indexOfPage(Page page) {
        return pages.lastIndexOf(page);
    }

    /**
     * Remove all map widget and map pages from the configuration
     */
    final void removeMapPages() {
    	// Walks backwards so that remove(index) only shifts elements already visited. Scanning
    	// forward over [MAP, MAP] would remove index 0, move the second MAP into index 0 and then
    	// skip it.
    	for(int page_index = pages.size() - 1; 0 <= page_index; page_index--) {
    		if(pages.get(page_index).type == TabType.STD_MAP) {
    			pages.remove(page_index);
    		} else if(pages.get(page_index).type == TabType.STD_TILES) {
				// The cast relies on parseUIPages creating a HomeConfig for every STD_TILES page.
				HomeConfig config = (HomeConfig)pages.get(page_index);
				for(int tile_index = config.tiles.size() - 1; 0 <= tile_index; tile_index--) {
					if(config.tiles.get(tile_index).type == TileType.STD_MAP) {
						config.tiles.remove(tile_index);
					}
				}
			}
    	}
    }
    
    /**
     * parse tiles for the home page
     * @param context
     * @param tiles the JsonArray of tiles
     * @return the tiles
     */
	protected List<Tile> parseHomePageTiles(Context context, JsonArray tiles) {
		Log.d("SybeMexConfig", "Parsing HomePage Tiles");
		
		List<Tile> result = new ArrayList<Tile>();
		if (tiles != null) {
			for (JsonElement _tile : tiles) {
				// Gson's getAsJsonObject throws IllegalStateException for a non-object element;
				// nothing here catches it, so loadConfig's handler switches to the fallback pages.
				JsonObject tile = _tile.getAsJsonObject();
				if (tile != null) {
					if(tile.has("type")) {
						// Normalises the JSON type to an enum name, e.g. "std-web" becomes
						// "STD_WEB"; Locale.US keeps the upper-casing independent of the device
						// language.
						String type_string = tile.get("type").getAsString().replace('-', '_').toUpperCase(Locale.US);
						try {
							// valueOf throws IllegalArgumentException for a name TileType lacks,
							// and the catch below drops only that tile.
							TileType type = TileType.valueOf(type_string);
							switch (type) {
							case STD_EXTWEB:
							case STD_WEB: {
								String www_id = Util.Json.get_required_string(tile, "www");
								WebSite www = www_map.get(www_id);
								// A web tile is dropped when its www id has no entry. Media, RSS
								// and Twitter tiles below are added with whatever map.get returns,
								// which is null for an unknown id.
								if(www != null) {
									String label = Util.Json.get_optional_string(tile, "label", null);
									int icon = Util.Json.get_required_icon_resource(context, tile, "image");
									result.add(new WebTile(type, label, icon, www_map.get(www_id)));
								}
								break;
							}
							case STD_MEDIA: {
								String media_id = Util.Json.get_required_string(tile, "media");
								result.add(new MediaTile(media_map.get(media_id)));
								break;
							}
							case STD_RSS: {
								String feed_id = Util.Json.get_required_string(tile, "rss");
								result.add(new RssTile(feed_map.get(feed_id), 
										Util.Json.get_required_string(tile, "label"), 
										Util.Json.get_optional_icon_resource(context, tile, "image", "categories_news")
										)
								);
								break;
							}
							case STD_TWITTER: {
								String twitter_id = Util.Json.get_required_string(tile, "twitter");
								result.add(new TwitterTile(twitter_map.get(twitter_id), 
										Util.Json.get_required_string(tile, "label"),
										Util.Json.get_required_string(tile, "text"),
										Util.Json.get_optional_icon_resource(context, tile, "image", null))
										);
								break;
							}
							case STD_MAP:
								// Map tiles default their label to "Weather Map".
								result.add(new MapTile(Util.Json.get_optional_string(tile, "label", "Weather Map")));
								break;
							default:
								// Any other known tile type becomes a plain Tile that only carries
								// its type.
								result.add(new Tile(type));
								break;
							}
						} catch(IllegalArgumentException e) {
							Log.d("SybeMexConfig", "Ignoring unknown tile " + type_string + ": " + e.getMessage());
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * parse and resolve rss identifiers from a JsonArray of identifiers
	 * @param data the list of identifiers
	 * @return List<RssFeed> the parsed list
	 */
	protected List<RssFeed> parseRSSIds(JsonArray data) {
		List<RssFeed> result = new ArrayList<RssFeed>();
		// Each element must be a string id. An unknown id adds a null entry, so the result keeps
		// the same length and order as the input.
		for(JsonElement id_ref : data) {
			String id = id_ref.getAsString();
			result.add(feed_map.get(id));
		}
		return result;
	}
	
	protected void  parseDataTwitter(Context context, JsonArray json)
	{
		// Elements that are not objects are skipped. A repeated id replaces the earlier widget,
		// because HashMap.put overwrites. The background colour defaults to white.
		for (JsonElement tw : json) {			
			if(tw.isJsonObject()) {
				JsonObject json_twitter = tw.getAsJsonObject();
				String id = Util.Json.get_required_string(json_twitter, "id");
				TwitterWidget twitter = new TwitterWidget(
						id, 
						Util.Json.get_required_string(json_twitter, "title"),
						Util.Json.get_required_string(json_twitter, "url"),						
						Util.Json.get_required_string(json_twitter, "data-widget-id"),						
						Util.Json.get_optional_color(json_twitter, "backcolor", Color.WHITE)						
						);
				twitter_map.put(id, twitter);
			}
		}
	}
	
	protected void parseDataAds(Context context, JsonArray json)
	{
		// Maps each ad id to an AdUnit built from its "key" field; page configs later refer to ads
		// only by id.
		for (JsonElement ex : json) {
			if(ex.isJsonObject()) {
				JsonObject json_ad = ex.getAsJsonObject();
				String id = Util.Json.get_required_string(json_ad, "id");
				AdUnit ad = new AdUnit(		
						Util.Json.get_required_string(json_ad, "key")
						);
				ad_map.put(id, ad);
			}
		}
	}
	
	protected void  parseDataRSS(Context context, JsonArray json)
	{
		// item_display defaults to "description" when absent.
		for (JsonElement rss : json) {
			if(rss.isJsonObject()) {
				JsonObject json_rss = rss.getAsJsonObject();
				String id = Util.Json.get_required_string(json_rss, "id");
				RssFeed feed = new RssFeed(
						Util.Json.get_required_string(json_rss, "url"),
						Util.Json.get_optional_string(json_rss, "item_display", "description")
						);
				feed_map.put(id, feed);
			}
		}
	}
	
	protected void  parseDataWWW(Context context, JsonArray json)
	{
		for (JsonElement rss : json) {
			if(rss.isJsonObject()) {
				JsonObject json_rss = rss.getAsJsonObject();
				String id = Util.Json.get_required_string(json_rss, "id");
				WebSite site = new WebSite(
						Util.Json.get_required_string(json_rss, "url"));
				www_map.put(id, site);
			}
		}
	}
	
	protected void  parseDataMedia(Context context, JsonArray json)
	{
		// title and subtitle are optional and default to null; only url is required.
		for (JsonElement media : json) {
			if(media.isJsonObject()) {
				JsonObject json_media = media.getAsJsonObject();
				String id = Util.Json.get_required_string(json_media, "id");
				MediaItem item = new MediaItem(
						Util.Json.get_required_string(json_media, "url"),
						Util.Json.get_optional_string(json_media, "title", null),						
						Util.Json.get_optional_string(json_media, "subtitle", null)
						);
				media_map.put(id, item);
			}
		}
	}
	
	protected void parseData(Context context, JsonObject root) {
		// Gson's getAsJsonArray returns null for an absent member, so each section is optional.
		// Each section fills its own map, so their order among themselves does not matter.
		JsonArray data_rss = root.getAsJsonArray("rss");
		if(data_rss != null) {
			parseDataRSS(context, data_rss);
		}
		
		JsonArray data_twitter = root.getAsJsonArray("twitter");
		if(data_twitter != null) {
			parseDataTwitter(context, data_twitter);
		}
		
		JsonArray data_ads = root.getAsJsonArray("ads");
		if(data_ads != null) {
			parseDataAds(context, data_ads);
		}
		
		JsonArray data_media = root.getAsJsonArray("media");
		if(data_media != null) {
			parseDataMedia(context, data_media);
		}
		
		JsonArray data_www = root.getAsJsonArray("www");
		if(data_www != null) {
			parseDataWWW(context, data_www);
		}
	}
	
	protected List<RssCategory> parseCategoriesRSS(Context context, JsonArray rss) {
		Log.d("SybeMexConfig", "Parsing CategoriesFeed");

		List<RssCategory> result = new ArrayList<RssCategory>();
		// The "rss" value is looked up as a feed id in feed_map; an unknown id gives a category
		// with a null feed. The icon has no default, while the image defaults to
		// "categories_news".
		for(JsonElement _rss: rss) {
			if(_rss.isJsonObject()) {
				JsonObject json = _rss.getAsJsonObject();
				
				String url_key = Util.Json.get_required_string(json, "rss");
				String label = Util.Json.get_required_string(json, "label");
				int icon = Util.Json.get_optional_icon_resource(context, json, "icon", null);
				int image = Util.Json.get_optional_icon_resource(context, json, "image", "categories_news");
				
				result.add(new RssCategory(feed_map.get(url_key), label, icon, image));
			}
		}
		return result;
	}
	
	protected List<AdUnit> parsePageAds(Context context, JsonArray json)
	{
		Log.d("SybeMexConfig", "Parsing Ads");

		List<AdUnit> result = new ArrayList<AdUnit>();
		// A missing "ads" array yields an empty list. Non-primitive entries are skipped, and an
		// unknown id adds null.
		if(json != null) {
			for(JsonElement each : json) {
				if(each.isJsonPrimitive()) {
					String id = each.getAsString();
					
					AdUnit ad_unit = ad_map.get(id);
					
					result.add(ad_unit);
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("incomplete-switch")
	protected void parseUIPages(Context context, JsonArray pages) {
		Log.d("SybeMexConfig", "Parsing Pages");
			// Appends to this.pages without clearing it, so pages keep their JSON order and follow
			// any pages already present.
			for (JsonElement _page : pages) {
				JsonObject page = _page.getAsJsonObject();
				if(page != null) {
					if(page.has("type")) {
						String type_string = page.get("type").getAsString().replace('-', '_').toUpperCase(Locale.US);
						try {
							TabType type = TabType.valueOf(type_string);
							
							// extract common attributes
							String menu_title = Util.Json.get_required_string(page, "menu_title");
							// title falls back to menu_title when absent.
							String title = Util.Json.get_optional_string(page, "title", menu_title);
							int icon = Util.Json.get_required_icon_resource(context, page, "drawer_", "icon");

							switch(type) {
							case STD_TILES:
								// STD_TILES pages must be HomeConfig, because removeMapPages and
								// linkTabletCategories cast them.
								this.pages.add(new HomeConfig(menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads")), parseHomePageTiles(context, page.getAsJsonArray("tiles"))));
								break;
							case STD_WEATHER:
							case STD_TWITTER:
							case STD_MAP: {
								// Twitter is optional for these three types; a missing or unknown
								// id leaves the page with a null widget.
								String twitter_id = Util.Json.get_optional_string(page, "twitter", null);
								this.pages.add(new ApplicationConfig(type, twitter_map.get(twitter_id), menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								break;
							}
							case STD_RSS:
								this.pages.add(new RssPage(menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads")), parseCategoriesRSS(context, page.getAsJsonArray("rss"))));
								break;
							case STD_RSS_ARTICLE: {
								String rss_id = Util.Json.get_required_string(page, "rss");
								// The page is added only if the feed id resolves; otherwise it is
								// silently skipped. The media and web cases below follow the same
								// rule.
								if(feed_map.get(rss_id) != null) {
									this.pages.add(new RssArticlePage(feed_map.get(rss_id), menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								}
								break;
							}
							case STD_UGC:
								this.pages.add(new UgcPage(Util.Json.get_optional_string(page, "info", null), menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								break;
							case STD_MEDIA: {
								String media_id = Util.Json.get_optional_string(page, "media", null);
								if(media_map.get(media_id) != null) {
									this.pages.add(new MediaConfig(media_map.get(media_id), menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								}
								break;
							}
							case STD_EXTWEB:
							case STD_WEB: {
								String www_id = Util.Json.get_required_string(page,  "www");
								if(www_map.get(www_id) != null) {
									this.pages.add(new PageInfo(type, www_map.get(www_id), menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								}
								break;
							}
							default:
							{
								// Every type not handled above becomes a plain Page, except
								// STD_ALERTS, which is left out below API 8.
								if(isApi8OrLater() || (type != TabType.STD_ALERTS)) {
									this.pages.add(new Page(type, menu_title, title, icon, parsePageAds(context, page.getAsJsonArray("ads"))));
								}
							}
							}
						} catch(IllegalArgumentException e) {
							// An unknown page type is logged and skipped, and parsing continues
							// with the next page.
							Log.e("SybeMexConfig", "Ignoring unknown page "+type_string + e.getMessage());
						}
					}
				}
			}
	}


	protected void parsePhoneUI(Context context, JsonObject phone) {
		JsonArray array = phone.getAsJsonArray("pages");
		if (array != null) {
			parseUIPages(context, array);
		}
	}

	protected void parseTabletUI(Context context, JsonObject tablet) {
		JsonArray array = tablet.getAsJsonArray("pages");
		if (array != null) {
			parseUIPages(context, array);
		}
	}
	
	/**
	 * The cast holds because parseUIPages creates an RssPage for every STD_RSS page.
	 */
	protected List<RssPage> getTabletCategoriesPages() {
		List<RssPage> result = new ArrayList<RssPage>();
		for(Page page: pages) {
			if(page.type == TabType.STD_RSS) {
				result.add((RssPage)page);
			}
		}
		return result;
	}
	
	/**
	 * Link the categories
	 */
	protected void linkTabletCategories() {
		// Built once and shared by every tiles page. It runs for phone configurations too, since
		// loadConfig calls it unconditionally.
		List<RssPage> rss_pages = getTabletCategoriesPages();
		for(Page page: pages) {
			if(page.type == TabType.STD_TILES) {
				HomeConfig home = (HomeConfig)page;
				home.linkCategories(rss_pages, this);
			}
		}
	}
	
	protected RssFeed findFeed(String url) {
		for(RssFeed feed: feed_map.values()) {
			// Exact string match on the URL; the first feed found in HashMap order is returned.
			if(feed.url.contentEquals(url)) {
				return feed;
			}
		}
		return null;
	}
	
	/**
	 * Mark-and-sweep over feed_map: a feed whose id is 0 is removed (iter.remove on the values
	 * view deletes the map entry), and every other id is reset to 0 so initDatabase can look it up
	 * again. For example, ids {5, 0} leave one feed with id 0.
	 */
	protected void removeUnusedFeeds() {
		Iterator<RssFeed> iter = feed_map.values().iterator();
	    while(iter.hasNext()) {
	    	RssFeed feed = iter.next();
	    	if(feed.id == 0) {
	    		iter.remove();
	    	} else {
	    		feed.id=0;
	    	}
	    }
	}
	
	/**
	 * Syncs feed_map with the content provider. Unmarked feeds are dropped first. Each stored row
	 * then either gives its _id to the feed with the same URL or is deleted. Finally, feeds still
	 * at id 0 are inserted.
	 */
	protected void initDatabase(Context context) {
		ContentValues values = new ContentValues();
				
		removeUnusedFeeds();
		
		// Query the existing feeds
		Cursor c = context.getContentResolver().query(FeedContract.CONTENT_URI, new String[] { 
			"_id", "url"
		}, null, null, null);
		while(c.moveToNext()) {
			String url = c.getString(1);
			RssFeed feed = findFeed(url);
			if(feed != null) {
				// Column 0 is _id and column 1 is url, following the projection order above.
				feed.id = c.getLong(0);
			} else {
				context.getContentResolver().delete(FeedContract.CONTENT_URI, "url = ?", new String[] {
					url	
				});
			}
		}
			
		// Insert any new feeds
		for(RssFeed feed: feed_map.values()) {
			if(feed.id == 0) {
				values.clear();
				values.put("url", feed.url);
				Uri created = context.getContentResolver().insert(FeedContract.CONTENT_URI, values);
				// If insert returns null, the feed keeps id 0.
				if(created != null) {
					feed.id = ContentUris.parseId(created);
				}
			}
		}
		
		// The cursor stays open through the inserts and is closed only at the end.
		c.close();
	}
	
	
	private static boolean isApi8OrLater() {
		// FROYO is API level 8.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
		
	/**
	 * Read the configuration from the ui2.json asset; falls back to a default page set on failure
	 * @param context the application context
	 */
	@SuppressWarnings("incomplete-switch")
	final void loadConfig(Context context) {
		Log.d("SybeMexConfig", "Initialize Configuration");
		try {
			InputStream raw_stream = context.getResources().getAssets().open("ui2.json");
			InputStreamReader reader = new InputStreamReader(raw_stream, "UTF-8");
			JsonElement tree = new JsonParser().parse(reader);
			// A root that is not an object parses nothing, but linking and the database sync below
			// still run.
			if(tree.isJsonObject()) {
				JsonObject data = tree.getAsJsonObject().getAsJsonObject("data");
				if(data != null) {
					parseData(context, data);
				}

				// The R.bool.tablet resource decides which single UI section is read; the other is
				// ignored.
				if(context.getResources().getBoolean(R.bool.tablet)) {
					JsonObject tablet = tree.getAsJsonObject().getAsJsonObject("tablet");
					if(tablet != null) {
						parseTabletUI(context, tablet);
					}
				} else {
					JsonObject phone = tree.getAsJsonObject().getAsJsonObject("phone");
					if(phone != null) {
						parsePhoneUI(context, phone);
					}
				}
			}
			linkTabletCategories();
			initDatabase(context);
		}catch (Exception e) {
			Log.e("SybeMexConfig", String.format("%s", e.getMessage()));
			pages.clear();
			feed_map.clear();

			List<AdUnit> ads = new ArrayList<AdUnit>();			
			
			// Tablets get no fallback pages, so pages stays empty for them.
			if(!context.getResources().getBoolean(R.bool.tablet)) {
				// All fallback pages share one empty ad list. Missing drawables resolve to 0.
				pages.add(new Page(TabType.STD_CURRENT_CONDITIONS, "Currents", "Currents", getDrawableId(context, "drawer_currents"), ads));
				pages.add(new Page(TabType.STD_FORECAST, "Forecast", "Forecast", getDrawableId(context, "drawer_forecast"), ads));
				pages.add(new Page(TabType.STD_MAP, "Map", "Map", getDrawableId(context, "drawer_map"), ads));
				// Alerts are added only on API 8 and later, the same rule parseUIPages applies.
				if(isApi8OrLater()) {
					pages.add(new Page(TabType.STD_ALERTS, "Alerts", "Alerts", getDrawableId(context, "drawer_alerts"), ads));
				}
			} 
		}
	}
	
	static Page pageOf(SherlockFragment fragment) {
		// "page_id" is a position in pages, used through getPage. Bundle.getInt returns 0 when the
		// key is absent, so such a fragment gets the first page.
		return SybeMexApplication.getInstance().config.getPage(fragment.getArguments().getInt("page_id"));		
	}
	
	static Page pageOf(SherlockDialogFragment fragment) {
		return SybeMexApplication.getInstance().config.getPage(fragment.getArguments().getInt("page_id"));		
	}

	private static int getDrawableId(final Context context, final String name) {
	    // Resources.getIdentifier returns 0 when no drawable has that name.
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}

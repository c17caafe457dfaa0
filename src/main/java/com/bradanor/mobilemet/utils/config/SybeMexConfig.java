/*
 * Builds the app's page and tile configuration from a JSON document. The JSON comes from a
 * downloaded ui.zip archive when one can be opened, and from the bundled ui2.json asset otherwise.
 * loadUIConfig first promotes a freshly downloaded ui.zip.tmp. It then parses the "data" section
 * into id-keyed maps of feeds, Twitter widgets, ads, media, web and interstitial entries, and
 * after that the "phone" or "tablet" page list, whose pages and tiles look those ids up. Home
 * pages are then linked to the RSS category pages, and every feed is re-registered in the feed
 * content provider, which assigns the numeric feed ids. refreshDynamicUI and refreshProductConfig
 * download newer files in the background and notify registered listeners, while the static helpers
 * resolve images and files inside the opened archive.
 */
package com.bradanor.mobilemet.utils.config;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.listeners.ProductDownloadListener;
import com.bradanor.mobilemet.listeners.UIDownloadListener;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.InterstitialConfigModel;
import com.bradanor.mobilemet.modules.config.models.MediaConfigModel;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.WebConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.RSSArticlePageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AdTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.AlertsTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.ArticleFeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.ForecastTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.MediaTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.UGCTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.WebViewTileModel;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SybeMexConfig {

    /**
     * Static, so every instance and both static helpers share the last archive opened by
     * loadUIConfig. While it is null, images fall back to app resources and the UI JSON is read
     * from the assets.
     */
    private static ZipFile uiArchive;
    /**
     * Called by index on the main thread after each posted UI reload in refreshDynamicUI.
     */
    List<UIDownloadListener> uiDownloadListeners = new ArrayList<UIDownloadListener>();
    /**
     * Called after product config handling. On the download path the calls come from the
     * AsyncTask's background thread; on the skip path they come from the caller's thread.
     */
    List<ProductDownloadListener> productDownloadListeners = new ArrayList<ProductDownloadListener>();

    /**
     * Set by refreshDynamicUI and cleared only after the posted reload finishes, or when starting
     * that work fails.
     */
    public boolean refreshingUI = false;
    /**
     * Both attempt counters are fields that are never reset, so the three-attempt budget of each
     * download loop is shared across all calls on this instance. Once a budget is spent, every
     * later call makes exactly one attempt, because the loops are do-while.
     */
    private int uiDownloadAttempts = 0;
    private int productDownloadAttempts = 0;

    /**
     * A page's position in this list is its page id, as used by getPage(int), getPageId and the
     * "page_id" fragment argument. Order follows the order of the pages in the JSON.
     */
    public final List<PageModel> pages = new ArrayList<>();

    /**
     * Each map is keyed by the "id" string from the JSON "data" section. Pages and tiles refer to
     * these ids, so the maps must be filled before pages are parsed.
     */
    public Map<String, FeedConfigModel> feedConfigMap = new HashMap<String, FeedConfigModel>();
    public Map<String, BSAdInfo> adConfigMap = new HashMap<String, BSAdInfo>();
    public Map<String, MediaConfigModel> mediaConfigMap = new HashMap<String, MediaConfigModel>();
    public Map<String, TwitterConfigModel> twitterConfigMap = new HashMap<String, TwitterConfigModel>();
    public Map<String, WebConfigModel> webConfigMap = new HashMap<String, WebConfigModel>();
    public Map<String, InterstitialConfigModel> interstitialConfigMap = new HashMap<String, InterstitialConfigModel>();

    /**
     * Only logs; no configuration is loaded here.
     */
    public void init(Context context) {
        Log.d("SybeMexConfig", "Initialize Configuration");
    }

    /**
     * Returns null when no archive is open, when the archive has no entry with exactly this name,
     * or when opening the entry's stream throws. The caller owns the returned stream and has to
     * close it.
     */
    public static InputStream inputStreamForArchivedFile(String name, Context context) {
        InputStream is = null;

        if (uiArchive == null) {
            return null;
        }

        ZipEntry ze = uiArchive.getEntry(name);

        if (ze == null) {
            return null;
        }
        try {
            is = uiArchive.getInputStream(ze);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Returns a path inside the archive for the first drawable folder that yields a stream. When
     * there is no archive or no folder matches, it returns an android.resource URI built from the
     * drawable id instead. A null context gives null.
     */
    public static String imagePathForFilename(String filename, Context context) {
        String ret = null;
        int attempt = 0;
        int drawableResourceId = 0;

        if (context == null) {
            return ret;
        }

        if (uiArchive == null) {
            // getIdentifier returns 0 when no drawable has this name, so the URI then ends in
            // "/0".
            drawableResourceId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
            return "android.resource://" + context.getPackageName() + "/" + drawableResourceId;
        }

        // Folder suffixes are tried in array order, starting at startDir and wrapping after the
        // last one, so each of the eight folders is tried once.
        String[] dirs = new String[]{"", "-hdpi", "-large", "-ldpi", "-mdpi", "-sw600dp", "-xhdpi", "-xxhdpi"};
        int startDir = 0;
        // Only densities 120, 160, 240 and 320 choose a start index; any other value keeps index
        // 0, the unsuffixed folder. For example, 160 starts at "-mdpi" and then tries "-sw600dp",
        // "-xhdpi", "-xxhdpi", "", "-hdpi", "-large" and "-ldpi".
        int screenSize = context.getResources().getDisplayMetrics().densityDpi;
        switch (screenSize) {
            case 120:
                startDir = 0;
                break;
            case 160:
                startDir = 4;
                break;
            case 240:
                startDir = 5;
                break;
            case 320:
                startDir = 6;
                break;
        }

        // try every drawable folder once, starting with the one matching the screen density
        for (; attempt < dirs.length; ++attempt) {
            // A name with no dot gets ".png" appended, so "logo" on a 320 dpi screen is first
            // looked up as "Android/drawable-xhdpi/logo.png". A name containing any dot is used
            // unchanged.
            ZipEntry ze = new ZipEntry("Android/drawable" + dirs[startDir] + "/" + filename + ((TextUtils.indexOf(filename, '.') == -1) ? ".png" : ""));

            InputStream is = null;
            try {
                is = uiArchive.getInputStream(ze);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (is != null) {
                ret = "Android/drawable" + dirs[startDir] + "/" + filename + ((TextUtils.indexOf(filename, '.') == -1) ? ".png" : "");
                return ret;
            } else {
                // Moves on to the next folder, wrapping from index 7 back to 0.
                startDir = (startDir < 7) ? startDir + 1 : 0;
            }
        }
        // Reached only when the loop found nothing, since a hit returns from inside the loop.
        if (ret == null) {
            drawableResourceId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
            return "android.resource://" + context.getPackageName() + "/" + drawableResourceId;
        }
        return ret;
    }

    /**
     * Reads the page index the fragment was given under "page_id" and looks it up in the
     * application's shared config. Bundle.getInt yields 0 when the key is absent, which selects
     * the first page.
     */
    public static PageModel getPage(Fragment f) {
        int id = f.getArguments().getInt("page_id");
        return SybeMexApplication.getInstance().config.getPage(id);
    }

    /**
     * Same lookup as the Fragment overload, for dialog fragments.
     */
    public static PageModel getPage(DialogFragment f) {

        int id = f.getArguments().getInt("page_id");
        return SybeMexApplication.getInstance().config.getPage(id);
    }

    public void addUIDownloadListener(UIDownloadListener listener) {
        uiDownloadListeners.add(listener);
    }

    public void removeUIDownloadListener(UIDownloadListener listener) {
        uiDownloadListeners.remove(listener);
    }

    public void addProductDownloadListener(ProductDownloadListener listener) {
        productDownloadListeners.add(listener);
    }

    public void removeProductDownloadListener(ProductDownloadListener listener) {
        productDownloadListeners.remove(listener);
    }

    /**
     * True once parseDataRSS has stored at least one feed. The fallback config built after a load
     * failure has none.
     */
    public boolean hasFeeds() {
        return !feedConfigMap.isEmpty();
    }

    /**
     * Linear search by the numeric id that initDatabase took from the content provider; returns
     * null when no feed has it. Ids kept from before the last reload may no longer match, because
     * every load inserts the feeds again.
     */
    public FeedConfigModel getFeed(long feed_id) {
        Collection<FeedConfigModel> col = feedConfigMap.values();
        for (FeedConfigModel model : col) {
            if (model._id == feed_id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Returns the first page of that type in list order, or null.
     */
    public PageModel getPageByType(TabController.TabType type) {

        for (PageModel pageModel : this.pages) {
            if (pageModel.type == type) {
                return pageModel;
            }
        }

        return null;
    }

    /**
     * An id at or beyond the page count gives null, so a "page_id" kept across a reload that
     * produced fewer pages yields null.
     */
    public PageModel getPage(int id) {

        Logger.iLog("LandingPage", "SybeMexConfig. Pages count = " + this.pages.size(), ApplicationContextManager.getInstance().getAppContext());

        if (id >= this.pages.size()) {
            return null;
        }
        return this.pages.get(id);
    }

    /**
     * Inverse of getPage(int): the index of the page by equals, or -1 when the page is not in the
     * list.
     */
    public int getPageId(PageModel p) {
        return this.pages.lastIndexOf(p);
    }

    /**
     * Removes every map page, and every map tile from home pages. Both loops run from the end, so
     * a removal never shifts an element that has not been visited yet.
     */
    public void disableMaps() {
        for (int i = this.pages.size() - 1; i >= 0; --i) {
            if (this.pages.get(i).type == TabController.TabType.STD_MAP) {
                this.pages.remove(i);
            } else if (this.pages.get(i).type == TabController.TabType.STD_TILES) {
                // The cast holds because parseUIPages builds a HomePageModel for every STD_TILES
                // page.
                HomePageModel hp = (HomePageModel) this.pages.get(i);
                for (int j = hp.tiles.size() - 1; j >= 0; --j) {
                    HomeTile tile = hp.tiles.get(j);
                    if (tile.getType() == HomeTile.Type.STD_MAP) {
                        hp.tiles.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Reloads the whole configuration. On any exception the pages and feeds are replaced by a
     * built-in fallback, while the other maps keep whatever they held.
     */
    private void loadUIConfig(Context context) {
        InputStream input = null;
        try {
            File newzip = context.getFileStreamPath("ui.zip.tmp");
            File oldzip = context.getFileStreamPath("ui.zip");
            // A completed download left in ui.zip.tmp replaces ui.zip before the archive is
            // opened, so a downloaded UI takes effect on the next load after the download.
            if (newzip != null && newzip.exists()) {
                oldzip.delete();
                newzip.renameTo(oldzip);
                newzip = context.getFileStreamPath("ui.zip.tmp");
                newzip.delete();
            }
            try {
                oldzip = context.getFileStreamPath("ui.zip");
                oldzip.exists();
                newzip = context.getFileStreamPath("ui.zip.tmp");
                newzip.exists();
                // If opening fails, the error is only logged, and the static field keeps the
                // archive opened by an earlier load, or null on the first load.
                uiArchive = new ZipFile(context.getFileStreamPath("ui.zip"));
            } catch (IOException e) {
                Log.e(".", "...");
            }
            JsonElement root;
            if (uiArchive != null) {
                ZipEntry ze = uiArchive.getEntry("ui.json");
                input = uiArchive.getInputStream(ze);
            } else {
                // Without an archive, the bundled asset is parsed instead.
                input = context.getResources().getAssets().open("ui2.json");
            }

            InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
            JsonParser parser = new JsonParser();
            root = parser.parse(inputReader);
            // The "data" section is parsed first, because page and tile parsing look up feeds,
            // ads, media, web and Twitter entries by id in the maps it fills.
            if (root.isJsonObject()) {
                JsonObject data = root.getAsJsonObject().getAsJsonObject("data");
                if (data != null) {
                    parseData(context, data);
                }

                // This boolean resource decides which section is used; the other device's section
                // is ignored. A missing section leaves the pages as they were.
                boolean tablet = context.getResources().getBoolean(R.bool.tablet_mode);
                if (tablet) {
                    JsonObject page = root.getAsJsonObject().getAsJsonObject("tablet");
                    if (page != null) {
                        parseTabletUI(context, page);
                    }
                } else {
                    JsonObject page = root.getAsJsonObject().getAsJsonObject("phone");
                    if (page != null) {
                        parsePhoneUI(context, page);
                    }
                }
            }

            // Linking and database registration run on the freshly parsed pages and feeds, and
            // initDatabase gives every feed its numeric _id.
            linkTabletCategories();

            initDatabase(context);

        } catch (Exception ex) {
            // Any failure lands here, such as malformed JSON, a missing required field or a tile
            // that is not an object.
            Log.e("SybeMexConfig", String.format("%s", ex.getMessage()));
            // Feeds are cleared together with the pages, so no feed or feed id outlives the failed
            // load.
            pages.clear();
            feedConfigMap.clear();
            List<BSAdInfo> oneAd = new ArrayList<BSAdInfo>();

            // Phones get Forecast, Map and, on supported versions, Alerts pages, each with an
            // empty ad list; tablets are left with no pages at all.
            boolean tablet = context.getResources().getBoolean(R.bool.tablet_mode);
            if (!tablet) {
                pages.add(new PageModel(TabController.TabType.STD_FORECAST, "Forecast", "Forecast", "drawer_forecast", oneAd));
                pages.add(new PageModel(TabController.TabType.STD_MAP, "Map", "Map", "drawer_map", oneAd));
                if (isAndroidVersionSupported()) {
                    pages.add(new PageModel(TabController.TabType.STD_ALERTS, "Alerts", "Alerts", "drawer_alerts", oneAd));
                }

            }
        } finally {
            // The stream is closed on both paths. The archive itself stays open in the static
            // field for later image and file lookups.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only forms a path under the application's files directory; nothing is read here.
     */
    public String getExternalUserInterfaceConfigPath() {
        return SybeMexApplication.getInstance().getFilesDir() + "/data/ui_data/ui.json";
    }

    /**
     * Downloads productConfig.json in the background when an update URL is configured and either
     * the file is missing or the last update time in the "settings" preferences is unset or more
     * than an hour old. Otherwise listeners are notified at once.
     */
    public void refreshProductConfig(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        long lastPCUpdate = prefs.getLong("ProductConfig.LastUpdate", 0);
        File productConfigFile = context.getFileStreamPath("productConfig.json");

        // && binds tighter than ||, so this reads (url and stale) or (url and no file). For
        // example, a last update 30 minutes ago with the file present gives 1800000, which is not
        // above 3600000, so the check is skipped. With no URL configured, neither side can be
        // true.
        if (hasProductConfigUpdateUrl(context) && (lastPCUpdate == 0 || System.currentTimeMillis() - lastPCUpdate > 3600000) || (hasProductConfigUpdateUrl(context) && !productConfigFile.exists())) {
            //Searching for Product Updates
            Log.d("SybeMexConfig", "Checking for product config update");
            new AsyncTask<Context, String, Context>() {
                @Override
                protected Context doInBackground(Context... params) {
                    Context context = params[0];
                    // Stops at the first call that returns without throwing. Each failed call is
                    // logged and retried while the shared counter is below 3.
                    do {
                        try {
                            ++productDownloadAttempts;
                            // The remote file is the update URL resource with
                            // "/productConfig.json" appended. It is saved under the same local
                            // name that the file-exists check above reads.
                            String updateUrl = context.getResources().getString(R.string.updateUrl) + "/productConfig.json";
                            Util.fetchRemoteProductConfigFile(context, updateUrl, "productConfig.json", "ProductConfig");
                            break;
                        } catch (Exception ex) {
                            Log.e("SybeMexConfig", "Error downloading UI", ex);
                        }
                    } while (productDownloadAttempts < 3);
                    // Listeners are notified whether or not the download succeeded, and from this
                    // background thread, so a listener that touches views has to switch threads
                    // itself.
                    for (int i = 0; i < productDownloadListeners.size(); i++) {
                        productDownloadListeners.get(i).productsDownloaded();
                    }

                    return null;
                }
            }.execute(context);
        } else {
            Log.d("SybeMexConfig", "Skip check for product config updates");
            // On this path, listeners run synchronously on the caller's thread before the method
            // returns.
            for (int i = 0; i < productDownloadListeners.size(); i++) {
                productDownloadListeners.get(i).productsDownloaded();
            }
        }
    }

    public void refreshDynamicUI(final Context context) {
        // Guards against overlapping refreshes. The flag stays set until the second reload and the
        // listener calls finish.
        if (refreshingUI)
            return;
        refreshingUI = true;
        // The current config is loaded synchronously on the caller's thread so pages exist right
        // away. The background thread then downloads, and the main thread loads again, which
        // promotes ui.zip.tmp.
        loadUIConfig(context);
        // A plain thread does the network work, so the caller is not blocked beyond the first
        // load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        try {
                            ++uiDownloadAttempts;
                            String uiUpdateUrl = context.getString(R.string.uiUpdateUrl);
                            // An empty URL resource skips the download but still counts as
                            // success. The loop then ends after one pass, and the reload only
                            // rereads the current archive.
                            if (uiUpdateUrl != null && uiUpdateUrl.length() > 0) {
                                Util.fetchRemoteUIConfigFile(context, uiUpdateUrl, "ui.zip.tmp", "ui.zip.tmp");
                            }
                            // A successful call leaves the loop at once; failures repeat while the
                            // shared counter is below 3.
                            break;
                        } catch (Exception ex) {
                            Log.e("SybeMexConfig", "Error downloading UI", ex);
                        }
                    } while (uiDownloadAttempts < 3);

                    // The reload and the listener calls run on the main thread, where pages and
                    // feeds are read, so readers never see a partly rebuilt config.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This second load is the one that swaps in ui.zip.tmp, if the
                                // download wrote it.
                                loadUIConfig(context);

                                for (int i = 0; i < uiDownloadListeners.size(); i++) {
                                    uiDownloadListeners.get(i).uiDownloaded();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // Cleared even when the reload or a listener throws, so a later
                                // refresh is not locked out.
                                refreshingUI = false;
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Covers failures before the reload is queued, where the finally in the posted
                    // task would never run.
                    refreshingUI = false;
                }
            }
        }).start();
    }

    /**
     * Searches only the feeds listed on STD_RSS category pages, in page order and then list order.
     * It returns the id of the first feed whose URL equals the argument, or -1, so a feed used
     * only by tiles is not found here.
     */
    public long getFeedID(String url) {
        List<CategoriesPageModel> categories = getTabletCategoriesPages();
        for (int k = 0; k < categories.size(); k++) {
            List<CategoriesFeedModel> cats = categories.get(k).feed_list;
            for (int i = 0; i < cats.size(); i++) {
                CategoriesFeedModel cfm = cats.get(i);
                if (cfm.feed.url.equals(url)) {
                    return cfm.feed._id;
                }
            }
        }
        return -1;
    }

    /**
     * HashMap iteration order is unspecified, so with more than one interstitial entry the one
     * returned does not follow JSON order.
     */
    public InterstitialConfigModel getFirstInterstitialConfigModel() {
        Collection<InterstitialConfigModel> col = interstitialConfigMap.values();
        if (col.size() == 0) {
            return null;
        }
        return col.iterator().next();
    }

    /**
     * FROYO is API level 8. Alerts pages, including the fallback one, are added only when the
     * device reports at least that level.
     */
    private static boolean isAndroidVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Turns each tile object into a tile model, in JSON order. Tiles without "type" or with an
     * unknown type are skipped, and a null array gives an empty list.
     */
    protected List<HomeTile> parseHomePageTiles(Context context, JsonArray tiles) {
        Log.d("SybeMexConfig", "Parsing HomePage Tiles");
        List<HomeTile> homeTiles = new ArrayList<>();
        if (tiles != null) {
            for (JsonElement element : tiles) {
                // getAsJsonObject throws for a non-object element. That exception is not caught
                // here, so it reaches loadUIConfig's fallback.
                JsonObject tile = element.getAsJsonObject();
                if (tile != null && tile.has("type")) {
                    String type = tile.get("type").getAsString();

                    // Normalizes the JSON type to an enum constant name, so "std-rss-article"
                    // becomes "STD_RSS_ARTICLE".
                    type = type.replace('-', '_');
                    type = type.toUpperCase(Locale.US);
                    try {
                        // valueOf throws IllegalArgumentException for a name with no matching
                        // constant, and the catch below turns that into a logged skip.
                        HomeTile.Type ttype = HomeTile.Type.valueOf(type);
                        switch (ttype) {
                            case STD_ALERTS:
                                String imageAlerts = Util.Json.get_optional_icon_resource(context, tile, "image", "background_default");
                                String landScapeImage = Util.Json.get_optional_landscape_icon_resource(context, tile, "image", "landscape_background_default");
                                String labelAlerts = Util.Json.get_optional_string(tile, "label", "Safety Net Alerts");
                                HomeTile.TileSize sizeMaps = Util.Json.get_optional_size(tile);
                                AlertsTileModel model = new AlertsTileModel(imageAlerts, landScapeImage, labelAlerts, sizeMaps);
                                homeTiles.add(model);
                                break;

                            case STD_FORECAST:
                                String labelForecast = Util.Json.get_optional_string(tile, "label", "Local Conditions and Forecast");
                                HomeTile.TileSize sizeForecast = Util.Json.get_optional_size(tile);
                                ForecastTileModel forecastTileModel = new ForecastTileModel(labelForecast,sizeForecast);
                                homeTiles.add(forecastTileModel);
                                break;

                            case STD_RSS_ARTICLE:
                                String feed_id = Util.Json.get_required_string(tile, "rss");
                                // An unknown feed id is not rejected; the tile is built with a
                                // null feed.
                                FeedConfigModel rssFeedArticleModel = feedConfigMap.get(feed_id);
                                String labelRssArticle = Util.Json.get_required_string(tile, "label");
                                String rssArticleIcon = Util.Json.get_optional_icon_resource(context, tile, "image", null);
                                HomeTile.TileSize rssarticleSize = Util.Json.get_optional_size(tile);
                                ArticleFeedTileModel rssArticleFeedTileModel = new ArticleFeedTileModel(rssFeedArticleModel, labelRssArticle, rssArticleIcon, rssarticleSize);
                                homeTiles.add(rssArticleFeedTileModel);
                                break;

                            case STD_WEB:
                                String www_id = Util.Json.get_required_string(tile, "www");
                                // Web tiles whose "www" id is not in the web map are dropped
                                // rather than built.
                                if (webConfigMap.get(www_id) != null) {
                                    String wwwLabel = Util.Json.get_optional_string(tile, "label", null);
                                    String wwwImage = Util.Json.get_required_icon_resource(context, tile, "image");
                                    String wwwImageLandscape = Util.Json.get_required_landscape_icon_resource(context, tile, "image");
                                    WebConfigModel webConfigModel = webConfigMap.get(www_id);
                                    HomeTile.TileSize webTileSize = Util.Json.get_optional_size(tile);
                                    WebViewTileModel webViewTileModel = new WebViewTileModel(ttype, wwwLabel, wwwImage, wwwImageLandscape, webConfigModel, webTileSize);
                                    homeTiles.add(webViewTileModel);
                                }
                                break;

                            case STD_EXTWEB:
                                String extwww_id = Util.Json.get_required_string(tile, "www");
                                if (webConfigMap.get(extwww_id) != null) {
                                    String extwwwLabel = Util.Json.get_optional_string(tile, "label", null);
                                    String extwwwImage = Util.Json.get_required_icon_resource(context, tile, "image");
                                    String wwwImageLandScape = Util.Json.get_required_landscape_icon_resource(context, tile, "image");
                                    WebConfigModel extWebConfigModel = webConfigMap.get(extwww_id);
                                    HomeTile.TileSize extWebTileSize = Util.Json.get_optional_size(tile);
                                    WebViewTileModel extWebViewTileModel = new WebViewTileModel(ttype, extwwwLabel, extwwwImage, wwwImageLandScape, extWebConfigModel, extWebTileSize);
                                    homeTiles.add(extWebViewTileModel);
                                }
                                break;

                            case STD_MAP:
                                String labelMaps = Util.Json.get_optional_string(tile, "label", "Weather Map");
                                HomeTile.TileSize mapSize = Util.Json.get_optional_size(tile);
                                MapTileModel mapTileModel = new MapTileModel(labelMaps,mapSize);
                                homeTiles.add(mapTileModel);
                                break;

                            case STD_MEDIA:
                                String mediaID = Util.Json.get_required_string(tile, "media");
                                // An unknown media id gives a tile with a null media config.
                                MediaConfigModel mediaConfigModel = mediaConfigMap.get(mediaID);
                                HomeTile.TileSize size = Util.Json.get_optional_size(tile);
                                MediaTileModel mediaTileModel = new MediaTileModel(mediaConfigModel, size);
                                homeTiles.add(mediaTileModel);
                                break;

                            case STD_RSS:
                                String rssID = Util.Json.get_required_string(tile, "rss");
                                FeedConfigModel rssHomeFeedModel = feedConfigMap.get(rssID);
                                String labelHomeRSS = Util.Json.get_required_string(tile, "label");
                                String imageRSS = Util.Json.get_optional_icon_resource(context, tile, "image", "categories_news");
                                HomeTile.TileSize rssTileSize = Util.Json.get_optional_size(tile);
                                FeedTileModel feedTileModel = new FeedTileModel(rssHomeFeedModel, labelHomeRSS, imageRSS, rssTileSize);
                                homeTiles.add(feedTileModel);
                                break;

                            case STD_TWITTER:
                                String twitterID = Util.Json.get_required_string(tile, "twitter");
                                TwitterConfigModel twitterConfigModel = twitterConfigMap.get(twitterID);
                                String twitterLabel = Util.Json.get_required_string(tile, "label");
                                String twitterText = Util.Json.get_required_string(tile, "text");
                                HomeTile.TileSize twitterSize = Util.Json.get_optional_size(tile);
                                String twitterImageURL = Util.Json.get_optional_icon_resource(context,tile, "image", null);
                                String twitterImageLandscapeURL = Util.Json.get_optional_landscape_icon_resource(context, tile, "image",null);

                                TwitterTileModel twitterTileModel = new TwitterTileModel(twitterConfigModel, twitterLabel, twitterText, twitterSize, twitterImageURL, twitterImageLandscapeURL);
                                homeTiles.add(twitterTileModel);
                                break;

                            case STD_UGC:
                                String imageUGC = Util.Json.get_optional_icon_resource(context, tile, "image", "background_default");
                                String landscapeImageUGC = Util.Json.get_optional_landscape_string(tile,"image","landscape_background_default");
                                HomeTile.TileSize mapSizeUGC = Util.Json.get_optional_size(tile);
                                UGCTileModel ugcModel = new UGCTileModel(imageUGC, landscapeImageUGC, mapSizeUGC);
                                homeTiles.add(ugcModel);
                                break;

                            case STD_ADS:
                                String ads_id = Util.Json.get_required_string(tile, "ads");
                                BSAdInfo bsAdInfo = adConfigMap.get(ads_id);
                                // When the id is unknown, an arbitrary existing ad is used in its
                                // place. parseDataAds always adds a "none" entry after an "ads"
                                // array, so the map is empty only when the data section had no
                                // "ads" array, and then the tile gets a null ad.
                                if (bsAdInfo == null && adConfigMap.size() > 0) {
                                    bsAdInfo = adConfigMap.values().iterator().next();
                                }
                                AdTileModel.AdTileSize adTileSize = Util.Json.get_required_ad_size(tile, "size");
                                AdTileModel mAdTileModel = new AdTileModel(adTileSize, bsAdInfo);
                                homeTiles.add(mAdTileModel);
                                break;

                            // Any other known type, such as one present in the enum but without a
                            // case here, becomes a plain TileModel holding only type and size.
                            default:
                                HomeTile.TileSize def = Util.Json.get_optional_size(tile);
                                homeTiles.add(new TileModel(ttype, def));
                                break;
                        }
                    } catch (IllegalArgumentException e) {
                        // Also reached by any other IllegalArgumentException raised while building
                        // this tile, which likewise drops only that tile.
                        Log.d("SybeMexConfig", "Ignoring unknown tile " + type + ": " + e.getMessage());
                    }
                }
            }
        }
        return homeTiles;
    }

    /**
     * Maps each feed name to its config in array order. A name not in the feed map adds a null
     * entry, so the result always has one entry per element.
     */
    protected List<FeedConfigModel> parseRSSIds(JsonArray feeds) {
        List<FeedConfigModel> configs = new ArrayList<FeedConfigModel>();

        for (JsonElement feed : feeds) {
            String feedName = feed.getAsString();
            FeedConfigModel feedConfig = feedConfigMap.get(feedName);

            configs.add(feedConfig);
        }
        return configs;
    }

    /**
     * Clears the feed map before filling it, so afterwards only feeds from the current document
     * exist. A repeated id keeps the later entry, and non-object elements are ignored.
     */
    protected void parseDataRSS(Context context, JsonArray data) {

        feedConfigMap.clear();
        for (JsonElement feed : data) {
            if (feed.isJsonObject()) {
                JsonObject feedObject = feed.getAsJsonObject();
                String id = Util.Json.get_required_string(feedObject, "id");
                String url = Util.Json.get_required_string(feedObject, "url");
                String item_display = Util.Json.get_optional_string(feedObject, "item_display", "description");

                // The numeric _id is not set here; initDatabase assigns it once all parsing is
                // done.
                FeedConfigModel feedConfig = new FeedConfigModel(url, item_display);
                feedConfigMap.put(id, feedConfig);
            }
        }

    }

    /**
     * Builds category entries from "rss" id references, so parseDataRSS must already have run on
     * the same document. An id missing from the feed map gives an entry with a null feed, and
     * non-object elements are skipped.
     */
    protected List<CategoriesFeedModel> parseCategoriesRSS(Context context, JsonArray feeds) {
        Log.d("SybeMexConfig", "Parsing CategoriesFeed");
        List<CategoriesFeedModel> configs = new ArrayList<>();

        for (JsonElement feed : feeds) {
            if (feed.isJsonObject()) {
                JsonObject feedObject = feed.getAsJsonObject();
                String id = Util.Json.get_required_string(feedObject, "rss");

                String label = Util.Json.get_required_string(feedObject, "label");
                String icon = Util.Json.get_optional_icon_resource(context, feedObject, "icon", null);
                String image = Util.Json.get_optional_icon_resource(context, feedObject, "image", "categories_news");
                CategoriesFeedModel categoriesFeedModel = new CategoriesFeedModel(feedConfigMap.get(id), label, icon, image);
                configs.add(categoriesFeedModel);
            }
        }
        return configs;
    }

    /**
     * Unlike the feed map, this map is not cleared, so entries from an earlier load stay unless
     * the same id is parsed again. The background color defaults to white when "backcolor" is
     * absent.
     */
    protected void parseDataTwitter(Context context, JsonArray data) {
        for (JsonElement twitter : data) {
            if (twitter.isJsonObject()) {
                JsonObject twitterObject = twitter.getAsJsonObject();
                String id = Util.Json.get_required_string(twitterObject, "id");

                TwitterConfigModel twitterConfigModel = new TwitterConfigModel(
                        id,
                        Util.Json.get_required_string(twitterObject, "title"),
                        Util.Json.get_required_string(twitterObject, "url"),
                        Util.Json.get_required_string(twitterObject, "data-widget-id"),
                        Util.Json.get_optional_color(twitterObject, "backcolor", Color.WHITE)
                );
                twitterConfigMap.put(id, twitterConfigModel);

            }
        }
    }

    protected void parseDataAds(Context context, JsonArray data) {
        for (JsonElement ad : data) {
            if (ad.isJsonObject()) {
                JsonObject adObject = ad.getAsJsonObject();
                String id = Util.Json.get_required_string(adObject, "id");

                Pair<String, String> p;
                // "size" is optional. An entry like {"key":"k1"} gets size "banner", while
                // {"key":"k1","size":"x"} keeps "x".
                if (Util.Json.get_optional_string(adObject, "size", null) != null) {
                    p = new Pair<String, String>(Util.Json.get_required_string(adObject, "key"),
                            Util.Json.get_required_string(adObject, "size"));
                } else {
                    p = new Pair<String, String>(Util.Json.get_required_string(adObject, "key"), "banner");
                }
                BSAdInfo bsAdInfo = new BSAdInfo(p.first.toString(), p.second.toString());
                adConfigMap.put(id, bsAdInfo);
            }
        }
        // A "none" ad is added after the loop and overwrites any "none" entry from the JSON, so a
        // lookup of "none" succeeds once an "ads" array has been parsed.
        this.adConfigMap.put("none", new BSAdInfo("none", "banner"));
    }

    /**
     * Non-object elements are skipped. A repeated id keeps the last entry, and ids from earlier
     * loads remain.
     */
    protected void parseDataWWW(Context context, JsonArray data) {
        for (JsonElement web : data) {
            if (web.isJsonObject()) {
                JsonObject webObject = web.getAsJsonObject();
                String id = Util.Json.get_required_string(webObject, "id");

                WebConfigModel webConfigModel = new WebConfigModel(Util.Json.get_required_string(webObject, "url"));
                webConfigMap.put(id, webConfigModel);
            }
        }
    }

    /**
     * All four fields are required strings; frequency is stored as given, not parsed into a
     * number.
     */
    protected void parseDataInterstitial(Context context, JsonArray data) {
        for (JsonElement interstitial : data) {
            if (interstitial.isJsonObject()) {
                JsonObject interstitialObject = interstitial.getAsJsonObject();
                String id = Util.Json.get_required_string(interstitialObject, "id");

                InterstitialConfigModel interstitialConfigModel = new InterstitialConfigModel(
                        id,
                        Util.Json.get_required_string(interstitialObject, "network"),
                        Util.Json.get_required_string(interstitialObject, "key"),
                        Util.Json.get_required_string(interstitialObject, "frequency")
                );
                interstitialConfigMap.put(id, interstitialConfigModel);
            }
        }
    }

    /**
     * Only "url" is required; title and subtitle default to null.
     */
    protected void parseDataMedia(Context context, JsonArray data) {
        for (JsonElement media : data) {
            if (media.isJsonObject()) {
                JsonObject mediaObject = media.getAsJsonObject();
                String id = Util.Json.get_required_string(mediaObject, "id");
                MediaConfigModel media_config = new MediaConfigModel(
                        Util.Json.get_required_string(mediaObject, "url"),
                        Util.Json.get_optional_string(mediaObject, "title", null),
                        Util.Json.get_optional_string(mediaObject, "subtitle", null)
                );
                mediaConfigMap.put(id, media_config);
            }
        }
    }

    /**
     * Each section is optional and handled only when present. A missing "rss" array leaves the
     * previous feeds in place, since only parseDataRSS clears its map.
     */
    protected void parseData(Context context, JsonObject data) {
        JsonArray rss_feeds = data.getAsJsonArray("rss");
        if (rss_feeds != null) {
            parseDataRSS(context, rss_feeds);
        }
        JsonArray twitters = data.getAsJsonArray("twitter");
        if (twitters != null) {
            parseDataTwitter(context, twitters);
        }
        JsonArray adData = data.getAsJsonArray("ads");
        if (adData != null) {
            parseDataAds(context, adData);
        }
        JsonArray mediaData = data.getAsJsonArray("media");
        if (mediaData != null) {
            parseDataMedia(context, mediaData);
        }
        JsonArray wwwData = data.getAsJsonArray("www");
        if (wwwData != null) {
            parseDataWWW(context, wwwData);
        }
        JsonArray interstitialAdData = data.getAsJsonArray("interstitialAd");
        if (interstitialAdData != null) {
            parseDataInterstitial(context, interstitialAdData);
        }
    }

    /**
     * Only primitive elements are looked up. An id not in the ad map adds a null entry, and a
     * missing array gives an empty list.
     */
    protected List<BSAdInfo> parsePageAds(Context context, JsonArray ads) {
        Log.d("SybeMexConfig", "Parsing Ads");
        List<BSAdInfo> configs = new ArrayList<>();

        if (ads != null) {
            for (JsonElement ad : ads) {
                if (ad.isJsonPrimitive()) {
                    String ad_id = ad.getAsString();
                    BSAdInfo bsad = adConfigMap.get(ad_id);
                    configs.add(bsad);
                }
            }
        }
        return configs;
    }

    /**
     * Parses the page definitions and replaces the current page list with them.
     */

    protected void parseUIPages(Context context, JsonArray data) {
        // Pages are collected in a fresh list, and this.pages is replaced only after every element
        // has been handled.
        List<PageModel> data_list = new ArrayList<PageModel>();
        Log.d("SybeMexConfig", "Parsing Pages");
        for (JsonElement pageData : data) {
            // A non-object page element throws here, which sends the whole load to the fallback.
            JsonObject page = pageData.getAsJsonObject();
            if (page != null && page.has("type")) {
                String type = page.get("type").getAsString();
                type = type.replace('-', '_');
                type = type.toUpperCase(Locale.US);
                try {
                    TabController.TabType ttype = TabController.TabType.valueOf(type);

                    // menu_title is required; title falls back to it, and icon falls back to null.
                    String menu_title = Util.Json.get_required_string(page, "menu_title");
                    String tab_title = Util.Json.get_optional_string(page, "title", menu_title);
                    String icon = Util.Json.get_optional_string(page, "icon", null);
                    switch (ttype) {

                        case STD_TILES:
                            List<BSAdInfo> ads_on_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            List<HomeTile> tiles = parseHomePageTiles(context, page.getAsJsonArray("tiles"));
                            HomePageModel homePageModel = new HomePageModel(menu_title, tab_title, icon, ads_on_page, tiles);
                            data_list.add(homePageModel);
                            break;

                        case STD_WEB:
                        case STD_EXTWEB:
                            String www_id = Util.Json.get_required_string(page, "www");
                            // Web pages whose "www" id is unknown are dropped, which moves every
                            // later page's id down by one.
                            if (webConfigMap.get(www_id) != null) {
                                WebConfigModel webConfigModel = webConfigMap.get(www_id);
                                List<BSAdInfo> ads_on_web_page = parsePageAds(context, page.getAsJsonArray("ads"));
                                WebPageModel model = new WebPageModel(ttype, webConfigModel, menu_title, tab_title, icon, ads_on_web_page);
                                data_list.add(model);
                            }
                            break;

                        case STD_ALERTS:
                            // Below API 8, the alerts page is left out.
                            if (isAndroidVersionSupported()) {
                                List<BSAdInfo> ads_on_alerts_page = parsePageAds(context, page.getAsJsonArray("ads"));
                                PageModel pageModel = new PageModel(ttype, menu_title, tab_title, icon, ads_on_alerts_page);
                                data_list.add(pageModel);
                            }
                            break;

                        case STD_RSS:
                            List<BSAdInfo> ads_on_rss_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            List<CategoriesFeedModel> categoryFeedModels = parseCategoriesRSS(context, page.getAsJsonArray("rss"));
                            CategoriesPageModel categoriesPageModel = new CategoriesPageModel(menu_title, tab_title, icon, ads_on_rss_page, categoryFeedModels);
                            data_list.add(categoriesPageModel);
                            break;

                        case STD_RSS_ARTICLE:
                            String feed_id = Util.Json.get_required_string(page, "rss");
                            FeedConfigModel rssArticleFeedConfigModel = feedConfigMap.get(feed_id);
                            List<BSAdInfo> ads_on_rss_article_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            RSSArticlePageModel rssArticlePageModel = new RSSArticlePageModel(rssArticleFeedConfigModel, menu_title, tab_title, icon, ads_on_rss_article_page);
                            data_list.add(rssArticlePageModel);
                            break;

                        case STD_MEDIA:
                            String pageMediaID = Util.Json.get_optional_string(page, "media", null);
                            // A missing "media" field gives a null id; HashMap.get(null) then
                            // returns null here, so the page is dropped.
                            if (mediaConfigMap.get(pageMediaID) != null) {
                                MediaConfigModel mediaConfigModel = mediaConfigMap.get(pageMediaID);
                                List<BSAdInfo> ads_on_media_page = parsePageAds(context, page.getAsJsonArray("ads"));
                                MediaPageModel mediaPageModel = new MediaPageModel(mediaConfigModel, menu_title, tab_title, icon, ads_on_media_page);
                                data_list.add(mediaPageModel);
                            }
                            break;

                        // Map pages share this branch and become TwitterPageModel objects. Without
                        // a "twitter" field, the config is null.
                        case STD_MAP:
                        case STD_TWITTER:
                            String twitter_id = Util.Json.get_optional_string(page, "twitter", null);
                            TwitterConfigModel twitterConfigModel = twitterConfigMap.get(twitter_id);
                            List<BSAdInfo> ads_on_twitter_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            TwitterPageModel twitterPageModel = new TwitterPageModel(ttype, twitterConfigModel, menu_title, tab_title, icon, ads_on_twitter_page);
                            data_list.add(twitterPageModel);
                            break;

                        case STD_UGC:
                            String ugc_info = Util.Json.get_optional_string(page, "info", null);
                            List<BSAdInfo> ads_on_ugc_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            UGCPageModel ugcPageModel = new UGCPageModel(ugc_info, menu_title, tab_title, icon, ads_on_ugc_page);
                            data_list.add(ugcPageModel);
                            break;

                        default:
                            List<BSAdInfo> ads_on_defter_page = parsePageAds(context, page.getAsJsonArray("ads"));
                            PageModel defPageModel = new PageModel(ttype, menu_title, tab_title, icon, ads_on_defter_page);
                            data_list.add(defPageModel);
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    // Unknown types are logged and skipped, so every later page's id moves down by
                    // one.
                    Log.e("SybeMexConfig", "Ignoring unknown page " + type + e.getMessage());
                }
            }
        }
        this.pages.clear();
        this.pages.addAll(data_list);
    }

    /**
     * Parses the phone section's "pages" array; with no array, pages stay unchanged.
     */
    protected void parsePhoneUI(Context context, JsonObject mUIorNULL) {
        JsonArray ptabs = mUIorNULL.getAsJsonArray("pages");
        if (ptabs != null) {
            parseUIPages(context, ptabs);
        }
    }

    /**
     * Handles the tablet section exactly as the phone section.
     */
    protected void parseTabletUI(Context context, JsonObject mUIorNULL) {
        JsonArray tabletCategories = mUIorNULL.getAsJsonArray("pages");
        if (tabletCategories != null) {
            parseUIPages(context, tabletCategories);
        }
    }

    /**
     * Collects every STD_RSS page in list order. The cast holds because parseUIPages builds a
     * CategoriesPageModel for each one.
     */
    protected List<CategoriesPageModel> getTabletCategoriesPages() {
        List<CategoriesPageModel> mTabletCategoriesTable = new ArrayList<CategoriesPageModel>();
        for (PageModel model : pages) {
            if (model.type == TabController.TabType.STD_RSS) {
                mTabletCategoriesTable.add((CategoriesPageModel) model);
            }
        }
        return mTabletCategoriesTable;
    }

    /**
     * Hands each home page the full list of category pages together with this config. It must run
     * after pages are parsed, which is the order loadUIConfig uses.
     */
    protected void linkTabletCategories() {
        List<CategoriesPageModel> mTabletCategoriesTable = getTabletCategoriesPages();
        for (PageModel model : pages) {
            if (model.type == TabController.TabType.STD_TILES) {
                HomePageModel hpm = (HomePageModel) model;
                hpm.linkCategories(mTabletCategoriesTable, this);
            }
        }
    }

    /**
     * Compares by content. With several feeds sharing a URL, which one is returned follows HashMap
     * order.
     */
    protected FeedConfigModel findFeed(String url) {
        for (Map.Entry<String, FeedConfigModel> e : feedConfigMap.entrySet()) {
            FeedConfigModel feedConfigModel = e.getValue();
            if (feedConfigModel.url.contentEquals(url)) {
                return feedConfigModel;
            }
        }
        return null;
    }

    /**
     * Resets every feed's _id to 0, which marks all of them for insertion in initDatabase.
     */
    protected void removeUnusedFeeds() {
        for (Map.Entry<String, FeedConfigModel> e : feedConfigMap.entrySet()) {
            FeedConfigModel feedConfigModel = e.getValue();
            feedConfigModel._id = 0;
        }
    }

    /**
     * Empties the feed map through the values iterator, whose remove deletes from the map itself.
     */
    protected void removeAllFeeds(){
        Iterator<FeedConfigModel> iterator = feedConfigMap.values().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Each load rebuilds the provider's feed table: ids are reset, every existing row is deleted
     * by URL, and every configured feed is inserted again.
     */
    protected void initDatabase(Context context) {
        ContentValues values = new ContentValues();

        this.removeUnusedFeeds();
        Cursor cursor = context.getContentResolver().query(FeedProvider.Feeds.CONTENT_URI, new String[]{"_id", "url"}, null, null, null);
        while (cursor.moveToNext()) {
            String url = cursor.getString(1);
            // Deleting by URL removes all rows with that URL, so duplicate rows go in one call.
            context.getContentResolver().delete(FeedProvider.Feeds.CONTENT_URI, "url = ?", new String[]{url});
        }
        Collection<FeedConfigModel> configs = feedConfigMap.values();
        for (FeedConfigModel model : configs) {
            // After removeUnusedFeeds every _id is 0, so every feed is inserted. Duplicate URLs
            // under different ids get separate rows.
            if (model._id == 0) {
                values.clear();
                values.put("url", model.url);
                Uri uri = context.getContentResolver().insert(FeedProvider.Feeds.CONTENT_URI, values);
                if (uri != null) {
                    // The row id parsed from the returned URI becomes the feed's _id, which
                    // getFeed and getFeedID report. If insert returns null, the feed keeps _id 0.
                    model._id = ContentUris.parseId(uri);
                }
            }
        }
        cursor.close();
    }

    /**
     * False when the update URL resource is empty or does not exist, true otherwise. Both
     * conditions of the product config check depend on this result.
     */
    protected boolean hasProductConfigUpdateUrl(Context context) {
        boolean hasUrl = true;
        try {
            if (context.getResources().getString(R.string.updateUrl).length() == 0) {
                Log.d("SybeMexConfig", "No update url configured for this app");
                hasUrl = false;
            }
        } catch (Resources.NotFoundException e) {
            Log.d("SybeMexConfig", "No update url configured for this app");
            hasUrl = false;
        }
        return hasUrl;
    }

}

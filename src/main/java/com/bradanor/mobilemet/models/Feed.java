/*
 * Downloads an RSS document over HTTP and turns it into a list of items, returning a status, the
 * parsed feed and the cache validators together in one result object. download drives the flow: an
 * optional HEAD request to check the content type, then a GET carrying If-None-Match and
 * If-Modified-Since, optional gzip decoding, and finally parseStream. parseStream hands the pull
 * parser to a fresh RssParser, whose readFeed fills the feed's items list and then sorts it. Item
 * holds each entry's fields and turns them into display text, web-view HTML and a stable
 * identifier. Protocol, I/O and XML failures come back as status codes rather than exceptions.
 */
package com.bradanor.mobilemet.models;

import android.content.Context;
import android.text.Html;
import android.util.Xml;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances are built by download, and their items list is filled in document order by
 * RssParser.readFeed, then sorted unless the sort resource says "none".
 */
public class Feed {
    public long id;
    public String url;
    public String item_display;
    /**
     * The list is final, so the parser appends to this one list and callers read it directly.
     */
    final public List<Item> items = new ArrayList<>();

    /**
     * Package-private, so code outside this package gets feeds through download.
     */
    Feed() {

    }

    /**
     * Only the media type of the first header element is compared, so a value such as "text/xml;
     * charset=utf-8" is matched as "text/xml". The comparison ignores case, and text/html is
     * accepted alongside the XML and RSS types. A missing header, or one with no elements, returns
     * false, and every rejected type is logged.
     */
    private static boolean isFeedContentType(Header contentType) {
        if (contentType != null && contentType.getElements().length > 0) {
            String contentTypeValue = contentType.getElements()[0].getName();
            if ((contentTypeValue != null && contentTypeValue.compareToIgnoreCase("application/rss+xml") == 0) || contentTypeValue.compareToIgnoreCase("application/xml")==0 || contentTypeValue.compareToIgnoreCase("text/xml")==0 || contentTypeValue.compareToIgnoreCase("text/rss+xml")==0 || contentTypeValue.compareToIgnoreCase("text/html") == 0) {
                return true;
            }
            else Logger.dLog("Feed", String.format("Content-Type \"%s\" not a feed", contentTypeValue), ApplicationContextManager.getInstance().getAppContext());
        }
        return false;
    }

    /**
     * etag and modifiedSince are the validators from an earlier LoadResult, and either may be null
     * or empty. force skips both content-type checks. The result is status_not_a_feed,
     * status_up_to_date, status_ok with a parsed feed, or status_error.
     */
    public static LoadResult download(final String url, String etag, String modifiedSince, boolean force) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The HEAD request is made only on a first fetch (no etag) that is not forced. A
            // non-200 HEAD reply does not stop the method, which still goes on to the GET below.
            if ((etag == null || etag.length() == 0) && !force) {
                // No etag found, let's do a HEAD request to check the content-type
                Logger.dLog("Feed", "No etag set, doing HEAD request", ApplicationContextManager.getInstance().getAppContext());
                HttpHead httpHead = new HttpHead(url);
                HttpResponse response = httpClient.execute(httpHead);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && force == false) {
                    Header contentType = response.getLastHeader("Content-Type");
                    if (!isFeedContentType(contentType)) {
                        return new LoadResult(LoadResult.status_not_a_feed, null, null, null);
                    }
                }
            }

            // A new client is created for the GET, so it shares no connection state with the HEAD
            // request.
            httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            Logger.dLog("Feed", "doing GET request on Feed", ApplicationContextManager.getInstance().getAppContext());

            if (etag != null && etag.length() != 0)
            {

                // Con las cabeceras implicamos que si el feed no ha sido modificado  recibiremos un response con un cÃ³digo de status HTTP 304
                Logger.dLog("Feed", String.format("ETag was set, adding to header %s", etag), ApplicationContextManager.getInstance().getAppContext());
                httpget.addHeader("If-None-Match", etag);
            }

            // The Last-Modified string from the previous download is echoed back verbatim. An
            // empty value, which status_ok produces when the server sent no header, leaves the
            // header out.
            if (modifiedSince != null && modifiedSince.length() != 0) {
                Logger.dLog("Feed", String.format("Last-Modified was set, adding to header %s", modifiedSince), ApplicationContextManager.getInstance().getAppContext());

                httpget.addHeader("If-Modified-Since", modifiedSince);
            }
            // The gzipped flag computed below decides whether the body is wrapped in a
            // GZIPInputStream before parsing.
            httpget.addHeader("Accept-Encoding", "gzip, deflate");

            HttpResponse response = httpClient.execute(httpget);

            boolean gzipped = false;
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                gzipped = true;
            }


            InputStream inputStream = null;
            // A 304 returns the caller's own validators so they can be stored again unchanged. A
            // 200 is parsed. Any other status leaves the switch and falls through to the
            // status_error at the end.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_NOT_MODIFIED:
                    return new LoadResult(LoadResult.status_up_to_date, null, etag, modifiedSince);
                case HttpStatus.SC_OK:
                    if (!force) {
                        Header contentType = response.getLastHeader("Content-Type");
                        if (!isFeedContentType(contentType)) {
                            return new LoadResult(LoadResult.status_not_a_feed, null, null, null);
                        }
                    }

                    // Missing Last-Modified or Etag headers become empty strings, so an ok result
                    // never carries null validators. Passing those empty strings back later fails
                    // the length checks above, and no conditional header is sent.
                    String newModified = "";
                    String newEtag = "";
                    Header modifiedHeader = response.getLastHeader("Last-Modified");
                    Header etagHeader = response.getLastHeader("Etag");

                    if (modifiedHeader != null) {
                        newModified = modifiedHeader.getValue();
                    }

                    if (etagHeader != null) {
                        newEtag = etagHeader.getValue();
                    }

                    Feed feed = new Feed();
                    HttpEntity entity = response.getEntity();

                    if (gzipped) {
                        inputStream = new GZIPInputStream(entity.getContent());
                    }
                    else if (entity != null) {
                        inputStream = entity.getContent();
                    }

                    // Without gzip, a response that has no entity leaves inputStream null, and
                    // that case is reported as an error.
                    if (inputStream == null) {
                        return new LoadResult(LoadResult.status_error, null, null, null);
                    }
                    // parseStream closes the stream whether or not parsing succeeds.
                    if (!feed.parseStream(inputStream)) {
                        return new LoadResult(LoadResult.status_error, null, null, null);
                    }
                    return new LoadResult(LoadResult.status_ok, feed, newEtag, newModified);
            }
        } catch (ClientProtocolException e) {
            // Protocol and I/O failures are only printed here, and the method then returns
            // status_error after the try block.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new LoadResult(LoadResult.status_error, null, null, null);
    }

    /**
     * Builds the identifiers of all items through Item.getGuid. Because this is a set, duplicate
     * identifiers collapse, so its size can be smaller than items.size(). The date format only
     * matters for items that fall back to date-based identifiers.
     */
    public Set<String> getGuids(SimpleDateFormat simpleDateFormat) {
        final Set<String> guids = new HashSet<>();
        for (Item item : items) {
            guids.add(item.getGuid(simpleDateFormat));
        }
        return guids;
    }

    /**
     * Namespace processing is turned off, so prefixed tags such as "media:content" come through as
     * literal names, which is what readFeed matches against. nextTag moves the parser to the root
     * start tag, which readFeed then requires to be "rss". An XML error returns false, while an
     * IOException propagates to download.
     */
    private boolean parseStream(InputStream stream) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            new RssParser().readFeed(this, parser, SybeMexApplication.getInstance().getApplicationContext());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } finally {
            stream.close();
        }
        return true;
    }

    /**
     * A new instance is created for each parse, so itemCounter starts at 0 for every document. The
     * SimpleDateFormat instances are never shared between parses.
     */
    static final class RssParser {
        /**
         * A null namespace makes every require call below match tags in any namespace.
         */
        private static final String namespace = null;
        /**
         * Gives each item its zero-based position in the document. Item.compareTo and getGuid fall
         * back on this index.
         */
        private int itemCounter = 0;
        private final SimpleDateFormat rfc822DateFormat;
        private final SimpleDateFormat iso8601DateFormat;
        private final SimpleDateFormat slashDateFormat;
        private final SimpleDateFormat localAmPmDateFormat;
        private final SimpleDateFormat localRfc822DateFormat;

        /**
         * The first three formats read zoneless parts as UTC, and the last two use the device's
         * zone. The zone only matters when the text carries no offset of its own. For example, a
         * slash-format value with time "09:30" is taken as 09:30 UTC.
         */
        public RssParser() {
            rfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            rfc822DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            iso8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            slashDateFormat = new SimpleDateFormat("MM/dd/yyyy - HH:mm", Locale.US);
            slashDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            localAmPmDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a Z", Locale.US);
            localAmPmDateFormat.setTimeZone(TimeZone.getDefault());

            localRfc822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            localRfc822DateFormat.setTimeZone(TimeZone.getDefault());
        }

        /**
         * Must be called while the parser is on a START_TAG. It counts nesting depth and stops on
         * that element's own END_TAG. For example, with <a><b/></a> and the parser on <a>, depth
         * goes 1, 2, 1, 0 and the method returns on </a>.
         */
        private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            } else {
                int depth = 1;
                while (depth != 0) {
                    switch (parser.next()) {
                        case XmlPullParser.END_TAG:
                            --depth;
                            break;
                        case XmlPullParser.START_TAG:
                            ++depth;
                            break;
                    }
                }
            }
        }

        /**
         * Returns "" for an empty element such as <title/>. If the element holds a child element
         * instead of text, or text followed by a child, the final require throws
         * XmlPullParserException. On return the parser sits on the element's END_TAG.
         */
        private static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, namespace, tag);
            String output = "";
            if (parser.next() == XmlPullParser.TEXT) {
                output = parser.getText();
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, namespace, tag);
            return output;
        }

        /**
         * Tries the five formats in a fixed order, and the first one that parses wins. Each
         * failure is logged. If all five fail, the current time is used, so an item with a pubDate
         * element always ends up with a non-null date.
         */
        private Date readDate(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
            String publishedDateString = readText(parser, tag);
            try {
                return rfc822DateFormat.parse(publishedDateString.trim());
            } catch (ParseException e) {
                Logger.dLog("FEED", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
            }
            try {
                return iso8601DateFormat.parse(publishedDateString.trim());
            } catch (ParseException e) {
                Logger.dLog("FEED", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
            }
            try {
                return slashDateFormat.parse(publishedDateString.trim());
            } catch (ParseException e) {
                Logger.dLog("FEED", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
            }
            try {
                return localAmPmDateFormat.parse(publishedDateString.trim());
            } catch (ParseException e) {
                Logger.dLog("FEED", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
            }
            try {
                // The Z pattern letter expects a numeric offset, so a value ending in a bare "Z"
                // as its UTC marker is rewritten to end in "+0000" before this last attempt.
                String fixedString = publishedDateString.replaceAll("Z$", "+0000");
                return localRfc822DateFormat.parse(fixedString);
            } catch (ParseException e) {
                Logger.dLog("FEED", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
            }
            return new Date();
        }

        /**
         * A null argument yields the other one. The mime type adds 20 for mp4, 10 for m3u8 or 5
         * for 3gp, counting only the first match. Strictly larger width and height add 1 each, and
         * a tie keeps a, the media already held. For example, an m3u8 at 1920x1080 scores
         * 10+1+1=12, while an mp4 at 640x360 scores 20, so the mp4 wins. Size can add at most 2,
         * so it only decides between media of the same type class.
         */
        private static Item.Media pickBetterMedia(Item.Media a, Item.Media b) {
            if (a == null) {
                return b;
            } else if (b == null) {
                return a;
            }

            int scoreA = 0;
            int scoreB = 0;
            if (a.mimetype.contains("mp4")) {
                scoreA += 20;
            } else if (a.mimetype.contains("m3u8")) {
                scoreA += 10;
            } else if (a.mimetype.contains("3gp")) {
                scoreA += 5;
            }

            if (b.mimetype.contains("mp4")) {
                scoreB += 20;
            } else if (b.mimetype.contains("m3u8")) {
                scoreB += 10;
            } else if (b.mimetype.contains("3gp")) {
                scoreB += 5;
            }

            if (a.width > b.width) {
                scoreA += 1;
            } else if (a.width < b.width) {
                scoreB += 1;
            }
            if (a.height > b.height) {
                scoreA += 1;
            } else if (a.height < b.height) {
                scoreB += 1;
            }

            if (scoreA >= scoreB) {
                return a;
            } else {
                return b;
            }
        }

        /**
         * Non-numeric input, such as "100px" or "", keeps the fallback, which is the current value
         * (1 by default).
         */
        private static int parseDimension(String value, int fallback) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /**
         * Attributes are read in document order. A url containing ".mp4" sets video/mp4 after the
         * ".m3u8" check, so a url containing both ends up as mp4. The type attribute is used only
         * while no mime type has been set, although a url read after it still overwrites it. Child
         * elements are skipped. The method returns null unless both a url and a mime type were
         * found.
         */
        private static Item.Media readMediaContent(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
            Item.Media item = new Item.Media();
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                if (parser.getAttributeName(i).equals("url")) {
                    item.url = parser.getAttributeValue(i);
                    if (item.url.contains(".m3u8")) {
                        item.mimetype = "video/m3u8";
                    }
                    if (item.url.contains(".mp4")) {
                        item.mimetype = "video/mp4";
                    }
                }
                else if (item.mimetype == null && parser.getAttributeName(i).equals("type")) {
                    item.mimetype = parser.getAttributeValue(i);
                }
                else if (parser.getAttributeName(i).equals("width")) {
                    item.width = parseDimension(parser.getAttributeValue(i), item.width);
                }
                else if (parser.getAttributeName(i).equals("height")) {
                    item.height = parseDimension(parser.getAttributeValue(i), item.height);
                }
            }

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            parser.require(XmlPullParser.END_TAG, namespace, tag);
            if (item.url != null && item.mimetype != null) {
                return item;
            } else {
                return null;
            }
        }

        /**
         * The mime type is fixed to "image" and width and height start at 1, so thumbnails without
         * size attributes compare as 1x1. The method returns null when there is no url attribute.
         */
        private static Item.Media readMediaThumbnail(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
            Item.Media item = new Item.Media();
            item.mimetype = "image";
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                if (parser.getAttributeName(i).equals("url")) {
                    item.url = parser.getAttributeValue(i);
                }
                else if (parser.getAttributeName(i).equals("width")) {
                    item.width = parseDimension(parser.getAttributeValue(i), item.width);
                }
                else if (parser.getAttributeName(i).equals("height")) {
                    item.height = parseDimension(parser.getAttributeValue(i), item.height);
                }
            }

            // next() is used instead of nextTag(), so text inside the thumbnail element is
            // tolerated. Only child elements are skipped.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_TAG) {
                    break;
                }
                if (type != XmlPullParser.START_TAG || parser.getName().isEmpty()) {
                    // nothing to skip
                }
                else {
                    skipElement(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, tag);
            if (item.url != null) {
                return item;
            } else {
                return null;
            }
        }

        /**
         * Expects the parser on <rss>. A <channel> start tag is not skipped, so the loop carries
         * on through its children and collects the items inside it, while every other element is
         * skipped. The loop ends at the first END_TAG read at this level, which is </channel> when
         * the items sit inside a channel.
         */
        final void readFeed(Feed feed, XmlPullParser parser, Context context) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, namespace, "rss");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("item")) {
                    List<Item> items = feed.items;
                    parser.require(XmlPullParser.START_TAG, namespace, "item");
                    // The index is taken before the item's children are read, so it counts items
                    // in document order.
                    Item item = new Item(itemCounter++);
                    // Reads the item's child elements until </item>. Each branch leaves the parser
                    // on that child's END_TAG.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String innerName = parser.getName();
                        if (innerName.contentEquals("title")) {
                            item.title = readText(parser, innerName);
                        }
                        else if (innerName.contentEquals("guid")) {
                            item.guid = readText(parser, innerName);
                        }
                        else if (innerName.contentEquals("media:thumbnail")) {
                            Item.Media newThumb = readMediaThumbnail(parser, innerName);
                            // The first thumbnail is taken as is, even if it is null. After that,
                            // a new one replaces it only when both its width and height are
                            // strictly larger. For example, 120x90 followed by 640x480 is
                            // replaced, but 120x90 followed by 640x90 is kept.
                            if (item.thumbnail == null || (newThumb != null && newThumb.width > item.thumbnail.width && newThumb.height > item.thumbnail.height)) {
                                item.thumbnail = newThumb;
                            }
                        }
                        else if (innerName.contentEquals("media:content")) {
                            item.media = pickBetterMedia(item.media, readMediaContent(parser, innerName));
                        }
                        else if (innerName.contentEquals("media:group")) {
                            // Walks the group's children until the group's END_TAG, applying the
                            // same media and thumbnail rules as the top-level branches.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                String mediaChildName = parser.getName();
                                if (mediaChildName.contentEquals("media:content")) {
                                    item.media = pickBetterMedia(item.media, readMediaContent(parser, mediaChildName));
                                }
                                else if (mediaChildName.contentEquals("media:thumbnail")) {
                                    Item.Media newThumb = readMediaThumbnail(parser, mediaChildName);
                                    if (item.thumbnail == null || (newThumb != null && newThumb.width > item.thumbnail.width && newThumb.height > item.thumbnail.height)) {
                                        item.thumbnail = newThumb;
                                    }
                                }
                                else {
                                    skipElement(parser);
                                }
                            }
                        }
                        else if (innerName.contentEquals("category")) {
                            skipElement(parser);
                        }
                        else if (innerName.contentEquals("content:encoded")) {
                            item.content = readText(parser, innerName);
                        }
                        else if (innerName.contentEquals("description")) {
                            // Only the first description is kept, and any later ones are skipped.
                            if (item.description == null) {
                                item.description = readText(parser, innerName);
                            }
                            else {
                                skipElement(parser);
                            }
                        }
                        else if (innerName.contentEquals("content:encoded")) {
                            item.description = readText(parser, innerName);
                        }
                        else if (innerName.contentEquals("link")) {
                            String link = readText(parser, innerName);
                            // A YouTube link becomes mp4 media sized 1024x1024, so it beats any
                            // non-mp4 media and ties with other mp4 media on type. An existing mp4
                            // at 640x360 loses both size points to it, but one at 1920x1080 keeps
                            // its place. Any other link becomes the item's url.
                            if (link.contains("youtube.com")) {
                                Item.Media youtubeMedia = new Item.Media();
                                youtubeMedia.width = 1024;
                                youtubeMedia.height = 1024;
                                youtubeMedia.url = link;
                                youtubeMedia.mimetype = "video/mp4";
                                item.media = pickBetterMedia(item.media, youtubeMedia);
                            }
                            else {
                                item.url = link;
                                Logger.dLog("URL", item.url, ApplicationContextManager.getInstance().getAppContext());
                            }
                        }
                        else if (innerName.contentEquals("author")) {
                            item.author = readText(parser, innerName);
                        }
                        else if (innerName.contentEquals("enclosure")) {
                            // An enclosure is kept only when it has both a url and a type
                            // attribute. Its children are skipped so the parser ends on its
                            // END_TAG.
                            Item.Enclosure enclosure = new Item.Enclosure();
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if (parser.getAttributeName(i).equals("url")) {
                                    enclosure.url = parser.getAttributeValue(i);
                                } else if (parser.getAttributeName(i).equals("type")) {
                                    enclosure.mimetype = parser.getAttributeValue(i);
                                }
                            }
                            while (parser.nextTag() != XmlPullParser.END_TAG) {
                                skipElement(parser);
                            }
                            parser.require(XmlPullParser.END_TAG, namespace, innerName);
                            if (enclosure.url == null || enclosure.mimetype == null) {
                                enclosure = null;
                            }
                            if (enclosure != null) item.enclosures.add(enclosure);
                        }
                        else if (innerName.contentEquals("pubDate")) {
                            // The date comes from readDate, which falls back to the current time
                            // when no format matches.
                            item.date = readDate(parser, innerName);
                        }
                        else {
                            skipElement(parser);
                        }
                    }
                    items.add(item);
                }
                else if (name.equals("channel")) {
                    // descend into the channel's children
                }
                else {
                    skipElement(parser);
                }
            } // all done


            // SORT BY DATE
            String feedSortType = context.getResources().getString(R.string.RSSFeedSortType);
            // The RSSFeedSortType string resource decides the order: "none" keeps document order,
            // and any other value sorts by Item.compareTo, newest first.
            if (feedSortType != null && feedSortType.compareTo("none") == 0) {
                // Don't sort the Feed
            }
            else {
                Collections.sort(feed.items);
            }
        }

    }

    /**
     * feed is non-null only for status_ok. etag and modified are null for error and not-a-feed,
     * the caller's own values for up_to_date, and the server's values (possibly empty) for ok.
     */
    public static class LoadResult {
        final static public int status_error = 0;
        final static public int status_not_a_feed = 1;
        final static public int status_up_to_date = 2;
        final static public int status_ok = 3;

        final public int code;
        final public Feed feed;
        final public String etag;
        final public String modified;

        LoadResult(int code, Feed feed, String etag, String modified) {
            this.code = code;
            this.feed = feed;
            this.etag = etag;
            this.modified = modified;
        }
    }

    /**
     * Fields are filled directly by RssParser. Unset string fields stay null, and the getters turn
     * them into display-ready text.
     */
    public static class Item implements Comparable<Item> {
        public int index;
        public String guid = null;
        public String title = null;
        public String description = null;
        public String content = null;
        public String url = null;
        public String author = null;
        public Date date = null;
        /**
         * Created in the constructor and only added to by the parser, so it is never null.
         */
        public List<Enclosure> enclosures;
        public String category = null;
        public Media thumbnail = null;
        public Media media = null;

        public static class Enclosure {
            public String mimetype;
            public String url;
        }

        /**
         * Width and height default to 1, so media without size attributes still take part in the
         * size comparisons.
         */
        public static class Media {
            public int width = 1;
            public int height = 1;
            public String mimetype;
            public String url;
        }

        public Item(int index) {
            this.index = index;
            enclosures = new ArrayList<>();
        }

        /**
         * The thumbnail element comes first, then media whose mime type starts with "image/", then
         * the first enclosure whose type contains "image". Thumbnails carry the fixed type
         * "image", but they are already returned by the first branch.
         */
        public String getThumbnail() {
            if (thumbnail != null) {
                return thumbnail.url;
            }
            else if (media != null && media.mimetype.startsWith("image/")) {
                return media.url;
            }
            for (Enclosure enc : enclosures) {
                if (enc.mimetype.equals("image/jpg") || enc.mimetype.equals("image/jpeg") || enc.mimetype.equals("image/png") || enc.mimetype.contains("image")) {
                    return enc.url;
                }
            }
            return null;
        }

        /**
         * Falls back in order: guid, then url, then date plus title, then date plus index, then
         * index alone. For example, an item with no guid or url, titled "Storm", gives "<formatted
         * date>-Storm". With no title it gives "item-<formatted date>-3", and with no date either
         * it gives "item-3". The index-based forms depend on the item's position in the document.
         */
        public String getGuid(SimpleDateFormat simpleDateFormat) {
            if (guid != null && guid.length() > 0) {
                return guid;
            }
            else if (url != null && url.length() > 0) {
                return url;
            }
            else if (date != null && title != null && title.length() > 0) {
                return String.format("%s-%s", simpleDateFormat.format(date), title);
            }
            else if (date != null) {
                return String.format(Locale.US, "item-%s-%d", simpleDateFormat.format(date), index);
            }
            return String.format(Locale.US, "item-%d", index);
        }

        @Override
        public int compareTo(final Item another) {
            if (date != null && another.date != null) {
                return date.compareTo(another.date) * -1;
            }
            return index - another.index;
        }

        /**
         * Prefers description over content. img tags are removed before the HTML is converted to
         * plain text and trimmed, so no image placeholders remain. Returns "" when both are null.
         */
        public String getDescription() {
            String extra = "";
            if (description != null) {
                extra = description;
            } else if (content != null) {
                extra = content;
            }
            else {
                return "";
            }
            extra = extra.replaceAll("<img[^>]*>(</img>)?", "");
            return Html.fromHtml(extra).toString().trim();
        }

        /**
         * Returns raw HTML, preferring content over description, with image enclosures appended as
         * img tags. Returns "" when both are null.
         */
        public String getContent() {
            if (content != null) {
                return content + getEnclosures();
            }
            else if (description != null) {
                return description + getEnclosures();
            }
            else {
                return "";
            }
        }

        /**
         * Html.fromHtml decodes entities and drops markup in the title. A null title gives "".
         */
        public String getTitle() {
            if (title != null) {
                return Html.fromHtml(title).toString();
            }
            else {
                return "";
            }
        }

        /**
         * Builds one img tag for each enclosure whose type contains "image". An item with no such
         * enclosures gives "".
         */
        public String getEnclosures() {
            StringBuilder builder = new StringBuilder();

            for (Item.Enclosure enc : enclosures) {
                if (enc.mimetype.equals("image/jpg") || enc.mimetype.equals("image/jpeg") || enc.mimetype.equals("image/png") || enc.mimetype.contains("image")) {
                    builder.append("<img src=\"");
                    builder.append(enc.url);
                    builder.append("\">");
                }
            }

            return builder.toString();
        }

        /**
         * Returns "" when there is no date. Otherwise it gives "By <author> on <date> at <time>.",
         * or starts with "Published" when there is no author, using the device's short date and
         * time formats.
         */
        public String subtitle() {
            java.text.DateFormat shortDate = android.text.format.DateFormat.getDateFormat(SybeMexApplication.getInstance().getApplicationContext());
            java.text.DateFormat shortTime = android.text.format.DateFormat.getTimeFormat(SybeMexApplication.getInstance().getApplicationContext());
            StringBuilder builder = new StringBuilder();
            if (date != null) {
                if (author != null && author.length() > 0) {
                    builder.append("By ");
                    builder.append(Html.fromHtml(author).toString());
                } else {
                    builder.append("Published ");
                }

                builder.append(" on ");
                builder.append(shortDate.format(date));
                builder.append(" at ");
                builder.append(shortTime.format(date));
                builder.append(".");
            }
            return builder.toString();
        }

        /**
         * The heading and byline appear only when there is a title, and the byline also needs a
         * date. Title, author and description are inserted as raw HTML, and content is not used.
         * Image enclosures are appended after the description.
         */
        public String formatWebView() {
            StringBuilder builder = new StringBuilder();
            java.text.DateFormat shortDate = android.text.format.DateFormat.getDateFormat(SybeMexApplication.getInstance().getApplicationContext());
            java.text.DateFormat shortTime = android.text.format.DateFormat.getTimeFormat(SybeMexApplication.getInstance().getApplicationContext());
            builder.append("<html><head><style></style></head><body style=\"padding-left:10px;padding-right:10px\">");
            if (title != null) {
                builder.append("<h3 style=\"margin:0px;padding:0px\">");
                builder.append(title);
                builder.append("</h3><hr style=\"margin-top:2px;margin-bottom:2px;margin-left:0px;margin-right:0px;padding:0px;\">");

                if (date != null) {
                    builder.append("<div style=\"color:gray\">");
                    if (author != null) {
                        builder.append("By ");
                        builder.append(author);
                    } else {
                        builder.append("Published ");
                    }
                    builder.append(" on ");
                    builder.append(shortDate.format(date));
                    builder.append(" at ");
                    builder.append(shortTime.format(date));
                    builder.append(".</div>");
                }
            }
            if (description != null) {
                builder.append("<div>");
                builder.append(description);
                builder.append("</div>");
            }

            for (Item.Enclosure enc : enclosures) {
                Logger.dLog("RSS", enc.url, ApplicationContextManager.getInstance().getAppContext());
                if (enc.mimetype.equals("image/jpg") || enc.mimetype.equals("image/jpeg") || enc.mimetype.equals("image/png") || enc.mimetype.contains("image")) {
                    builder.append("<img src=\"");
                    builder.append(enc.url);
                    builder.append("\">");
                }

            }
            builder.append("</body></html>");
            return builder.toString();
        }

    }

}

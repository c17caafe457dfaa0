/*
 * Downloads an RSS-style feed over HTTP and parses it into Feed$Item entries. fetchFeed sends the
 * stored ETag and Last-Modified values for a conditional GET, checks Content-Type unless the
 * download is forced, passes the body to parse and FeedParser, and returns a FetchResult with a
 * result code plus the new validator values. Callers pass those values back on the next call, so
 * an unchanged feed returns code 2 with no body downloaded.
 */
package com.bradanor.mobilemet;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Feed {
	final List<Feed$Item> items = new ArrayList<Feed$Item>();
	
	// Result codes: 0 failed, 1 not a feed, 2 unchanged, 3 success
	static FetchResult fetchFeed(final String url, final String etag,
	        final String lastModified, final boolean forceDownload) {
        try {
            final DefaultHttpClient client = new DefaultHttpClient();
            
            final String TAG = "Feed";
            
            // Without an ETag, a HEAD request checks the content type first, so non-feed URLs are
            // rejected without downloading the body; a HEAD reply other than 200 falls through to
            // the GET.
            if (((etag == null) || (etag.length() == 0)) && !forceDownload) {
				Log.d(TAG, "No etag set, doing HEAD request");
				HttpResponse httpResponse = client.execute(new HttpHead(url));
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header contentType = httpResponse.getLastHeader("Content-Type");
					if (!isFeedContentType(contentType)) {
					    return new FetchResult(1, null, null, null);
					}
				}
			}

			final HttpGet httpGet = new HttpGet(url);
			Log.d(TAG, "doing GET request on Feed");
			if ((etag != null) && (etag.length() != 0)) {
				Log.d(TAG, String.format("ETag was set, adding to header %s", etag));
				httpGet.addHeader("If-None-Match", etag);
			}

			if ((lastModified != null) && (lastModified.length() != 0)) {
				Log.d(TAG, String.format("Last-Modified was set, adding to header %s", lastModified));
				httpGet.addHeader("If-Modified-Since", lastModified);
			}
			HttpResponse response = client.execute(httpGet);

			// 304 means the validators matched, so there is no body to parse.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Log.d(TAG, "Content wasn't changed");
				return new FetchResult(2, null, null, null);
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // forceDownload skips the type check and parses whatever body came back.
                if (!forceDownload) {
                    final Header contentType = response.getLastHeader("Content-Type");
                    if (!isFeedContentType(contentType)) {
                        return new FetchResult(1, null, null, null);
                    }
                }

                final Header lastModifiedHeader = response.getLastHeader("Last-Modified");
                final Header eTagHeader = response.getLastHeader("Etag");
                // Missing headers become empty strings, which the next call treats as unset.
                String newEtag = "";
                String newLastModified = "";

                if (lastModifiedHeader != null) {
                    newLastModified = lastModifiedHeader.getValue();
                }

                if (eTagHeader != null) {
                    newEtag = eTagHeader.getValue();
                }
                final Feed feed = new Feed();
                // Malformed XML yields code 0; an IOException while reading reaches the catch
                // below and also yields code 0.
                if (!feed.parse(response.getEntity().getContent())) {
                    return new FetchResult(0, null, null, null);
                }
                
                return new FetchResult(3, feed, newEtag, newLastModified);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached for any status other than 200 or 304 and after network errors.
        return new FetchResult(0, null, null, null);
    }
	
	Feed() {
	}
	
	final Set<String> getItemIds(final SimpleDateFormat dateFormatter) {
		final Set<String> ids = new HashSet<String>();
		for (Feed$Item item : items) {
            ids.add(item.getId(dateFormatter));
        }
		return ids;
	}

	/**
	 * With namespace processing off, prefixed tags keep their full names such as "media:content".
	 * nextTag moves to the root element before FeedParser runs, and the stream is closed whether
	 * or not parsing succeeds.
	 */
	private boolean parse(final InputStream in) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			new FeedParser().parse(this, parser);
		} catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } finally {
			in.close();
		}
		return true;
	}
	
	/**
	 * Only the first media type in the header counts, compared ignoring case, and parameters such
	 * as charset are not part of it. text/html is accepted as well; a missing header counts as not
	 * a feed.
	 */
	private static boolean isFeedContentType(final Header contentType) {
	    if (contentType != null && contentType.getElements().length > 0) {
	        final String s = contentType.getElements()[0].getName();
	        if (s != null) {
	            if (s.compareToIgnoreCase("application/rss+xml") == 0 ||
	                    s.compareToIgnoreCase("application/xml") == 0 ||
	                    s.compareToIgnoreCase("text/xml") == 0 ||
	                    s.compareToIgnoreCase("text/rss+xml") == 0) {
	                return true;
	            }
	            if (s.compareToIgnoreCase("text/html") == 0) {
	            	return true;
	            }
	            Log.d("Feed", String.format("Content-Type \"%s\" not a feed", s));
	        }
	    }
	    return false;
	}
}

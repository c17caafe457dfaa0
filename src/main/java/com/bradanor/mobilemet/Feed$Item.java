/*
 * Holds one parsed feed entry and derives display values from it: an id for recognising the entry,
 * an image URL, plain text and an HTML page for viewing. Sorting puts dated items newest first and
 * otherwise falls back to position in the feed. Image choice goes from media content, to an
 * image-typed thumbnail, to the first image enclosure, and the same enclosure test decides which
 * images are appended as img tags.
 */
package com.bradanor.mobilemet;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Feed$Item implements Comparable {
	public String guid = null;
	public String title = null;
	public String content = null;
	public String summary = null;
	public String link = null;
	public String author = null;
	public Date pubDate = null;
	public String dateText = null;
	public List<Feed$Item$Enclosure> enclosures;
	public Feed$Item$Media mediaContent = null;
	public Feed$Item$Media mediaThumbnail = null;
	/**
	 * Position in the feed; used for ordering and as the last-resort id.
	 */
	public int index;
	
	/**
	 * When both items have dates, the negated date comparison puts newer items first; if either
	 * date is missing, items order by index ascending.
	 */
	@Override
	public final int compareTo(final Object object) {
		final Feed$Item rhs = (Feed$Item)object;
		if (this.pubDate != null && rhs.pubDate != null) {
			return this.pubDate.compareTo(rhs.pubDate) * -1;
		}
		return this.index - rhs.index;
	}
	
	public Feed$Item(final int index) {
		this.index = index;
		this.enclosures = new ArrayList<Feed$Item$Enclosure>();
	}
	
	/**
	 * Media content is taken whatever its type; a thumbnail only when its type starts with
	 * "image/"; otherwise the first enclosure whose type contains "image", or null when none does.
	 */
	public final String getImageUrl() {
		if (this.mediaContent != null) {
			return this.mediaContent.url;
		}
		if (this.mediaThumbnail != null && this.mediaThumbnail.type.startsWith("image/")) {
			return this.mediaThumbnail.url;
		}
		for(Feed$Item$Enclosure enclosure : enclosures) {
			if(enclosure.type.equals("image/jpg")||
				   enclosure.type.equals("image/jpeg")||
				   enclosure.type.equals("image/png")||
				   enclosure.type.contains("image")) {
				return enclosure.url;
			}
		}
		return null;
	}
	
	/**
	 * Get the id of this item. Uses the guid or the link if available. Otherwise combines the
	 * publication date with the title. Finally, it falls back to the item's index in the feed.
	 * @param pubDateFormatter A DateFormatter that will be used to format this item's pub date.
	 * @return An identification string for the item.
	 */
	public final String getId(final SimpleDateFormat pubDateFormatter) {
		// For example, an item at index 4 with no guid, link or date gets "item-4"; Locale.US
		// keeps the number in ASCII digits.
		if (guid != null && guid.length() > 0) {
			return guid;
		}
		if (link != null && link.length() > 0) {
			return link;
		}
		if (pubDate != null && title != null && title.length() > 0) {
			return String.format("%s-%s", pubDateFormatter.format(this.pubDate), this.title);
		}
		if (this.pubDate != null) {
			return String.format(Locale.US, "item-%s-%d",
					pubDateFormatter.format(this.pubDate), this.index);
		}
		return String.format(Locale.US, "item-%d", this.index);
	}
	
	/**
	 * Prefers content over summary, and removes img tags before Html.fromHtml so no image
	 * placeholder characters end up in the plain text.
	 */
	public final String getPlainDescription() {
		String value;
		if (this.content != null) {
			value = this.content;
		} else if (this.summary != null) {
			value = this.summary;
		} else {
			return "";
		}
		// Remove images from content
		value = value.replaceAll("<img[^>]*>", "");
		return Html.fromHtml(value).toString().trim();
	}
	
	public final String getFullContent() {
	    // Unlike getPlainDescription, summary wins over content here; image enclosures are
	    // appended as img tags either way.
	    if (this.summary != null) {
	        return this.summary + this.buildImageTags();
	    }
	    if (this.content != null) {
	        return this.content + this.buildImageTags();
	    }
	    return "";
	}
	
	public final String getTitle() {
		if (this.title != null) {
			return Html.fromHtml(this.title).toString();
		}
		return "";
	}
	
	private String buildImageTags() {
	    StringBuilder bob = new StringBuilder();
        for (Feed$Item$Enclosure enclosure : enclosures) {
            if (enclosure.type.equals("image/jpg") ||
                    enclosure.type.equals("image/jpeg") ||
                    enclosure.type.equals("image/png") ||
                    enclosure.type.contains("image")) {
                bob.append("<img src=\"");
                bob.append(TextUtils.htmlEncode(enclosure.url));
                bob.append("\">");
            }
        }
        return bob.toString();
	}
	
	/**
	 * Builds a standalone HTML page: the encoded title, a byline only when both title and date
	 * exist, the content inserted as raw HTML, then image enclosures. Date and time use the
	 * device's format settings.
	 */
	public final String getHtmlContent() {
	    StringBuilder bob = new StringBuilder();
	    
	    DateFormat df = android.text.format.DateFormat.getDateFormat(SybeMexApplication.getInstance().getApplicationContext());
	    DateFormat tf = android.text.format.DateFormat.getTimeFormat(SybeMexApplication.getInstance().getApplicationContext());

        bob.append("<html><head><style></style></head><body style=\"padding-left:10px;padding-right:10px\">");
        if (this.title != null) {
            bob.append("<h3 style=\"margin:0px;padding:0px\">");
            bob.append(TextUtils.htmlEncode(getTitle()));
            bob.append("</h3><hr style=\"margin-top:2px;margin-bottom:2px;margin-left:0px;margin-right:0px;padding:0px;\">");

            if (this.pubDate != null) {
                bob.append("<div style=\"color:gray\">");
                String authorBit = "Published ";
                if (this.author != null) {
                    // A known author replaces "Published", giving "By name on date at time."
                    authorBit = "By " + TextUtils.htmlEncode(this.author);
                }
                bob.append(authorBit);
                bob.append(" on ");
                bob.append(df.format(pubDate));
                bob.append(" at ");
                bob.append(tf.format(pubDate));
                bob.append(".</div>");
            }
        }

        if (this.content != null) {
            bob.append("<div>");
            bob.append(this.content);
            bob.append("</div>");
        }

        for (Feed$Item$Enclosure enclosure : enclosures) {
        	Log.d("RSS", enclosure.url);
			if(  enclosure.type.equals("image/jpg")||
				 enclosure.type.equals("image/jpeg")||
				 enclosure.type.equals("image/png")||
				 enclosure.type.contains("image")) {
				bob.append("<img src=\"");
				bob.append(TextUtils.htmlEncode(enclosure.url));
				bob.append("\">");
			}
        }
		bob.append("</body></html>");
		return bob.toString();
	}
}

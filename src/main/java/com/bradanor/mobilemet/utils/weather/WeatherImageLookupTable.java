/*
 * Maps numeric weather codes to sets of drawable resource ids, read once from the wxcodes XML
 * resource. load parses that resource on a background task into one shared IdCache, and get reads
 * from it, blocking the caller until the parse has ended. A parse that fails partway still ends
 * the wait and keeps the entries already read. Codes that are zero or absent from the table, and
 * lookups whose wait is interrupted, fall back to a shared default set.
 */
package com.bradanor.mobilemet.utils.weather;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class WeatherImageLookupTable
{
	/**
	 * Immutable drawable ids for one weather code: background, standard, inverse and photo images,
	 * each for day and night.
	 */
	public static class WeatherImageIds
    {
        /**
         * A kind that the XML entry did not name stays 0, the int array's default, and so does a
         * name that matched no drawable.
         */
        public WeatherImageIds(ImageIdSet ids)
        {
            dayBackground = ids.idFor(ImageKind.bgday);
            nightBackground = ids.idFor(ImageKind.bgnight);
            dayStandard = ids.idFor(ImageKind.day);
            nightStandard = ids.idFor(ImageKind.night);
            dayInverse = ids.idFor(ImageKind.dayinv);
            nightInverse = ids.idFor(ImageKind.nightinv);
            dayPhoto = ids.idFor(ImageKind.pday);
            nightPhoto = ids.idFor(ImageKind.pnight);
        }
        
        /**
         * Fallback returned by get when a code has no entry: backgrounds and photos point at
         * generic default drawables, and the four icon kinds are -1.
         */
        public WeatherImageIds()
        {
            dayBackground = R.drawable.background_default;
            nightBackground = R.drawable.background_default;
            dayStandard = -1;
            nightStandard = -1;
            dayInverse = -1;
            nightInverse = -1;
            dayPhoto = R.drawable.img_default;
            nightPhoto = R.drawable.img_default;
        }
        
        public final int dayBackground;
        public final int nightBackground;
        public final int dayStandard;
        public final int nightStandard;
        public final int dayInverse;
        public final int nightInverse;
        public final int dayPhoto;
        public final int nightPhoto;
    }

    // ---------------------------------------------------------------------------------------------
    
    public static boolean isLoaded()
    {
        // True once the background parse has ended, whether or not it succeeded; while false, get
        // blocks for any nonzero code.
        return cache.isLoaded2();
    }
    
    /**
     * Must be called before any get with a nonzero code, because get waits for the loaded flag and
     * only this parse sets it.
     */
    public static void load(final Resources resources, final String packageName)
    {
        AsyncTask<Void, Void, IdCache> load = new AsyncTask<Void, Void, IdCache>()
        {
            @Override
            protected IdCache doInBackground(Void... params)
            {
                // markLoaded runs inside loadFromXml, so callers already blocked in get wake
                // before this task returns.
                cache.loadFromXml(resources, packageName);
                return cache;
            }

            @Override
            protected void onPostExecute(IdCache result)
            {
                // Runs on the main thread and only logs; the cache is already usable before this
                // callback.
                Logger.iLog("BaronWx:Codes", "Finished loading table", ApplicationContextManager.getInstance().getAppContext());
            }
        };

        Logger.iLog("BaronWx:Codes", "Loading lookup table", ApplicationContextManager.getInstance().getAppContext());
        load.execute();
    }

    public static WeatherImageIds get(int wxCode)
    {
        WeatherImageIds result = cache.getIds(wxCode);
        // Null covers code 0, unknown codes and an interrupted wait, so callers never receive
        // null.
        return result == null ? defaultIds : result;
    }

    // ---------------------------------------------------------------------------------------------
    
    static final class IdCache extends SparseArray<WeatherImageIds>
    {
        /**
         * Routes the plain SparseArray lookup through getIds, so it also waits for the load and
         * treats code 0 as missing.
         */
        @Override
        public final WeatherImageIds get(int wxCode)
        {
            return getIds(wxCode);
        }
        
        /**
         * Code 0 returns null at once, even before load is called. Other codes wait on this
         * object's monitor; wait releases the monitor so markLoaded can take it and notify. An
         * interrupt ends the lookup with null.
         */
        public final synchronized WeatherImageIds getIds(int wxCode)
        {
            if (wxCode == 0)
            {
                return null;
            }
            
            try
            {
                // Block until the background load has finished
                while (!loaded)
                {
                    wait();
                }
                
                // Calls SparseArray's own get; the overridden get would lead back into getIds
                // without end.
                return super.get(wxCode);
            }
            catch (InterruptedException ex)
            {
                return null;
            }
        }
        
        /**
         * Runs after every put and under the same monitor that readers take, so a woken reader
         * sees the complete table.
         */
        private synchronized void markLoaded()
        {
            loaded = true;
            notifyAll();
        }
        
        public final synchronized boolean isLoaded2()
        {
            return loaded;
        }
        
        /**
         * Hands each <wx> start tag to parseImageIds, which consumes that entry up to its end tag.
         * Entries without a code attribute are read but dropped, and a repeated code replaces the
         * earlier entry. Any exception stops the walk and is logged.
         */
        public final void loadFromXml(Resources resources, String packageName)
        {
            XmlResourceParser parser = resources.getXml(R.xml.wxcodes);
            
            ImageIdSet ids;
            int code;
            int event;
            
            try
            {
                // Moves past the START_DOCUMENT event before the loop reads the current event
                // type.
                parser.next();
                event = parser.getEventType();
                
                while (event != XmlResourceParser.END_DOCUMENT)
                {
                    if (event == XmlResourceParser.START_TAG && parser.getName().equals("wx"))
                    {
                        code = parser.getAttributeIntValue(null, "code", -1);
                        ids = parseImageIds(parser, resources, packageName);
                        
                        if (code != -1)
                        {
                            put(code, new WeatherImageIds(ids));
                        }
                    }
                    
                    event = parser.next();
                }
            }
            catch (Exception ex)
            {
                Logger.eLog("BaronWx:Codes", "Can't read wxcodes.xml: " + ex.toString(), ApplicationContextManager.getInstance().getAppContext());
            }
            finally
            {
                // Placed in finally so that a failed parse still releases threads waiting in
                // getIds.
                markLoaded();
            }
        }
        
        /**
         * Starts at the <wx> start tag and returns at the matching end tag, so the caller's next()
         * moves on to the following entry. Text is assigned to the most recent start tag:
         * <night>name</night> stores the id of drawable name at ImageKind.night's slot. If the
         * document ends first, the ids read so far are returned.
         */
        private static ImageIdSet parseImageIds(XmlResourceParser parser, Resources resources, String packageName) 
                throws XmlPullParserException, IOException
        {
            String tag = "";
            ImageIdSet result = new ImageIdSet();
            int event = parser.getEventType();
            
            while (event != XmlResourceParser.END_DOCUMENT)
            {
                if (event == XmlResourceParser.START_TAG)
                {
                    tag = parser.getName();
                }
                else if (event == XmlResourceParser.END_TAG && parser.getName().equals("wx"))
                {
                    return result;
                }
                else if (event == XmlResourceParser.END_TAG)
                {
                    // Clearing the tag keeps text that follows a closing tag from being assigned
                    // to the element that just ended.
                    tag = "";
                }
                else if (event == XmlResourceParser.TEXT)
                {
                    if (!tag.equals("desc"))
                    {
                        try
                        {
                            // valueOf throws IllegalArgumentException for names that are not
                            // ImageKind constants; the catch below logs them and skips them.
                            ImageKind kind = ImageKind.valueOf(tag);
                            String imageName = parser.getText();
                            int id = resources.getIdentifier(imageName, "drawable", packageName);
                            
                            // An image name with no matching drawable is logged but still stored,
                            // as 0.
                            if (id == 0)
                            {
                                Logger.eLog("BaronWx:Codes", String.format("Could not find %1$s", imageName), ApplicationContextManager.getInstance().getAppContext());
                            }
                            
                            result.idsByKind[kind.ordinal()] = id;
                        }
                        catch (IllegalArgumentException ex)
                        {
                            Logger.wLog("BaronWx:Codes", String.format("Unknown tag %1$s", tag), ApplicationContextManager.getInstance().getAppContext());
                        }
                    }
                }
                
                event = parser.next();
            }
            
            return result;
        }
        
        private boolean loaded = false;
    }
    
    private static final class ImageIdSet
    {
        public final int idFor(ImageKind kind)
        {
            return idsByKind[kind.ordinal()];
        }
        
        /**
         * Holds one slot per ImageKind, indexed by ordinal.
         */
        public final int[] idsByKind = new int[ImageKind.values().length];
    }

    /**
     * Constant names must match the XML element names exactly, because valueOf looks them up by
     * spelling.
     */
    private enum ImageKind
    {
        day,
        night,
        dayinv,
        nightinv,
        bgday,
        bgnight,
        pday,
        pnight;
    }
    
    
    // ---------------------------------------------------------------------------------------------
    
    private static IdCache cache = new IdCache();
    private static WeatherImageIds defaultIds = new WeatherImageIds();
}

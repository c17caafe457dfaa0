/*
 * Holds app-wide settings in one lazily created instance: the API key and secret, the measurement
 * system that UnitConverter reads, and the single Session that network calls go through.
 * activeSession builds that Session from whatever key and secret are set at that moment, and
 * setKeyAndSecret pushes later changes into it, so the two calls can come in either order and the
 * session still ends up with the latest pair. clearCache is static and separate from the rest: it
 * deletes app storage directories that have grown past a size limit.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Engine
{

    public static boolean fixParallelLines = false;
    private String consumerKey;
    private String consumerSecret;
    private Session session;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built Engine.
     */
    private static volatile Engine instance = null;
    /**
     * Starts as IMPERIAL, so UnitConverter converts values until setMeasurementSystem is called
     * with METRIC.
     */
    private int measurementSystem = Engine.MeasurementSystem.IMPERIAL;

    public static Engine getInstance()
    {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null)
        {
            synchronized (Engine.class)
            {
                if (instance == null)
                {
                    instance = new Engine();
                }
            }
        }
        return instance;
    }

    public void setKeyAndSecret(String key, String secret)
    {
        this.consumerKey = key;
        this.consumerSecret = secret;

        // Without this, a session created earlier would keep signing with the old pair.
        if (this.session != null)
        {
            this.session.setKeyAndSecret(key, secret);
        }
    }

    public String getConsumerKey()
    {
        return consumerKey;
    }

    public String getConsumerSecret()
    {
        return consumerSecret;
    }

    public Session activeSession()
    {
        // Created on first use, so calling this before setKeyAndSecret builds a session with a
        // null key and secret until setKeyAndSecret updates it.
        if (this.session == null)
        {
            this.session = new Session(consumerKey, consumerSecret);
        }
        return this.session;
    }

    public int getMeasurementSystem()
    {
        return measurementSystem;
    }

    public void setMeasurementSystem(int measurementSystem)
    {
        this.measurementSystem = measurementSystem;
    }

    /**
     * Checks the cache, databases, external cache and files directories in turn and deletes any
     * whose direct files total more than 5 * 1024 * 1024 = 5,242,880 bytes. Each check has its own
     * try block, so an exception in one, such as from a null directory, does not skip the rest.
     */
    public static void clearCache(Context context)
    {
        try
        {
            File file = context.getCacheDir();
            long size = directorySize(file);
            if (size > 5 * 1024 * 1024)
            {
                if (file != null && file.isDirectory())
                {
                    // deleteRecursively removes the directory itself as well as its contents; its
                    // success result is ignored here.
                    deleteRecursively(file);
                    Log.e("Engine", "context.getCacheDir() cleared");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            File file = context.getCacheDir();
            // The databases directory is taken as a sibling of the cache directory, under their
            // shared parent.
            File databasesFile = new File(new File(file.getParent()), "databases");
            long size = directorySize(databasesFile);
            if (size > 5 * 1024 * 1024)
            {
                if (databasesFile.isDirectory())
                {
                    deleteRecursively(databasesFile);
                    Log.e("Engine", "databasesDir cleared");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            File externalFile = context.getExternalCacheDir();
            long externalSize = directorySize(externalFile);
            if (externalSize > 5 * 1024 * 1024)
            {
                if (externalFile != null && externalFile.isDirectory())
                {
                    deleteRecursively(externalFile);
                    Log.e("Engine", "context.getExternalCacheDir() cleared");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            File filesFile = context.getFilesDir();
            long filesSize = directorySize(filesFile);
            if (filesSize > 5 * 1024 * 1024)
            {
                if (filesFile != null && filesFile.isDirectory())
                {
                    deleteRecursively(filesFile);
                    Log.e("Engine", "context.getFilesDir() cleared");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works depth first, deleting children before their directory. The first child that fails to
     * delete stops the walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteRecursively(File file)
    {
        if (file != null && file.isDirectory())
            for (String child : file.list())
            {
                boolean success = deleteRecursively(new File(file, child));
                if (!success)
                {
                    return false;
                }
            }
        return file.delete();
    }

    // Sums the sizes of the plain files directly inside the directory.
    private static long directorySize(File dir)
    {
        // Subdirectories add nothing, so a directory that holds only folders counts as 0 bytes and
        // is never cleared by clearCache.
        long size = 0;
        for (File file : dir.listFiles())
        {
            if (file.isFile())
            {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Int constants used as values for measurementSystem; UnitConverter treats any value other
     * than METRIC as imperial.
     */
    public static class MeasurementSystem
    {
        public static final int METRIC = 0;
        public static final int IMPERIAL = 1;

    }

}

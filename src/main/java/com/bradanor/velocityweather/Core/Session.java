/*
 * Sends signed HTTP GET requests to the forecast API and hands the results back as text or bytes.
 * executeRequest is the common path: makeMetaURL picks the next of five base hosts in turn and
 * signs the URL with the key and secret, any query parameters are appended, and the body is
 * returned only on HTTP 200. The two async methods run that path in a background task and report
 * through a handler, performSyncRequest runs it on the current thread, and performRequestByUrl
 * fetches a URL given by the caller without signing it. Each task started is tracked in asyncTasks
 * so that onDestroy can cancel whatever is still running.
 */
package com.bradanor.velocityweather.Core;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Signature;

import java.io.InterruptedIOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Session
{

    private String key;
    private String secret;

    /**
     * Five base URLs, indexed 0 to 4 by urlIndex; requests are spread across them in rotation.
     */
    private List<String> metaUrls = new ArrayList<String>()
    {
        {
            add("https://api1.forecast-service.example/v1/");
            add("https://api2.forecast-service.example/v1/");
            add("https://api3.forecast-service.example/v1/");
            add("https://api4.forecast-service.example/v1/");
            add("https://api5.forecast-service.example/v1/");
        }
    };
    private AtomicInteger urlIndex = new AtomicInteger(0);

    /**
     * One client shared by every request this session makes, from any background task.
     */
    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("HttpClient");
    /**
     * Copy-on-write, so onDestroy can iterate over the list while finishing tasks remove
     * themselves from other threads without a ConcurrentModificationException.
     */
    List<com.bradanor.velocityweather.Utilities.AsyncTask> asyncTasks = new CopyOnWriteArrayList<com.bradanor.velocityweather.Utilities.AsyncTask>();

    public Session(String key, String secret)
    {
        this.key = key;
        this.secret = secret;
    }

    /**
     * Cancels every tracked task and then empties the list.
     */
    public void onDestroy()
    {
        for (com.bradanor.velocityweather.Utilities.AsyncTask asyncTask : asyncTasks)
        {
            asyncTask.cancel(true);
        }
        asyncTasks.clear();
    }

    /**
     * Stops tracking the task before cancelling it and returns the result of cancel.
     */
    public boolean cancelAsyncTask(com.bradanor.velocityweather.Utilities.AsyncTask asyncTask)
    {
        asyncTasks.remove(asyncTask);
        return asyncTask.cancel(true);
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Only URLs built after this call use the new pair; requests already signed keep the old one.
     */
    public void setKeyAndSecret(String key, String secret)
    {
        this.key = key;
        this.secret = secret;
    }

    // Rotates through the API hosts and returns a signed URL for the path.
    public synchronized String makeMetaURL(String path)
    {
        String url = null;
        try
        {
            // The method is synchronized so that the increment, reset and read below happen as one
            // step per call. The first call moves the index from 0 to 1, so hosts are used in the
            // order 1, 2, 3, 4; the fifth call's 5 resets the index to 0, and the cycle then
            // repeats.
            int index = urlIndex.incrementAndGet();
            if (index > 4)
            {
                urlIndex.set(0);
            }

            String base = metaUrls.get(urlIndex.get());
            // Builds base + key + "/" + path and passes it to Signature.signRequest with the key
            // and secret. A SignatureException leaves url null, and callers receive that null.
            url = Signature.signRequest(String.format("%s%s/%s", base, key, path), key, secret);
        } catch (SignatureException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Called with the text and a null error on success, or with null text and a Throwable on any
     * failure.
     */
    public interface OnRequestTextHandler
    {
        void onResponse(String text, Throwable error);
    }

    /**
     * Starts a background task that runs executeRequest and reads the body as a String, then calls
     * the handler with the text or an error. The returned task stays tracked until it finishes or
     * is cancelled.
     */
    public com.bradanor.velocityweather.Utilities.AsyncTask performTextRequest(final Request request, final OnRequestTextHandler handler)
    {
        final com.bradanor.velocityweather.Utilities.AsyncTask asyncTaskText = new com.bradanor.velocityweather.Utilities.AsyncTask()
        {
            @Override
            protected String doInBackground(Object... params)
            {
                return readText();
            }

            @Override
            protected void onPostExecute(Object text)
            {
                super.onPostExecute(text);
                // Removes the finished task from tracking before calling the handler, so onDestroy
                // will not cancel a completed request.
                asyncTasks.remove(this);
                if (handler != null)
                {
                    if (text != null)
                    {
                        handler.onResponse((String) text, null);
                    }
                    else
                    {
                        // A null body comes from a non-200 status, a signing or network failure,
                        // or an error while reading; the cause is only logged and is not passed to
                        // the handler.
                        handler.onResponse(null, new Throwable("ERROR - performTextRequest"));
                    }
                }
            }

            private String readText()
            {
                try
                {
                    HttpEntity httpEntity = executeRequest(request);
                    if (httpEntity != null)
                    {
                        // Reading the entity consumes the response body that executeRequest left
                        // open.
                        return EntityUtils.toString(httpEntity);
                    }
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception e)
                {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };

        com.bradanor.velocityweather.Utilities.AsyncTask task = asyncTaskText.execute();
        asyncTasks.add(task);
        return task;
    }

    public interface OnRequestBinaryHandler
    {
        void onResponse(byte[] data, Throwable error);
    }

    /**
     * Follows the same flow as performTextRequest, but reads the body as a byte array and reports
     * it through OnRequestBinaryHandler.
     */
    public com.bradanor.velocityweather.Utilities.AsyncTask performAsyncRequest(final Request request, final OnRequestBinaryHandler handler)
    {
        final com.bradanor.velocityweather.Utilities.AsyncTask asyncTaskBytes = new com.bradanor.velocityweather.Utilities.AsyncTask<Void, Void, byte[]>()
        {
            @Override
            protected byte[] doInBackground(Void... params)
            {
                return readBytes();
            }

            @Override
            protected void onPostExecute(byte[] data)
            {
                super.onPostExecute(data);
                asyncTasks.remove(this);
                if (handler != null)
                {
                    if (data != null)
                    {
                        handler.onResponse((byte[]) data, null);
                    }
                    else
                    {
                        handler.onResponse(null, new Throwable("ERROR - performAsyncRequest"));
                    }
                }
            }

            private byte[] readBytes()
            {
                try
                {
                    HttpEntity httpEntity = executeRequest(request);
                    if (httpEntity != null)
                    {
                        return EntityUtils.toByteArray(httpEntity);
                    }
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception e)
                {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };

        com.bradanor.velocityweather.Utilities.AsyncTask task = asyncTaskBytes.execute();
        asyncTasks.add(task);
        return task;
    }

    /**
     * Runs the request on the calling thread and blocks, for as long as the 30-second timeouts
     * allow, until the body is read or the request fails; returns null on any failure.
     */
    public byte[] performSyncRequest(final Request request)
    {
        try
        {
            HttpEntity httpEntity = executeRequest(request);
            if (httpEntity != null)
            {
                return EntityUtils.toByteArray(httpEntity);
            }
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);
        } catch (Error | Exception e)
        {
            e.printStackTrace();
            Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
        }
        return null;
    }

    /**
     * Builds the signed URL, adds the parameters and sends a GET. Returns the entity of a 200
     * response for the caller to read, or null on any other status or on a caught failure.
     */
    final HttpEntity executeRequest(Request request)
    {
        String url = makeMetaURL(request.path);

        if (request.parameters != null)
        {
            String parameters = request.parameters.toString();
            // Joins the parameters with "&" unless the signed URL already ends in one, so the
            // separator is never doubled.
            if (!url.endsWith("&"))
            {
                url += "&";
            }
            url += parameters;
        }

        HttpGet httpGet = new HttpGet(url);

        // The connect and read timeouts are both 30,000 ms, so a stalled server fails the request
        // after 30 seconds without progress.
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpGet.setParams(httpParameters);

        try
        {
            HttpResponse response = httpClient.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; other 2xx codes, such as 204, fall through and return
            // null.
            switch (statusCode)
            {
                case HttpStatus.SC_OK:
                    HttpEntity entity = response.getEntity();
                    return entity;
            }
            // Consuming the body of a rejected response releases its connection so the shared
            // client can reuse it.
            HttpEntity unused = response.getEntity();
            if (unused != null)
            {
                unused.consumeContent();
            }

        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + request.path);
        } catch (InterruptedIOException e)
        {
            // The request was interrupted by cancellation; nothing to log.
        } catch (Error | Exception e)
        {
            e.printStackTrace();
            Log.e("Session", "Exception: " + e.toString() + " url - " + request.path);
        }

        return null;
    }

    /**
     * Fetches the given URL as it is, with no host rotation, signing or added parameters, and
     * reports the body as text in the same way as performTextRequest.
     */
    public com.bradanor.velocityweather.Utilities.AsyncTask performRequestByUrl(final String url, final OnRequestTextHandler handler)
    {
        final com.bradanor.velocityweather.Utilities.AsyncTask asyncTaskText = new com.bradanor.velocityweather.Utilities.AsyncTask()
        {
            @Override
            protected String doInBackground(Object... params)
            {
                return readTxt();
            }

            @Override
            protected void onPostExecute(Object text)
            {
                super.onPostExecute(text);
                asyncTasks.remove(this);
                if (handler != null)
                {
                    if (text != null)
                    {
                        handler.onResponse((String) text, null);
                    }
                    else
                    {
                        handler.onResponse(null, new Throwable("ERROR - performRequestByUrl"));
                    }
                }
            }

            private String readTxt()
            {
                HttpGet httpGet = new HttpGet(url);

                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                httpGet.setParams(httpParameters);

                try
                {
                    HttpResponse response = httpClient.execute(httpGet);

                    int statusCode = response.getStatusLine().getStatusCode();
                    switch (statusCode)
                    {
                        case HttpStatus.SC_OK:
                            HttpEntity entity = response.getEntity();
                            return EntityUtils.toString(entity);
                    }
                    HttpEntity unused = response.getEntity();
                    if (unused != null)
                    {
                        unused.consumeContent();
                    }

                    // Reached only for non-200 statuses; the handler then receives an error.
                    Log.e("Session", "Failed to download file");
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    Log.e("Session", "OutOfMemoryError: " + e.toString() + " url - " + url);
                } catch (Error | Exception e)
                {
                    e.printStackTrace();
                    Log.e("Session", "Exception: " + e.toString() + " url - " + url);
                }

                return null;
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                asyncTasks.remove(this);
            }
        };

        com.bradanor.velocityweather.Utilities.AsyncTask task = asyncTaskText.execute();
        asyncTasks.add(task);
        return task;
    }
}

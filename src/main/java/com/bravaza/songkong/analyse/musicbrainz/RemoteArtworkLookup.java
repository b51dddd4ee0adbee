package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.imageio.IIOException;

public class RemoteArtworkLookup
{
    static ReentrantLock lock = new ReentrantLock();
    /**
     * Milliseconds, applied to both connect and read: 10 s each, or 30 s each for One Music Api
     * requests.
     */
    public static final int URL_TIMEOUT = 10000;
    public static final int OMA_URL_TIMEOUT = 30000;

    /**
     * A concurrent set so several threads can record failures. It only grows, so a failed URL is
     * skipped for the rest of the run.
     */
    private static Set<String> artworkInvalidSearchedSet = ConcurrentHashMap.newKeySet();
    private static Map<String, String> artworkMap = Collections.synchronizedMap(new HashMap<String, String>());

    private static final String ARTWORK_FRONT_COVER_DEFAULT_NAME = "Front Cover";

    private static final String JAMENDO_BASE_URL = "http://www.jamendo.com";
    private static final String JAMENDO_BASE_IMAGE_URL = "http://img.jamendo.com";
    private static final String JAMENDO_END_IMAGE_URL = "/covers/1.0.jpg";
    private static final String CDBABY_BASE_URL = "http://cdbaby.com/cd/";
    private static final String CDBABY_BASE_IMAGE_URL = "http://cdbaby.name/";
    //Urls that are known to have no Artwork
    static
    {
        // Seeded so this URL is never fetched.
        artworkInvalidSearchedSet.add("https://www.wikidata.org/wiki/Q59755918");
    }

    /**
     * Needed so that can incrementally scan for artwork and dont keep searching for cover art that doesnt exist
     *
     * @param url
     */
    public static void addInvalidArtworkUrl(String url)
    {
        artworkInvalidSearchedSet.add(url);
    }

    public static boolean isInvalidArtworkUrl(String url)
    {
        return artworkInvalidSearchedSet.contains(url);
    }

    /**
     * Get image for asin so checking across all amazon stores because we have no country information
     *
     * @param asin
     * @return image data or null if not found in any store
     */
    public static byte[] getImageForAsin(String asin)
    {
        //Try US store first
        byte[] imageData = RemoteArtworkLookup.getImageForAsin(asin, AmazonHtmlQuery.AmazonCountryCode.US);
        if (imageData != null)
        {
            return imageData;
        }
        imageData = RemoteArtworkLookup.getImageForAsin(asin, AmazonHtmlQuery.AmazonCountryCode.UK);
        if (imageData != null)
        {
            return imageData;
        }

        imageData = RemoteArtworkLookup.getImageForAsin(asin, AmazonHtmlQuery.AmazonCountryCode.GERMANY);
        if (imageData != null)
        {
            return imageData;
        }
        imageData = RemoteArtworkLookup.getImageForAsin(asin, AmazonHtmlQuery.AmazonCountryCode.JAPAN);
        return imageData;
    }

    /**
     * Convert url to byte array, setting the connection and read timeout values
     *
     * @param url
     * @return
     * @throws IOException
     */
    private static byte[] convertUrlToByteArray(URL url) throws IOException
    {
        // Reads the whole body into memory.
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(URL_TIMEOUT);
        connection.setReadTimeout(URL_TIMEOUT);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
        InputStream in = connection.getInputStream();
        int contentLength = connection.getContentLength();
        ByteArrayOutputStream tmpOut;
        // The content length is only the initial buffer capacity. -1 means the server sent no
        // length.
        if (contentLength != -1)
        {
            tmpOut = new ByteArrayOutputStream(contentLength);
        }
        else
        {
            // The buffer grows as needed, so this size only affects early reallocations.
            tmpOut = new ByteArrayOutputStream(16384); // Pick some appropriate size
        }

        byte[] buf = new byte[1024];
        try
        {
            while (true)
            {
                int len = in.read(buf);
                // read returns -1 only at end of stream.
                if (len == -1)
                {
                    break;
                }
                tmpOut.write(buf, 0, len);
            }
        }
        finally
        {
            in.close();
        }
        tmpOut.close();

        // Never returns null. An empty body yields a zero-length array.
        return tmpOut.toByteArray();
    }

    /**
     * Convert url to byte array, setting the longer One Music Api connection and read timeout values
     *
     * @param url
     * @return
     * @throws IOException
     */
    private static byte[] convertUrlToOmaByteArray(URL url) throws IOException
    {
        // Same as convertUrlToByteArray, but with the longer timeout and no User-Agent header.
        URLConnection connection = url.openConnection();

        connection.setConnectTimeout(OMA_URL_TIMEOUT);
        connection.setReadTimeout(OMA_URL_TIMEOUT);

        InputStream in = connection.getInputStream();
        int contentLength = connection.getContentLength();
        ByteArrayOutputStream tmpOut;
        if (contentLength != -1)
        {
            tmpOut = new ByteArrayOutputStream(contentLength);
        }
        else
        {
            tmpOut = new ByteArrayOutputStream(16384); // Pick some appropriate size
        }

        byte[] buf = new byte[1024];
        try
        {
            while (true)
            {
                int len = in.read(buf);
                if (len == -1)
                {
                    break;
                }
                tmpOut.write(buf, 0, len);
            }
        }
        finally
        {
            in.close();
        }
        tmpOut.close();

        return tmpOut.toByteArray();
    }

    /**
     * Get Image for asin
     *
     * @param asin
     */
    public static byte[] getImageForAsin(String asin, AmazonHtmlQuery.AmazonCountryCode countryCode)
    {
        URL url;
        try
        {
            // Incremented before the request, so failed lookups are counted too.
            Counters.getSearchArtwork().increment();
            url = AmazonHtmlQuery.createUrl(AmazonHtmlQuery.AmazonImageSize.LARGE, asin, countryCode);
            MainWindow.logger.warning(url.toString());
            byte[] imageData = convertUrlToByteArray(url);
            if (imageData == null)
            {
                return null;
            }
            return imageData;
        }
        catch (IIOException iioe)
        {
            //Unable to read image probably most likely no image exists
            return null;
        }
        catch (IOException ioe)
        {
            // Any other I/O failure also yields null, letting the caller try the next store.
            return null;
        }
    }

    /**
     * Download directly from url
     *
     * @param url
     * @return
     */
    public static byte[] getDirectImage(String url)
    {
        // The empty id only affects the log line.
        return getDirectImage(url, "");
    }

    /**
     * Download directly from url, remembering urls that fail so they are not tried again
     *
     * @param url
     * @return
     */
    public static byte[] getDirectImage(String url, String id)
    {
        // URLs that failed earlier return null without any network access.
        if (artworkInvalidSearchedSet.contains(url))
        {
            return null;
        }
        else
        {
            MainWindow.logger.severe("Looking Up Url:" + id + ":" + url);
            try
            {
                Counters.getSearchArtwork().increment();
                // A malformed URL throws MalformedURLException, an IOException, which is caught
                // below.
                byte[] imageData = convertUrlToByteArray(new URL(url));
                if (imageData != null)
                {
                    return imageData;
                }
            }
            catch (IOException ioe)
            {
                MainWindow.logger.severe(url + ":" + ioe.getMessage());
            }
            catch (IllegalArgumentException iae)
            {
                //e.g java.lang.IllegalArgumentException: URI is not hierarchical
                MainWindow.logger.severe(url + ":" + iae.getMessage());
            }
            catch (RuntimeException re)
            {
                //e.g java.lang.RuntimeException: Can't extract a bearer token from <
                MainWindow.logger.severe(url + ":" + re.getMessage());
            }
        }
        // Reached on every failure path, so the URL is skipped on later calls.
        artworkInvalidSearchedSet.add(url);
        return null;
    }

    /**
     * Fetch image from One Music Api, passing the user key as a query parameter
     */
    public static byte[] getDirectImageFromOma(String url)
    {
        // Failures here are not added to the invalid set, so they are retried on every call.
        MainWindow.logger.warning("Checking OneMusicApi:START:" + url);
        Counters.getSearchArtwork().increment();
        URL omaUrl;
        try
        {
            // The key is appended with "?", so url must not already contain a query string.
            omaUrl = new URL(url + "?user_key=YOUR_ONEMUSICAPI_KEY");
            byte[] imageData = convertUrlToOmaByteArray(omaUrl);
            if (imageData != null)
            {
                MainWindow.logger.warning("Checking OneMusicApi:SUCCESS:" + url);
                return imageData;
            }
        }
        //No image available
        catch(FileNotFoundException fnfe)
        {
        }
        catch (IOException | IllegalArgumentException ioe)
        {
            // FileNotFoundException is caught first and not logged because it means no image.
            // Other I/O and bad-URL failures are logged with their stack trace.
            MainWindow.logger.log(Level.SEVERE, url + ":" + ioe.getMessage(), ioe);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, url + ":" + ex.getMessage(), ex);
        }
        // Every path without image data ends here and returns null.
        MainWindow.logger.warning("Checking OneMusicApi:FAILURE:" + url);
        return null;
    }
}

package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.mb.exception.InvalidMusicBrainzQueryException;
import com.bravaza.mb.exception.NetworkException;
import com.bravaza.mb.exception.NetworkRetriesExceededException;
import com.bravaza.mb.exception.ServerTemporarilyBusyException;
import com.bravaza.mb.exception.UserCancelException;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.musicbrainz.mmd2.Metadata;
import org.musicbrainz.mmd2.ObjectFactory;

public class MusicBrainzServerQuery {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    /**
     * Minimum gap between the starts of two rate-limited requests, and also the unit of the retry
     * back-off in precheckRetry.
     */
    private static long DELAY_IN_MILLISECONDS = 1000;

    /**
     * One lock shared by every instance and thread, so all MusicBrainz traffic in the process
     * shares a single rate limit.
     */
    private static Lock musicbrainzLock = new ReentrantLock();

    private static volatile Date querySentDate = new Date();

    private static JAXBContext context;

    /**
     * Running totals for display: queryCount counts URLs built in doQuery, and queryDelay is the
     * total milliseconds spent waiting in doDelayQuery.
     */
    private static AtomicInteger queryCount = new AtomicInteger();

    private static AtomicLong queryDelay = new AtomicLong();

    private static final String URL_ENCODING_CHARSET = "UTF-8";

    /**
     * Checked against the full encoded URL, base plus parameters, not the decoded text.
     */
    private static final int MAX_MB_QUERY_LENGTH = 8165;
    private static final int URL_TIMEOUT =  30000;

    public static int getQueryCount() {
        return queryCount.get();
    }

    public static long getQueryDelay() {
        return queryDelay.get();
    }


    /**
     * Get Jaxb Constructor for MMD2 that performs caching, or create if not exist
     */
    protected static synchronized JAXBContext getInitialContext() {
        // One context is built for the mmd2 package and then reused. A JAXBException is rethrown
        // unchecked, so callers see a RuntimeException.
        try {
            // jaxb does cache objects so try and reuse
            if (context == null) {
                context = JAXBContext.newInstance("org.musicbrainz.mmd2");
            }
        } catch (javax.xml.bind.JAXBException je) {
            throw new RuntimeException(je);
        }
        return context;

    }

    /**
     * @return URL for posting Submission Queries to MusicBrainz
     */
    public String getSubmissionsServerUrl() {
        return "https://musicbrainz.org";
    }

    /**
     * @return Url for non submission Queries to MusicBrainz
     */
    String getServerUrl() {
        return "https://musicbrainz.org";
    }

    String getBaseQueryUrl() {
        throw new UnsupportedOperationException("Should be overridden by subclass");
    }

    static Logger logger = Logger.getLogger("com.bravaza.jaikoz.manipulate.MusicBrainzServerQuery");

    EnumSet<MBWSParams> validParams = null;

    MusicBrainzServerQuery(EnumSet<MBWSParams> validParams) {
        this.validParams = validParams;
    }

    /**
     * Holds the encoded query part of the URL. doQuery appends it to getBaseQueryUrl() exactly as
     * built.
     */
    StringBuffer sb = new StringBuffer();

    /**
     * Set the parameter
     * <p/>
     * <p>This method will only allow valid parameters
     *
     * @param parameter
     * @param value
     */
    @SuppressWarnings("unchecked")
    public void setParam(MBWSParams parameter, String value) {
        if (!validParams.contains(parameter)) {
            throw new IllegalArgumentException(parameter.getParamAsParameter() + " is an invalid parameter for this query");
        }

        try {
            // Each call appends the parameter prefix and the encoded value, so the calls must come
            // in the order the URL needs. A repeated parameter is appended again, not replaced,
            // and a null value makes URLEncoder throw.
            sb.append(parameter.getParamAsParameter()).append(URLEncoder.encode(value, URL_ENCODING_CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * If retrying, pause for longer on each retry to allow server to recover
     *
     * @param count
     * @throws NetworkRetriesExceededException
     */
    private void precheckRetry(int count) throws NetworkRetriesExceededException {
        if (count > 0) {
            try {
                // Linear back-off: the first retry waits 1000 ms and the ninth waits 9000 ms, so
                // ten failed attempts spend up to 45 s sleeping.
                Thread.sleep(DELAY_IN_MILLISECONDS * (count));
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new UserCancelException("User Cancelled whilst thread was sleeping");
            }
        }
    }

    void processException(NetworkException ne, int count) throws NetworkRetriesExceededException {
        // count is zero-based, so this is the tenth failure. After it, the session flag is cleared
        // and the exception ends the loop in performQuery.
        if (count >= 9) {
            logger.finer("Thread:" + Thread.currentThread().getName() + ":Retries exceeded marking service unavailable");
            MusicBrainzRESTQuery.isServiceAvailableForSession = false;
            throw new NetworkRetriesExceededException(ne.getMessage());
        } else {
            Object[] args = {Thread.currentThread().getName(), (count + 1)};
            logger.finest("MiniThread:" + args[0] + " retrying:" + args[1]);
            MainWindow.userInfoLogger.warning(InfoMessage.MSG_MUSICBRAINZ_CONNECTION_RETRY.getMsg(args));
        }
    }

    /**
     * Perform query
     * <p/>
     * <p>Musicbrainz URL's need to be submitted in the correct order, but other than that it does not matter so
     * they just get added in the order they are received.
     *
     * @throws Exception
     */
    public Metadata performQuery() throws Exception {

        // Only NetworkException is retried. Any other exception from doQuery leaves on the first
        // attempt.
        for (int count = 0; count < 10; count++) {
            precheckRetry(count);
            try {
                return doQuery();
            } catch (NetworkException ne) {
                processException(ne, count);
            }
        }
        return new ObjectFactory().createMetadata();
    }


    /**
     * Delay query based on delay required by musicbrainz rate limiter
     */
    static void delayQuery(String url) {

        // Both branches wait the same way. Submissions pass null and share the same gap as lookups
        // and searches.
        if (url == null) {
            //Queries to server (as opposed to non-musicbrainz query) are delayed as musicbrainz server is rate limited
            doDelayQuery();
        } else {
            doDelayQuery();
        }
    }

    static void doDelayQuery() {
        // Held while sleeping, so waiting threads go one at a time. Each thread starts at least
        // DELAY_IN_MILLISECONDS after the previous one.
        musicbrainzLock.lock();
        try {
            Date currentDate = new Date();
            logger.fine(Thread.currentThread().getName() + ":Enter Query at " + currentDate);

            // Example: the last send was at t=0 and this thread arrives at t=300, so it sleeps 700
            // ms. A gap of 1000 ms or more means no wait.
            long delay = currentDate.getTime() - querySentDate.getTime();

            if (delay < DELAY_IN_MILLISECONDS) {
                try {
                    long delayBy = DELAY_IN_MILLISECONDS - delay;
                    queryDelay.addAndGet(delayBy);
                    Thread.sleep(delayBy);
                    logger.info(Thread.currentThread().getName() + ":Delaying for " + delayBy + " ms");
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new UserCancelException("User Cancelled whilst thread was delay sleeping");
                }
            }
        } finally {
            // Set in finally, so an interrupted wait still counts as a send for the next thread.
            querySentDate = new Date();
            musicbrainzLock.unlock();
        }
    }

    /**
     * Peform Query
     *
     * @throws NetworkException
     * @throws InvalidMusicBrainzQueryException
     */
    final Metadata doQuery() throws NetworkException, InvalidMusicBrainzQueryException {
        new Exception().printStackTrace();

        delayQuery(sb.toString());
        // Also used as the timestamp in the log lines below.
        querySentDate = new Date();


        //This holds the URL we are contacting
        URL url = null;

        try {

            url = new URL(getBaseQueryUrl() + sb);
            // Counted before the length check, so a query that is too long still counts and has
            // still used up a rate-limit slot.
            queryCount.incrementAndGet();
            if (url.toString().length() > MAX_MB_QUERY_LENGTH) {
                throw new InvalidMusicBrainzQueryException(InfoMessage.MSG_MUSICBRAINZ_QUERY_IS_TOO_LONG.getMsg(new Object[]{url.toString().length()}));
            }

            if (logger.isLoggable(Level.SEVERE)) {
                // The SimpleDateFormat is static and shared between threads, so formatting is done
                // under its monitor.
                synchronized (dateFormat) {
                    logger.severe(dateFormat.format(querySentDate) + ":URL Decoded:" + getBaseQueryUrl() + URLDecoder.decode(sb.toString(), URL_ENCODING_CHARSET));
                    logger.finest(dateFormat.format(querySentDate) + ":URL:" + url);
                }
            }

            // Ignores any system proxy settings and always connects directly.
            HttpURLConnection uc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            uc.setConnectTimeout(URL_TIMEOUT);
            uc.setReadTimeout(URL_TIMEOUT);
            uc.setRequestProperty("Cache-Control", "no-store, no-cache");
            uc.setRequestProperty("Pragma", "no-cache");
            uc.setRequestProperty("User-Agent", "SongKong/+12.10  http://www.vendor.example");
            uc.setRequestProperty("Accept-Encoding", "gzip");

            uc.setDefaultUseCaches(false);
            uc.setUseCaches(false);

            int responseCode =uc.getResponseCode();

            //We have come back with an error, the URL may be well-formed but have returned with no results, probably/possible we
            //have somehow mal-generated the http request, but there is no way of finding out.
            if (responseCode == 503) {
                logger.warning("URL:" + getBaseQueryUrl() + URLDecoder.decode(sb.toString(), URL_ENCODING_CHARSET) + " failed with error code:" + uc.getResponseCode());
                Map<String, List<String>> headerFields = uc.getHeaderFields();
                for (Map.Entry<String, List<String>> stringListEntry : headerFields.entrySet()) {
                    logger.finest("URL key:" + stringListEntry.getKey() + ":" + stringListEntry.getValue());
                }

                logger.warning("URL:" + uc.getResponseMessage() + ":" + headerFields.get("X-Rate-Limited"));
                throw new ServerTemporarilyBusyException("Warning Musicbrainz Server Busy:" + uc.getResponseCode());
            } else if (responseCode == 502) {
                logger.warning("URL:" + getBaseQueryUrl() + URLDecoder.decode(sb.toString(), URL_ENCODING_CHARSET) + " failed with error code:" + uc.getResponseCode());
                logger.warning("URL:" + getBaseQueryUrl() + sb + " encoded value");
                throw new ServerTemporarilyBusyException("Warning Musicbrainz Server Bad Gateway:" + uc.getResponseCode());
            } else if (responseCode == 404 &&  isLookupUrl(URLDecoder.decode(sb.toString(), URL_ENCODING_CHARSET))) {
                //If this is a lookup id then return empty metadata, as it menas the id cannot be found in Musicbrainz,
                //as if it had some other kind of error we wouldn't get the MBEntry back.
                logger.severe("Lookup cannot find id:" + "URL:" + getBaseQueryUrl() + sb );
                return new ObjectFactory().createMetadata();
            } else if (responseCode != 200) {
                logger.severe("URL:" + getBaseQueryUrl() + URLDecoder.decode(sb.toString(), URL_ENCODING_CHARSET) + " failed with error code:" + uc.getResponseCode());
                logger.severe("URL:" + getBaseQueryUrl() + sb + " encoded value");
                // Reads the error body only to log it, then the query fails without a retry in
                // this method.
                analyseErrors(responseCode, uc);
                throw new InvalidMusicBrainzQueryException("Error:" + responseCode);
            }

            BufferedInputStream bis = null;
            // The body is decompressed only when the server says it used gzip. Any other encoding
            // is read as it is.
            if ("gzip".equals(uc.getContentEncoding())) {
                bis = new BufferedInputStream(new GZIPInputStream(uc.getInputStream()));
            } else {
                bis = new BufferedInputStream(uc.getInputStream());
            }

            //Unmarshall the response into Metadata objected
            JAXBContext jc = getInitialContext();

            Unmarshaller um = jc.createUnmarshaller();
            try {
                Metadata metadata = (Metadata) um.unmarshal(bis);
                return metadata;
            } finally {
                bis.close();
            }
        } catch (SocketTimeoutException ste) {
            logger.warning("Server Timed out connecting to Musicbrainz, maybe overloaded:" + getBaseQueryUrl() + sb);
            throw new NetworkException("Unable to connect to MusicBrainz");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Problem doing Musicbrainz RESTQuery:IOException:" + e.getMessage(), e);
            throw new NetworkException("Unable to connect to MusicBrainz");
        } catch (JAXBException e) {
            logger.log(Level.SEVERE, "Problem sending query to MusicBrainz:" + url.toString() + ":" + e.getMessage(), e);

            //Try and display the output returned - it has never been possible to work out what this is yet
            try {
                StringBuilder sb = new StringBuilder();
                // This second request to the same URL does not go through doDelayQuery and is not
                // counted in queryCount.
                HttpURLConnection uc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                int responseCode = uc.getResponseCode();
                if (responseCode == 200) {
                    InputStreamReader ir = new InputStreamReader(uc.getInputStream());
                    try {
                        while (ir.ready()) {
                            char c = (char) ir.read();
                            // Newlines and tabs become spaces so the returned body logs as one line.
                            if (c == '\n' || c == '\t') {
                                sb.append(' ');
                            } else {
                                sb.append(c);
                            }
                        }
                    } finally {
                        ir.close();
                    }
                    logger.log(Level.SEVERE, "The following output was returned" + sb);
                }
                uc.disconnect();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Unable to get output because:" + ex.getMessage());
            }
            throw new InvalidMusicBrainzQueryException("URL:" + url.toString() + " failed");
        }
    }

    /**
     * Analyze the http error code returned
     *
     * @param result
     * @param uc
     */
    void analyseErrors(int result, HttpURLConnection uc) {
        try {
            //Reset the size of the string buffer to zero
            StringBuffer sb = new StringBuffer();
            // If there is no error stream, is is null and close() throws. The outer catch then
            // logs that the output could not be read.
            InputStream is = uc.getErrorStream();
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } finally {
                is.close();
            }
            logger.warning("Musicbrainz Query failed, returned:" + sb);
        } catch (Exception e) {
            logger.warning("Musicbrainz Query failed, unable to read output");
        }
    }

    /**
     * Is this a lookup query or some other query such as search or browse.
     *
     * <p>We dont assume it is not a lookup query just because it is not a search query because there are other types
     * of query like browse queries, which just return a list of ids and if we get none posisble whe should just
     * return and error, but in fact we dont even have to test for this because it wont occur at the moment, only lookup
     * queries that probably with invalid ids.
     *
     * @param url
     */
    private static boolean isLookupUrl(String url) {

        // Searches carry "?query=". Anything else, browse queries included, counts as a lookup.
        return !url.contains("?query=");
    }

}

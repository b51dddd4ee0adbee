/*
 * Looks up Wikidata entities and Wikimedia Commons files over HTTP and maps the XML replies onto
 * JAXB-generated Api objects. Every call goes through executeWikimediaRequest, which runs one
 * request at a time under a shared lock and the shared rate limiter. It retries once on 503 or 429
 * and returns null on any failure. The two converters take the entity id from a Wikidata URL,
 * build an API URL and pass a lambda that unmarshals the reply and walks it to a value: either an
 * English Wikipedia article URL or the entity's image file name. The JAXB context is built lazily
 * once and shared by both converters.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.util.concurrent.RateLimiter;
import com.bravaza.songkong.ui.MainWindow;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.bravaza.wikidata.Api;

public class Wikidata {
    private static final String USER_AGENT = "User-Agent";
    public static final String WIKIDATA_SONGKONG_USER_AGENT = "SongKongTagger/12.7 (https://tagger.example; support@tagger.example)";
    private static final String WIKIDATA_IMAGE_API_URL = "https://www.wikidata.org/w/api.php?action=wbgetclaims&format=xml&property=P18&entity=";
    private static final String WIKIDATA_WIKIPEDIA_API_URL = "https://www.wikidata.org/w/api.php?action=wbgetentities&format=xml&props=sitelinks&ids=%s&sitefilter=enwiki";
    private static final String WIKIPEDIA_EN_URL = "https://en.wikipedia.org/wiki/";

    /**
     * Counts every attempt, including the first, so a request is retried at most once.
     */
    private static final int MAX_RETRY_ATTEMPTS = 2;
    /**
     * Base wait used when no usable Retry-After header is sent; it doubles with each attempt.
     */
    private static final long DEFAULT_RETRY_WAIT_MILLIS = 2000L;
    private static final long MAX_RETRY_WAIT_MILLIS = 60000L;

    /**
     * If the retry time from Wikidata is above this length then just give up
     */
    private static final long MAX_ACCEPTABLE_RETRY_WAIT_MILLIS = 5000L;

    /**
     * Intended to rate limit all Wikidata services and Wikimedia Commons API calls.
     */
    private static final Object REQUEST_LOCK = new Object();
    /**
     * Two permits per second, shared by all Wikimedia calls in the process, including the Commons
     * lookups in WikipediaImage.
     */
    private static final RateLimiter RATE_LIMITER = RateLimiter.create(2);

    /**
     * Initial Context, made volatile so that safe double checked locking can be used
     */
    private static volatile JAXBContext context;

    /**
     * Get JAXB Context object
     *
     * @return JAXBContext context
     */
    protected static JAXBContext getWikidataInitialContext()
    {
        //Local Reference
        JAXBContext localContext = context;
        // First check in synchronized Block
        if (localContext == null)
        {
            // A second read under the lock is needed because another thread may have built the
            // context while this one waited.
            synchronized (Wikidata.class)
            {
                // Again Second Check inside synchronized Block
                localContext = context;
                if (localContext == null)
                {
                    try
                    {
                        // If this fails, context stays null, so the next call tries to build it
                        // again instead of caching the failure.
                        localContext = JAXBContext.newInstance("net.bravaza.wikidata");
                        context = localContext;
                    }
                    catch (JAXBException je)
                    {
                        throw new RuntimeException(je);
                    }
                }
            }
        }
        return localContext;
    }

    /**
     * The processor runs only on HTTP 200, and its result is returned as is. Null means either
     * that the processor found nothing or that the request failed, and callers cannot tell these
     * apart. An exception thrown by the processor is logged and gives null without a retry.
     */
    public static <T> T executeWikimediaRequest(String apiUrl, ResponseProcessor<T> processor) {
        // The lock is held across the rate-limiter wait, the network I/O and any retry sleep. So a
        // wait of up to 5 seconds here blocks every other thread, such as the 20-thread artwork
        // pool.
        synchronized (REQUEST_LOCK) {
            for (int attempt = 1; attempt <= MAX_RETRY_ATTEMPTS; attempt++) {
                HttpURLConnection connection = null;
                try {
                    // Blocks until a permit is free; a retry takes its own permit.
                    RATE_LIMITER.acquire();

                    MainWindow.logger.fine("WikimediaRequest:" + attempt + "/" + MAX_RETRY_ATTEMPTS + ":" + apiUrl);
                    URL url = new URL(apiUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty(USER_AGENT, WIKIDATA_SONGKONG_USER_AGENT);
                    connection.setRequestProperty("Accept", "application/xml");
                    // A connect or read timeout throws, lands in the generic catch and returns
                    // null without a retry.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // try-with-resources closes the stream before the finally block
                        // disconnects.
                        try (BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
                            return processor.process(inputStream);
                        }
                    } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == 429) {
                        // On the last attempt, give up at once rather than wait for a retry that
                        // will not happen.
                        if (attempt == MAX_RETRY_ATTEMPTS) {
                            MainWindow.logger.severe("WikimediaRequestFailed:" + responseCode + ":Attempts:" + MAX_RETRY_ATTEMPTS + ":" + apiUrl);
                            return null;
                        }

                        long waitMillis = getRetryWaitMillis(connection, attempt);
                        // The wait is already clamped to 1000–60000 ms, so a Retry-After of 10
                        // seconds (10000 ms) is above 5000 and the request is dropped. A header of
                        // 3 seconds sleeps 3000 ms.
                        if(waitMillis>MAX_ACCEPTABLE_RETRY_WAIT_MILLIS) {
                            MainWindow.logger.warning("WikimediaRetryWaitTooLong:" + responseCode + ":RequestedWaitMillis:" + waitMillis + ":Skipping:" + apiUrl);
                            return null;
                        }
                        MainWindow.logger.warning("WikimediaRequestRetry:" + responseCode + ":Attempt:" + attempt + ":WaitMillis:" + waitMillis + ":" + apiUrl);
                        Thread.sleep(waitMillis);
                    }
                    else {
                        MainWindow.logger.severe("WikimediaUnexpectedResponse:" + responseCode + ":" + apiUrl);
                        return null;
                    }
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag that sleep cleared, so the calling thread or its
                    // executor still sees the interruption.
                    Thread.currentThread().interrupt();
                    MainWindow.logger.log(Level.WARNING, "Interrupted waiting to retry Wikimedia request:" + apiUrl, ie);
                    return null;
                } catch (Exception ex) {
                    MainWindow.logger.log(Level.SEVERE, "Unable to process Wikimedia request:" + apiUrl, ex);
                    return null;
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the retry path, so each attempt opens a
                        // fresh connection.
                        connection.disconnect();
                    }
                }
            }
        }
        // Every branch of the final attempt returns, so this line is reached only if
        // MAX_RETRY_ATTEMPTS is below 1.
        return null;
    }

    private static long getRetryWaitMillis(HttpURLConnection connection, int attempt) {
        // Retry-After may hold either a count of seconds or an HTTP date; the number is tried
        // first, then an RFC 1123 date.
        String retryAfter = connection.getHeaderField("Retry-After");
        if (retryAfter != null && !retryAfter.trim().isEmpty()) {
            String retryAfterValue = retryAfter.trim();

            try {
                long seconds = Long.parseLong(retryAfterValue);
                long waitMillis = seconds * 1000L;
                return limitRetryWait(waitMillis);
            } catch (NumberFormatException e) {
                try {
                    ZonedDateTime retryDate = ZonedDateTime.parse(retryAfterValue, DateTimeFormatter.RFC_1123_DATE_TIME);
                    // A date already in the past gives a negative wait, which limitRetryWait
                    // raises to 1000 ms.
                    long waitMillis = retryDate.toInstant().toEpochMilli() - System.currentTimeMillis();
                    return limitRetryWait(waitMillis);
                } catch (Exception dateException) {
                    // An unparseable header falls through to the exponential default below.
                    MainWindow.logger.warning("UnableToParseRetryAfter:" + retryAfterValue);
                }
            }
        }

        // Attempt 1 gives 2000 × 2^0 = 2000 ms, and attempt 2 would give 4000 ms. Callers return
        // before asking for a wait on the last attempt, so with two attempts only 2000 ms is used.
        long exponentialWait = DEFAULT_RETRY_WAIT_MILLIS * (1L << Math.max(0, attempt - 1));
        return limitRetryWait(exponentialWait);
    }

    private static long limitRetryWait(long waitMillis) {
        // Clamps to 1000–60000 ms: 0 becomes 1000, and 120000 becomes 60000.
        return Math.min(Math.max(waitMillis, 1000L), MAX_RETRY_WAIT_MILLIS);
    }

    /**
     * Convert wikidata url to wikipedia url
     * @param wikidataUrl
     * @return wikipedia url
     */
    public static String convertWikiDataUrlToWikipediaUrl(String wikidataUrl) {
        // Keeps the text after the last '/', so ".../wiki/Q123" becomes "Q123".
        String qPage = wikidataUrl.substring(wikidataUrl.lastIndexOf('/') + 1);
        String apiUrl = String.format(WIKIDATA_WIKIPEDIA_API_URL, qPage);

        String wikipediaUrl = executeWikimediaRequest(apiUrl, inputStream -> {
            JAXBContext jaxbContext = getWikidataInitialContext();
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            Api api = (Api) unmarshaller.unmarshal(inputStream);

            // The sitefilter in the URL limits the reply to enwiki, so at most the one English
            // sitelink is read.
            if (api.getEntities() != null && api.getEntities().getEntity() != null
                    && api.getEntities().getEntity().getSitelinks() != null
                    && api.getEntities().getEntity().getSitelinks().getSitelink() != null) {
                String title = api.getEntities().getEntity().getSitelinks().getSitelink().getTitle();
                // Wikipedia article paths use underscores, so the title "Some Band" becomes
                // ".../wiki/Some_Band".
                return WIKIPEDIA_EN_URL + title.replace(' ', '_');
            } else {
                MainWindow.logger.warning(wikidataUrl + ":NoSiteLinks");
            }
            return null;
        });

        if (wikipediaUrl == null) {
            MainWindow.logger.warning(wikidataUrl + ":NoWikipediaConversion");
        }
        return wikipediaUrl;
    }

    /**
     * Convert wikidata url to file name of image
     * @param wikidataUrl
     * @return file name of image
     */
    public static String convertWikidataUrl(String wikidataUrl) {
        String qPage = wikidataUrl.substring(wikidataUrl.lastIndexOf('/') + 1);
        // Requests the entity's P18 (image) claims.
        String apiUrl = WIKIDATA_IMAGE_API_URL + qPage;

        return executeWikimediaRequest(apiUrl, inputStream -> {
            JAXBContext jaxbContext = getWikidataInitialContext();
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            Api api = (Api) unmarshaller.unmarshal(inputStream);

            if (api.getClaims() != null && api.getClaims().getProperty() != null
                    && api.getClaims().getProperty().getClaim() != null
                    && api.getClaims().getProperty().getClaim().getMainsnak() != null
                    && api.getClaims().getProperty().getClaim().getMainsnak().getDatavalue() != null) {
                // The value is a bare Commons file name; WikipediaArtistLookup URL-encodes it and
                // adds "File:" before resolving it through WikipediaImage.
                return api.getClaims().getProperty().getClaim().getMainsnak().getDatavalue().getValue();
            }
            return null;
        });
    }

    /**
     * The stream may be read only inside process; it is closed once process returns.
     */
    public interface ResponseProcessor<T> {
        T process(BufferedInputStream inputStream) throws Exception;
    }
}

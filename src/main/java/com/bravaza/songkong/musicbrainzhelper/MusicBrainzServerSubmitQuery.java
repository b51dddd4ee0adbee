/*
 * Sends data to the MusicBrainz server through an Apache HttpClient request held in httpMethod,
 * reusing the superclass's shared rate limiter and JAXB context. Callers add parameters with
 * setParam, then call performSubmissionQuery for the raw response text or
 * performSubmissionQueryAndGetMMD for a parsed Metadata; both go through
 * performBasicSubmissionQuery, which waits its turn, sets up the client and sends the request.
 * httpMethod must be assigned before any of these calls, since each dereferences it. Non-200
 * replies are logged with their body by analyseErrors and turned into SongKongException.
 */
package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.text.InfoMessage;
import com.bravaza.songkong.exception.SongKongException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.musicbrainz.mmd2.Metadata;

/**
 * Used to Submit data to Musicbrainz
 */
public abstract class MusicBrainzServerSubmitQuery extends MusicBrainzServerQuery {

    /**
     * Set by performSubmissionQueryAndGetMMD; if a later call fails before unmarshalling finishes,
     * it keeps the result of the previous successful call.
     */
    protected Metadata metadata;

    public static final String CLIENT = "?client=SongKong12.10";

    public HttpRequestBase httpMethod;

    /**
     * Built from getBaseQueryUrl in performBasicSubmissionQuery; its host and port scope the
     * credentials, and it is used in the JAXB error log message.
     */
    public URL url;

    /**
     * validParams is the set that setParam checks every parameter against.
     */
    MusicBrainzServerSubmitQuery(EnumSet<MBWSParams> validParams) {
        super(validParams);
    }

    /**
     * Set the parameter
     * <p/>
     * <p>This method will only allow valid parameters
     *
     * @param parameter
     * @param value
     */
    @SuppressWarnings("unchecked")
    public final void setParam(MBWSParams parameter, String value) {
        // Same check as the superclass, so an unsupported parameter fails before anything is
        // stored.
        if (!validParams.contains(parameter)) {
            throw new IllegalArgumentException(parameter.getParamAsParameter() + " is an invalid parameter for this query");
        }
        if(logger.isLoggable(Level.FINEST)) {
            logger.finest("Adding parameter:"+parameter.getParam()+":value:"+value);
        }
        // Unlike the superclass, which appends encoded text to the query-string buffer, this
        // stores the raw value on the request's own parameters, so nothing is added to the URL.
        httpMethod.getParams().setParameter(parameter.getParam(), value);
    }

    public abstract void prepareForSubmission();

    /**
     * Submit to server and read entity as MMD
     *
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    public org.musicbrainz.mmd2.Metadata performSubmissionQueryAndGetMMD() throws SongKongException {


        HttpResponse httpResponse = null;
        try {
            // Any IOException raised while sending is already wrapped by
            // performBasicSubmissionQuery as a SongKongException and passes straight through.
            httpResponse = performBasicSubmissionQuery();
            int result = httpResponse.getStatusLine().getStatusCode();
            if (result == 401) {
                if (httpResponse.getEntity() != null) {
                    // Closing the content releases the connection before throwing; the entity may
                    // be null on a 401, hence the check.
                    httpResponse.getEntity().getContent().close();
                }
                throw new SongKongException("Invalid MusicBrainz Password");
            } else if (result != 200) {
                // Reads and logs the error body; the status is then reported through the message
                // with an empty second argument.
                analyseErrors(httpResponse, httpResponse.getStatusLine().getStatusCode());
                throw new SongKongException(InfoMessage.MSG_FAILED_MB_SUBMISSION.getMsg(new Object[]{result, ""}));
            }

            BufferedInputStream bis = null;
            bis = new BufferedInputStream(httpResponse.getEntity().getContent());
            try {
                //Unmarshall the response into Metadata objected
                JAXBContext jc = getInitialContext();
                Unmarshaller um = jc.createUnmarshaller();
                // Stored in the field. On a JAXBException below it is logged and a
                // SongKongException is thrown.
                metadata = (Metadata) um.unmarshal(bis);
            } finally {
                bis.close();
            }
            httpResponse.getEntity().getContent().close();
        } catch (IOException ioe) {
            logger.log(Level.WARNING, "Submission failed:IOException:" + ioe.getMessage(), ioe);
            throw new SongKongException("Problem submitting data to MusicBrainz");
        } catch (JAXBException e) {
            // url was set by performBasicSubmissionQuery before the request was sent, so it is not
            // null here.
            logger.log(Level.SEVERE, "Problem sending query to MusicBrainz:" + url.toString() + ":" + e.getMessage(), e);
            throw new SongKongException("Problem submitting data to MusicBrainz");
        }
        return metadata;
    }

    /**
     * Submit to server
     *
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    //DO I NEED TO CHECK FOR 503 RESPONSE FROM SERVER
    public String performSubmissionQuery() throws SongKongException {

        // Stays empty only if a 200 reply has an empty body; every failure path throws instead.
        String response ="";
        HttpResponse httpResponse = null;
        try {
            httpResponse = performBasicSubmissionQuery();
            int result = httpResponse.getStatusLine().getStatusCode();
            if (result == 401) {
                if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().getContent().close();
                }
                throw new SongKongException("Invalid Password");
            } else if (result != 200) {
                analyseErrors(httpResponse, httpResponse.getStatusLine().getStatusCode());
                throw new SongKongException("Failed Submission");
            }

            // The whole body is read and returned, and it is logged when INFO is loggable.
            BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with newlines between them but not after the last, so a body of
                // "a" and "b" gives "a\nb".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            br.close();
            response = sb.toString();
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Submission completely successfully:" + response);
            }
            httpResponse.getEntity().getContent().close();
        } catch (IOException ioe) {
            logger.log(Level.WARNING, "Submission failed:IOException:" + ioe.getMessage(), ioe);
            // Unlike the MMD variant, the caller sees the IOException message itself.
            throw new SongKongException(ioe.getMessage());
        }
        return response;
    }

    public HttpResponse performBasicSubmissionQuery() throws SongKongException
    {
        HttpResponse httpResponse = null;

        //Delay submission to server
        delayQuery(null);

        try {
            // getBaseQueryUrl must be overridden; the superclass version throws
            // UnsupportedOperationException, which is not caught here.
            url = new URL(getBaseQueryUrl());

            // A new client is created on every call, so no connections or authentication state
            // carry over between submissions.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpProtocolParams.setUserAgent(httpClient.getParams(), "SongKong/12.10");
            HttpProtocolParams.setContentCharset(httpClient.getParams(), "UTF-8");
            // Both connect and read timeouts are 10 seconds, shorter than the 30 seconds the
            // superclass uses for queries.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
            httpMethod.addHeader("Content-Type", "application/xml; charset=UTF-8");
            List<String> authPrefs = new ArrayList<String>(1);
            // Sets Digest as the preferred scheme for proxy authentication.
            authPrefs.add("Digest");
            httpClient.getParams().setParameter("http.auth.proxy-scheme-pref", authPrefs);

            String username = "YOUR_MUSICBRAINZ_USERNAME";
            String password = "YOUR_MUSICBRAINZ_PASSWORD";
            Credentials credentials = new UsernamePasswordCredentials(username, password);
            // Credentials apply only to this URL's host, its port (-1 if the URL gives none) and
            // the realm "musicbrainz.org".
            AuthScope authScope = new AuthScope(url.getHost(), url.getPort(), "musicbrainz.org");
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(authScope, credentials);

            httpClient.setCredentialsProvider(credsProvider);

            // The response is returned unread; callers must consume or close its entity.
            httpResponse = httpClient.execute(httpMethod, localContext);
            return httpResponse;


        } catch (IOException ioe) {
            logger.log(Level.WARNING, "Submission failed:IOException:" + ioe.getMessage(), ioe);
            throw new SongKongException("problem submitting data");
        }

    }

    /**
     * Analyse errors if problem submitting to Musicbrainz
     *
     * @param response
     * @param result
     * @throws com.bravaza.songkong.exception.SongKongException
     * @throws java.io.IOException
     */
    protected String analyseErrors(HttpResponse response, int result) throws SongKongException, IOException {

        // The switch has only a default branch, so every status code takes the same path.
        switch (result) {
            default:
                StringBuilder sb = new StringBuilder();
                InputStream is = null;
                try {
                    is = response.getEntity().getContent();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line, including the last, is followed by a newline so the logged
                        // body keeps its line breaks.
                        sb.append(line).append('\n');
                    }
                } finally {
                    is.close();
                }
                logger.warning("MusicbrainzServerSubmitQuery submission failed:" + result);
                logger.warning(sb.toString());
                // The same text that was logged is returned to the caller.
                return sb.toString();
        }
    }

}

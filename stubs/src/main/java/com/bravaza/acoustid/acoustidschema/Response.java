package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's response document: a status ("ok" or "error") and, depending on the call, the
 * looked up fingerprints, the submissions, the user or the error.
 */
public class Response implements Serializable
{
    private final String status;
    private Error error;
    private User user;
    private Fingerprints fingerprints;
    private Submissions submissions;

    /**
     * @param status "ok" or "error"
     */
    public Response(String status)
    {
        this.status = status;
    }

    /**
     * @param message why the call failed
     * @return a response with status "error"
     */
    public static Response error(String message)
    {
        Response response = new Response("error");
        response.error = new Error(message);
        return response;
    }

    /**
     * @return "ok" or "error"
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return why the call failed, or null
     */
    public Error getError()
    {
        return error;
    }

    /**
     * @return the user of a user lookup, or null
     */
    public User getUser()
    {
        return user;
    }

    /**
     * @param user the user of a user lookup
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * @return the answers of a lookup, or null
     */
    public Fingerprints getFingerprints()
    {
        return fingerprints;
    }

    /**
     * @param fingerprints the answers of a lookup
     */
    public void setFingerprints(Fingerprints fingerprints)
    {
        this.fingerprints = fingerprints;
    }

    /**
     * @return the answers of a submission, or null
     */
    public Submissions getSubmissions()
    {
        return submissions;
    }

    /**
     * @param submissions the answers of a submission
     */
    public void setSubmissions(Submissions submissions)
    {
        this.submissions = submissions;
    }

    /**
     * The error of a failed call.
     */
    public static class Error implements Serializable
    {
        private final String message;

        /**
         * @param message why the call failed
         */
        public Error(String message)
        {
            this.message = message;
        }

        /**
         * @return why the call failed
         */
        public String getMessage()
        {
            return message;
        }
    }

    /**
     * An AcoustID user.
     */
    public static class User implements Serializable
    {
        private final String apikey;

        /**
         * @param apikey the user's API key
         */
        public User(String apikey)
        {
            this.apikey = apikey;
        }

        /**
         * @return the user's API key
         */
        public String getApikey()
        {
            return apikey;
        }
    }

    /**
     * The answers of a lookup, one per fingerprint or AcoustID asked for.
     */
    public static class Fingerprints implements Serializable
    {
        private final List<Fingerprint> fingerprint = new ArrayList<>();

        /**
         * @return the answers (live list)
         */
        public List<Fingerprint> getFingerprint()
        {
            return fingerprint;
        }
    }

    /**
     * The answers of a submission, one per submitted fingerprint.
     */
    public static class Submissions implements Serializable
    {
        private final List<Submission> submission = new ArrayList<>();

        /**
         * @return the answers (live list)
         */
        public List<Submission> getSubmission()
        {
            return submission;
        }
    }
}

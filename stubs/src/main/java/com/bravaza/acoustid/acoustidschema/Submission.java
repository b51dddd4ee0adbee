package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;

/**
 * Stand-in for the AcoustID schema's answer to one submitted fingerprint.
 */
public class Submission implements Serializable
{
    private final int index;
    private final String status;
    private final Result result;

    /**
     * @param index  position of the fingerprint in the submission
     * @param status a {@link SubmissionStatus} value
     * @param result the AcoustID it was imported as, or null while pending
     */
    public Submission(int index, String status, Result result)
    {
        this.index = index;
        this.status = status;
        this.result = result;
    }

    /**
     * @return position of the fingerprint in the submission
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @return a {@link SubmissionStatus} value
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return the AcoustID it was imported as, or null while pending
     */
    public Result getResult()
    {
        return result;
    }
}

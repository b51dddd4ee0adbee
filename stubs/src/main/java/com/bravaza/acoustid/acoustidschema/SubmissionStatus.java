package com.bravaza.acoustid.acoustidschema;

/**
 * Stand-in for the AcoustID schema's submission status: the value the service gives each submitted fingerprint.
 */
public enum SubmissionStatus
{
    IMPORTED("imported"),
    PENDING("pending");

    private final String value;

    SubmissionStatus(String value)
    {
        this.value = value;
    }

    /**
     * @return the status as the service writes it
     */
    public String getValue()
    {
        return value;
    }
}

package com.bravaza.mb.queryfields;

/**
 * Stand-in for the MusicBrainz client library's search fields of recording searches, as named in the search syntax.
 */
public enum MBWSRecordingQueryFields
{
    ARTIST("artist"),
    ARTISTID("arid"),
    RECORDING("recording"),
    RECORDINGID("rid"),
    RELEASE("release"),
    RELEASEID("reid"),
    TRACKNUM("tnum");

    private final String fieldname;

    MBWSRecordingQueryFields(String fieldname)
    {
        this.fieldname = fieldname;
    }

    /**
     * @return the field name used in a search query
     */
    public String getFieldname()
    {
        return fieldname;
    }
}

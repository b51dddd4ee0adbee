package com.bravaza.mb.queryfields;

/**
 * Stand-in for the MusicBrainz client library's search fields of release searches, as named in the search syntax.
 */
public enum MBWSReleaseQueryFields
{
    ARTIST("artist"),
    ARTIST_NAME("artistname"),
    BARCODE("barcode"),
    RELEASE("release"),
    RELEASEID("reid");

    private final String fieldname;

    MBWSReleaseQueryFields(String fieldname)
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

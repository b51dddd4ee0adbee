package com.bravaza.mb.queryfields;

/**
 * Stand-in for the MusicBrainz client library's search fields of artist searches, as named in the search syntax.
 */
public enum MBWSArtistQueryFields
{
    ALIAS("alias"),
    ARTIST("artist");

    private final String fieldname;

    MBWSArtistQueryFields(String fieldname)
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

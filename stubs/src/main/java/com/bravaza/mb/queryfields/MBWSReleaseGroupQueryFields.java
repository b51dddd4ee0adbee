package com.bravaza.mb.queryfields;

/**
 * Stand-in for the MusicBrainz client library's search fields of release group searches, as named in the search syntax.
 */
public enum MBWSReleaseGroupQueryFields
{
    ARTIST("artist"),
    ARTISTID("arid"),
    RELEASEGROUP("releasegroup"),
    RELEASEGROUP_ID("rgid");

    private final String fieldname;

    MBWSReleaseGroupQueryFields(String fieldname)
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

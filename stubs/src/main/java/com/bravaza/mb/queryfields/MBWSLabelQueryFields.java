package com.bravaza.mb.queryfields;

/**
 * Stand-in for the MusicBrainz client library's search fields of label searches, as named in the search syntax.
 */
public enum MBWSLabelQueryFields
{
    LABEL("label");

    private final String fieldname;

    MBWSLabelQueryFields(String fieldname)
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

package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's relation list target types: the target-type values of MusicBrainz relation lists.
 */
public enum RelationListType
{
    ARTIST("artist"),
    RELEASE("release"),
    URL("url"),
    WORK("work");

    private final String value;

    RelationListType(String value)
    {
        this.value = value;
    }

    /**
     * @return the name as MusicBrainz writes it
     */
    public String getValue()
    {
        return value;
    }
}

package com.bravaza.jthinksearch.client;

/**
 * Stand-in for the maker's search source ids: the databases the search service answers from.
 */
public enum Source
{
    MB(1),
    DISCOGS(2);

    private final int id;

    Source(int id)
    {
        this.id = id;
    }

    /**
     * @return the id of the source
     */
    public int getId()
    {
        return id;
    }
}

package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's result page of a release search.
 */
public class Search
{
    private Result[] results;

    /**
     * @param results results
     */
    public Search(Result[] results)
    {
        this.results = results;
    }

    /**
     * @return results
     */
    public Result[] getResults()
    {
        return results;
    }
}

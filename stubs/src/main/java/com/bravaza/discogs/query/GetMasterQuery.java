package com.bravaza.discogs.query;

import com.bravaza.discogs.discogsschema.Master;
import com.bravaza.discogs.exception.DiscogsNetworkException;

/**
 * Stand-in for the Discogs client's master lookup, answered from the catalogue (see {@link DiscogsCatalogue}).
 */
public class GetMasterQuery
{
    private final String masterId;

    /**
     * @param masterId Discogs master id
     */
    public GetMasterQuery(String masterId)
    {
        this.masterId = masterId;
    }

    /**
     * @return the master, or null if there is none with this id
     * @throws DiscogsNetworkException if the catalogue cannot be read
     */
    public Master mapQuery() throws DiscogsNetworkException
    {
        for (Master master : DiscogsCatalogue.get().masters)
        {
            if (String.valueOf(master.getId()).equals(masterId))
            {
                return master;
            }
        }
        return null;
    }
}

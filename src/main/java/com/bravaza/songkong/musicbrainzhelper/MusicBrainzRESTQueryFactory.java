package com.bravaza.songkong.musicbrainzhelper;

/**
 * Factory handing out MusicBrainzRESTQuery instances
 */
public class MusicBrainzRESTQueryFactory
{
    private static MusicBrainzRESTQueryFactory factory;

    /**
     * Private since use factory method
     */
    private MusicBrainzRESTQueryFactory(){}

    /**
     * Return factory instance
     *
     * @return the factory
     */
    public static MusicBrainzRESTQueryFactory getInstanceOf()
    {
        // Created on first call and reused afterwards.
        if (factory == null)
        {
            factory = new MusicBrainzRESTQueryFactory();
        }
        return factory;
    }

    /**
     * Get the MusicBrainzRESTQuery instance for the given key
     *
     * @param instanceKey key to use when handing out instances of MusicBrainzRESTQuery
     *
     * @return instance of MusicBrainzRESTQuery
     */
    public MusicBrainzRESTQuery getQuery(String instanceKey)
    {
        // Instances are held by MusicBrainzRESTQuery itself, so the same key returns the same
        // object on every call.
        return MusicBrainzRESTQuery.getInstance(instanceKey);
    }

    /**
     * Initialise the query
     */
    public void initQuery()
    {
        // The flag is static, so this re-enables the service for every instance, not just one key.
        MusicBrainzRESTQuery.isServiceAvailableForSession=true;
    }
}

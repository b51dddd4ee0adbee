package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's versions of a master.
 */
public class MasterReleases
{
    private MasterRelease[] versions;

    /**
     * @param versions versions
     */
    public MasterReleases(MasterRelease[] versions)
    {
        this.versions = versions;
    }

    /**
     * @return versions
     */
    public MasterRelease[] getVersions()
    {
        return versions;
    }
}

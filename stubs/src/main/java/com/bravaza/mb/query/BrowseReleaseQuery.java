package com.bravaza.mb.query;

import com.bravaza.mb.exception.MbException;

import org.musicbrainz.mmd2.ReleaseList;

/**
 * Stand-in for the MusicBrainz client library's browse of releases: lists the catalogue's releases of a release
 * group.
 */
public final class BrowseReleaseQuery
{
    private BrowseReleaseQuery()
    {
    }

    /**
     * @param releaseGroupId the release group's MusicBrainz id
     * @return the releases in that group, empty if none
     * @throws MbException if the catalogue cannot be read
     */
    public static ReleaseList getReleasesByReleaseGroupId(String releaseGroupId) throws MbException
    {
        return CatalogueIndex.getInstance().releasesOfGroup(releaseGroupId);
    }
}

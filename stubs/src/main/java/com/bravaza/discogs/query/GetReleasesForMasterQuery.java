package com.bravaza.discogs.query;

import com.bravaza.discogs.discogsschema.MasterRelease;
import com.bravaza.discogs.discogsschema.MasterReleases;
import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.exception.DiscogsNetworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Discogs client's lookup of the versions of a master, answered from the catalogue's releases (see
 * {@link DiscogsCatalogue}).
 */
public class GetReleasesForMasterQuery
{
    private final String masterId;

    /**
     * @param masterId Discogs master id
     */
    public GetReleasesForMasterQuery(String masterId)
    {
        this.masterId = masterId;
    }

    /**
     * @return the releases of the master, each with a thumbnail, its first image, if it has one
     * @throws DiscogsNetworkException if the catalogue cannot be read
     */
    public MasterReleases mapQuery() throws DiscogsNetworkException
    {
        List<MasterRelease> versions = new ArrayList<>();
        for (Release release : DiscogsCatalogue.get().releases)
        {
            if (String.valueOf(release.getMaster_id()).equals(masterId))
            {
                boolean hasImage = release.getImages() != null && release.getImages().length > 0;
                String thumb = hasImage ? release.getImages()[0].getResource_url() : "";
                versions.add(new MasterRelease(release.getId(), thumb));
            }
        }
        return new MasterReleases(versions.toArray(new MasterRelease[0]));
    }
}

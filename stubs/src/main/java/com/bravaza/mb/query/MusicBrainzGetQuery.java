package com.bravaza.mb.query;

import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSArtistIncludeValue;
import com.bravaza.mb.lookup.MBWSRecordingIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseGroupIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseIncludeValue;

import java.util.HashSet;
import java.util.Set;

import org.musicbrainz.mmd2.Metadata;

/**
 * Stand-in for the MusicBrainz client library's lookup by id: looks the entity up in the stand-in catalogue and
 * returns it with the parts its include values ask for. An unknown id gives a document without the entity, as the
 * server's not-found answer does.
 */
public abstract class MusicBrainzGetQuery extends MusicBrainzServerQuery
{
    private final String id;

    private final Set<String> includes = new HashSet<>();

    MusicBrainzGetQuery(String entity, String id)
    {
        super(entity);
        this.id = id;
    }

    /**
     * @param val what a release lookup is to include
     */
    public void setIncludeReleaseParam(MBWSReleaseIncludeValue val)
    {
        includes.add(val.getIncludeVal());
    }

    /**
     * @param val what a release group lookup is to include
     */
    public void setIncludeReleaseGroupParam(MBWSReleaseGroupIncludeValue val)
    {
        includes.add(val.getIncludeVal());
    }

    /**
     * @param val what a recording lookup is to include
     */
    public void setIncludeTrackParam(MBWSRecordingIncludeValue val)
    {
        includes.add(val.getIncludeVal());
    }

    /**
     * @param val what an artist lookup is to include
     */
    public void setIncludeArtistParam(MBWSArtistIncludeValue val)
    {
        includes.add(val.getIncludeVal());
    }

    /**
     * Looks the entity up.
     *
     * @return a document holding the entity, or none if the id is not in the catalogue
     * @throws MbException if the catalogue cannot be read
     */
    @Override
    public Metadata performQuery() throws MbException
    {
        return CatalogueIndex.getInstance().lookup(entity, id, includes);
    }
}

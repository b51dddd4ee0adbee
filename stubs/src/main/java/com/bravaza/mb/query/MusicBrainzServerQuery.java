package com.bravaza.mb.query;

import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSParams;
import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.Map;

import org.musicbrainz.mmd2.Metadata;

/**
 * Stand-in for the MusicBrainz client library's search query: instead of asking the MusicBrainz server it searches
 * the stand-in catalogue (see {@link com.bravaza.mb.catalogue.Catalogue}) with the query and limit it is given, and
 * answers with the best matches first, as the server would.
 */
public abstract class MusicBrainzServerQuery
{
    /**
     * Results a search returns when no limit is set, as the MusicBrainz server does.
     */
    private static final int DEFAULT_LIMIT = 25;

    /**
     * The kind of entity searched for: release, recording, release-group, artist or label.
     */
    final String entity;

    private final Map<MBWSParams, String> params = new EnumMap<>(MBWSParams.class);

    MusicBrainzServerQuery(String entity)
    {
        this.entity = entity;
    }

    /**
     * Sets a parameter of the query; a later value of the same parameter replaces the earlier one.
     *
     * @param parameter the parameter
     * @param value     its value
     */
    public void setParam(MBWSParams parameter, String value)
    {
        params.put(parameter, value);
    }

    /**
     * Searches the catalogue.
     *
     * @return a document holding the list of matching entities, best first
     * @throws MbException if the catalogue cannot be read or the query is not valid
     */
    public Metadata performQuery() throws MbException
    {
        String limit = params.get(MBWSParams.LIMIT);
        return CatalogueIndex.getInstance().search(entity, Strings.nullToEmpty(params.get(MBWSParams.QUERY)),
                limit == null ? DEFAULT_LIMIT : Integer.parseInt(limit));
    }
}

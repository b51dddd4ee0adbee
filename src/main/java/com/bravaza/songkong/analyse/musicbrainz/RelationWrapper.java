/*
 * Gives each relation a key from its related artist, recomputed on every equals and hashCode call,
 * so relations can be deduplicated in hash sets or maps.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Relation;

import java.util.Locale;

/**
 * Wraps an artist relation so that relations linking artists with the same name, ignoring case, count as one.
 */
public class RelationWrapper
{
    private final Relation relation;

    public RelationWrapper(Relation relation)
    {
        this.relation = relation;
    }

    public Relation getRelation()
    {
        return relation;
    }

    /**
     * Trims the name as well, so " Beatles" and "beatles" match. A nameless artist falls back to
     * its id, and with no artist every relation shares the empty key.
     */
    private String getKey()
    {
        if (relation.getArtist() == null || relation.getArtist().getName() == null)
        {
            return relation.getArtist() == null ? "" : String.valueOf(relation.getArtist().getId());
        }
        return relation.getArtist().getName().trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof RelationWrapper && getKey().equals(((RelationWrapper) o).getKey());
    }

    @Override
    public int hashCode()
    {
        return getKey().hashCode();
    }
}

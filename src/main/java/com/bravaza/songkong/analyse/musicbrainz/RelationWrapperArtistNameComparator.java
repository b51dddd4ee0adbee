/*
 * Orders relation wrappers by their artists' names using String.compareTo, so ordering is
 * case-sensitive, with uppercase letters sorting before lowercase.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;

import java.util.Comparator;

/**
 * Compares relations by artist name
 */
public class RelationWrapperArtistNameComparator implements Comparator<RelationWrapper>
{

    @Override
    public int compare(RelationWrapper r1, RelationWrapper r2)
    {
        Artist artist1 = r1.getRelation().getArtist();
        Artist artist2 = r2.getRelation().getArtist();

        return artist1.getName().compareTo(artist2.getName());

    }
}

package com.bravaza.songkong.analyse.musicbrainz;

import org.musicbrainz.mmd2.Tag;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders MusicBrainz tags by how many users gave them, most first, then by name.
 */
public class GenreTagComparator implements Comparator<Tag>
{
    @Override
    public int compare(Tag tag1, Tag tag2)
    {
        BigInteger count1 = tag1.getCount() == null ? BigInteger.ZERO : tag1.getCount();
        BigInteger count2 = tag2.getCount() == null ? BigInteger.ZERO : tag2.getCount();
        int result = count2.compareTo(count1);
        return result != 0 ? result : tag1.getName().compareTo(tag2.getName());
    }
}

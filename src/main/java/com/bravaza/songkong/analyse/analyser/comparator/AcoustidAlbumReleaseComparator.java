/*
 * Orders releases by the id of the artist in their first name credit, placing releases that lack
 * such an id last.
 */
package com.bravaza.songkong.analyse.analyser.comparator;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Release;

import java.util.Comparator;

/**
 * Sorts MusicBrainz Releases by the id of their first credited artist, releases that have an artist id come first.
 */
public class AcoustidAlbumReleaseComparator implements Comparator<Release> {

    @Override
    public int compare(Release s1, Release s2) {
        // Only the first name credit counts. A release whose credit list is empty makes get(0)
        // fail.
        Artist s1Artist = s1.getArtistCredit().getNameCredit().get(0).getArtist();
        Artist s2Artist = s2.getArtistCredit().getNameCredit().get(0).getArtist();

        // Null and empty ids are both treated as missing. For ids "" and "abc" this returns 1, so
        // the release with "abc" sorts first; two missing ids tie.
        if(Strings.isNullOrEmpty(s1Artist.getId()) && !Strings.isNullOrEmpty(s2Artist.getId()))
        {
            return 1;
        }
        else if(!Strings.isNullOrEmpty(s1Artist.getId()) && Strings.isNullOrEmpty(s2Artist.getId()))
        {
            return -1;
        }
        else if(Strings.isNullOrEmpty(s1Artist.getId()) && Strings.isNullOrEmpty(s2Artist.getId()))
        {
            return 0;
        }
        else
        {
            // Plain String.compareTo, so ids order lexically by character code.
            return s1Artist.getId().compareTo(s2Artist.getId());
        }
    }
}

/*
 * Orders releases by the id of the artist in each release's first name credit: releases whose
 * artist has an id sort first, in id string order, and those without one sort last.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;

import java.util.Comparator;

/**
 * Comparator for putting Releases in order best to use (first) to worst to use (last)
 */
public class AcoustidAlbumReleaseComparator implements Comparator<Release>
{
    public int compare(Release s1, Release s2)
    {
        //Relative position in a list
        Artist s1Artist = s1.getArtistCredit().getNameCredit().get(0).getArtist();
        Artist s2Artist = s2.getArtistCredit().getNameCredit().get(0).getArtist();

        if(Strings.isNullOrEmpty(s1Artist.getId()) && !Strings.isNullOrEmpty((s2Artist.getId()))) {
            return 1;
        }
        else if(!Strings.isNullOrEmpty(s1Artist.getId()) && Strings.isNullOrEmpty((s2Artist.getId())) ) {
            return -1;
        }
        else if (Strings.isNullOrEmpty(s1Artist.getId()) && Strings.isNullOrEmpty((s2Artist.getId())) ) {
            return 0;
        }
        else {
            return s1Artist.getId().compareTo(s2Artist.getId());
        }
    }
}

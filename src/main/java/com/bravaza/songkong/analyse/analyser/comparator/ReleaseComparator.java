/*
 * Orders releases lexically by their id string.
 */
package com.bravaza.songkong.analyse.analyser.comparator;

import com.bravaza.musicschema.Release;

import java.util.Comparator;

/**
 * Sorts MusicBrainz Release by id
 */
public class ReleaseComparator implements Comparator<Release> {

    @Override
    public int compare(Release s1, Release s2) {
        // A null id on either side throws NullPointerException.
        return s1.getId().compareTo(s2.getId());
    }
}

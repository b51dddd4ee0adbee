/*
 * Orders releases by ascending id using the id's own compareTo.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.musicschema.Release;

import java.util.Comparator;

public class ReleaseComparator implements Comparator<Release> {

    @Override
    public int compare(Release s1, Release s2) {
        return s1.getId().compareTo(s2.getId());
    }

}

package com.bravaza.songkong.analyse.analyser.comparator;

import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;

import java.util.Comparator;

/**
 * Orders AcoustIdSkeletons so that those with the most acoustids come first
 */
public class AcoustidSkeletonComparator implements Comparator<AcoustIdSkeleton> {

    @Override
    public int compare(AcoustIdSkeleton first, AcoustIdSkeleton second) {
        // Arguments are swapped for descending order, e.g. sizes 5 and 2 put the size 5 skeleton
        // first.
        return Integer.valueOf(second.getAcoustIds().size()).compareTo(first.getAcoustIds().size());
    }
}

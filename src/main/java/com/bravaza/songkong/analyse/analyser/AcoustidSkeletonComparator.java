package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;

import java.util.Comparator;

/**
 * Comparator for putting AcoustIdSkeletons in order best to use (first) to worst to use (last)
 */
public class AcoustidSkeletonComparator implements Comparator<AcoustIdSkeleton>
{
    /**
     * Descending by group size, so a skeleton with 5 songs comes before one with 3.
     */
    public int compare(AcoustIdSkeleton a1, AcoustIdSkeleton a2)
    {
        //Largest group first
        return Integer.valueOf(a2.getSongs().size()).compareTo(a1.getSongs().size());

    }
}

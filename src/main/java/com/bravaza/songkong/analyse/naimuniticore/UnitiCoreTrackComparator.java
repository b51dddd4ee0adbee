/*
 * Orders tracks by ascending numeric index (2 before 10); the scorer sorts track lists with it.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import java.util.Comparator;

public class UnitiCoreTrackComparator implements Comparator<UnitiCoreTrack>
{
    @Override
    public int compare(UnitiCoreTrack s1, UnitiCoreTrack s2)
    {
        return  Integer.valueOf(s1.getIndex()).compareTo(s2.getIndex());
    }
}

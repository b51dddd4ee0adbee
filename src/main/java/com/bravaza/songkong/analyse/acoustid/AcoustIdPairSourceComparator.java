package com.bravaza.songkong.analyse.acoustid;

import java.util.Comparator;

/**
 * Orders acoustid pairs by their number of sources, fewest first.
 */
public class AcoustIdPairSourceComparator implements Comparator<AcoustIdPair>
{
    @Override
    public int compare(AcoustIdPair first, AcoustIdPair second)
    {
        return Integer.compare(first.getSources(), second.getSources());
    }
}

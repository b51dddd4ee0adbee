package com.bravaza.songkong.analyse.naim;

import com.bravaza.amgschema.Release;
import com.google.common.base.Strings;

import java.util.Comparator;

/**
 * Orders the releases of an AllMusicGuide disc so that those with a UPC barcode come first, earliest release first.
 */
public class AmgReleaseComparator implements Comparator<Release>
{
    @Override
    public int compare(Release r1, Release r2)
    {
        boolean hasUpc1 = !Strings.isNullOrEmpty(r1.getUpc());
        boolean hasUpc2 = !Strings.isNullOrEmpty(r2.getUpc());
        if (hasUpc1 != hasUpc2)
        {
            return hasUpc1 ? -1 : 1;
        }
        String date1 = Strings.isNullOrEmpty(r1.getDate()) ? "9999" : r1.getDate();
        String date2 = Strings.isNullOrEmpty(r2.getDate()) ? "9999" : r2.getDate();
        return date1.compareTo(date2);
    }
}

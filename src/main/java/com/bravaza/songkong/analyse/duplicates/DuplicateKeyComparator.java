package com.bravaza.songkong.analyse.duplicates;

import java.util.Comparator;

/**
 * Compare keys based on sort key, we want all report duplicates for the same album to appear together so
 * just sort by these keys because the sort keys start with artist:album
 * whereas the keys could contain acoustid or discogs ids which will mix up the albums
 */
public class DuplicateKeyComparator implements Comparator<DuplicateKey>
{
    @Override
    public int compare(DuplicateKey dk1, DuplicateKey dk2)
    {
        // Sort keys are lowercased by createKey, so plain compareTo orders by artist and then
        // album regardless of case.
        return dk1.getSortKey().compareTo(dk2.getSortKey());
    }
}

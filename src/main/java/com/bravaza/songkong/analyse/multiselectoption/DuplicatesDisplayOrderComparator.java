/*
 * Orders Duplicateif constants by ascending display position, for use in Duplicateif.getOptions.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import java.util.Comparator;

public class DuplicatesDisplayOrderComparator implements Comparator<Duplicateif> {

    @Override
    public int compare(Duplicateif o1, Duplicateif o2) {
        return Integer.compare(o1.getDisplayOrder(),o2.getDisplayOrder());
    }
}

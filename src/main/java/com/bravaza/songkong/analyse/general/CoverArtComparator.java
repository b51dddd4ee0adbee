package com.bravaza.songkong.analyse.general;

import com.bravaza.songlayer.CoverArt;

import java.util.Comparator;

/**
 * Handles the correct sort order for Album Artwork Images
 */
public class CoverArtComparator implements Comparator<CoverArt> {


    @Override
    public int compare(CoverArt o1, CoverArt o2) {
         //Picture types beyond the known range are sorted as front cover
         int imageType1 = o1.getImageType();
         // Any type above LABEL_LOGO (20) is ranked as a front cover, with sort order 1. For
         // example, type 25 sorts before a back cover (type 4, order 2).
         if(o1.getImageType() > PictureTypeLabel.LABEL_LOGO.getType())
         {
           imageType1 = PictureTypeLabel.FRONT_COVER.ordinal();
         }

         int imageType2 = o2.getImageType();
         if(o2.getImageType() > PictureTypeLabel.LABEL_LOGO.getType())
         {
           imageType2 = PictureTypeLabel.FRONT_COVER.ordinal();
         }

         // Indexing values() works because each constant's type equals its ordinal.
         return PictureTypeLabel.values()[imageType1].getSortOrder().compareTo(PictureTypeLabel.values()[imageType2].getSortOrder());
    }
}

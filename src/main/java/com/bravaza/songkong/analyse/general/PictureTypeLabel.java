/*
 * Maps each picture type code from 0 to 20 to a resource-bundle message key and a display sort
 * order. Constants are declared in type order, so each ordinal equals its type, which lets
 * getLabelForPictureType and CoverArtComparator index values() directly by type. Sort order puts
 * front cover first, back cover second, then people pictures, and other, file icon and icon last.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.songkong.text.SongKongResourceBundle;

public enum PictureTypeLabel
{
    OTHER(0, "picturetype.0", 19),
    FILE_ICON(1, "picturetype.1", 20),
    ICON(2, "picturetype.2", 21),
    FRONT_COVER(3, "picturetype.3", 1),
    BACK_COVER(4, "picturetype.4", 2),
    LEAFLET(5, "picturetype.5", 9),
    MEDIA(6, "picturetype.6", 10),
    ARTIST(7, "picturetype.7", 3),
    ALBUM_ARTIST(8, "picturetype.8", 4),
    CONDUCTOR(9, "picturetype.9", 5),
    ORCHESTRA(10, "picturetype.10", 6),
    COMPOSER(11, "picturetype.11", 7),
    LYRICIST(12, "picturetype.12", 8),
    STUDIO(13, "picturetype.13", 11),
    DURING_RECORDING(14, "picturetype.14", 12),
    PERFORMANCE(15, "picturetype.15", 13),
    VIDEO(16, "picturetype.16", 14),
    FISH(17, "picturetype.17", 15),
    ILLUSTRATION(18, "picturetype.18", 16),
    BAND_LOGO(19, "picturetype.19", 17),
    LABEL_LOGO(20, "picturetype.20", 18);

    private int type;
    private String messageId;
    private int sortOrder;

    PictureTypeLabel(int type, String messageId, int sortOrder)
    {
        this.type = type;
        this.messageId = messageId;
        this.sortOrder = sortOrder;
    }

    public String getMsg()
    {
        return SongKongResourceBundle.getRb().getString(messageId);
    }

    public int getType()
    {
        return type;
    }

    /**
     * Boxed as Integer so callers can use compareTo on the result.
     */
    public Integer getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Indexes values() by type, so a type outside 0 to 20 throws ArrayIndexOutOfBoundsException.
     */
    public static String getLabelForPictureType(int type)
    {
        return PictureTypeLabel.values()[type].getMsg();
    }
}

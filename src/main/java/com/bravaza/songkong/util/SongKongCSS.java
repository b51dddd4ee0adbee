/*
 * Style class names for table and card headers, kept as shared constants.
 */
package com.bravaza.songkong.util;

public class SongKongCSS {
    public static final String SONGKONG_TABLE_HEADER = "songkong-table-header";

    public static final String SONGKONG_CARD_HEADER  = "songkong-card-header";
}

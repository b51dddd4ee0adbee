package com.bravaza.songkong.ui.startdialog.editsongs;

/**
 * Size thresholds used when saving new cover images
 */
public class ImageSizeDefaults
{
    /**
     * Passed as the minimum and maximum sizes when a cover image picked from disk is saved.
     */
    public static int MIN_IMAGE_SIZE = 200;
    public static int MAX_IMAGE_SIZE = 1200;
}

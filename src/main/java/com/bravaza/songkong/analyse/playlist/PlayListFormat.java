package com.bravaza.songkong.analyse.playlist;

import java.io.File;

/**
 * <p>Formats we support</p>
 */
public enum PlayListFormat
{
    /**
     * Suffixes are lowercase with a leading dot. Callers lowercase file names before comparing.
     */
    M3U(".m3u"), M3U8(".m3u8");

    private String fileSuffix;

    /**
     * @param fileSuffix file suffix of the format
     */
    private PlayListFormat(String fileSuffix)
    {
        this.fileSuffix = fileSuffix;
    }

    /**
     * @return file suffix of the format
     */
    public String getFileSuffix()
    {
        return fileSuffix;
    }

    /**
     * Tests if file is a playlist that we can work with
     * @param file
     * @return true if playlist type that we support
     */
    public static boolean isValidFileType(File file)
    {
        // The check is case-insensitive and accepts either ".m3u" or ".m3u8".
        return file.getName().toLowerCase().endsWith(PlayListFormat.M3U.getFileSuffix()) || file.getName().toLowerCase().endsWith(PlayListFormat.M3U8.getFileSuffix());
    }
}

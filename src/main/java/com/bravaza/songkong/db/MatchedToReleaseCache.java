package com.bravaza.songkong.db;

/**
 * Common code of the caches that record songs matched to a release
 */
public class MatchedToReleaseCache extends ReportCache
{
    /**
     * Cut a value to the size of its database column
     *
     * @param value     value, may be null
     * @param maxLength column size
     * @return value, or its first maxLength characters
     */
    protected static String substringValue(String value, int maxLength)
    {
        if (value != null && value.length() > maxLength)
        {
            return value.substring(0, maxLength);
        }
        return value;
    }
}

package com.bravaza.songkong.reports;

public class MacSambaSlashBug
{
    /** Converts the private-use character \uf022 found in filenames back to ':' for display
     */
    public static String convertFilenameForDisplay(String value)
    {
        // Null is returned unchanged, so callers can pass filenames that are not set.
        if(value==null)
        {
            return null;
        }
        return value.replace('\uf022',':');
    }
}

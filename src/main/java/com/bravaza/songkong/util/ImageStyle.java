package com.bravaza.songkong.util;

/**
 * Each getter returns a path relative to the page. Report pages sit one folder down, so they get a
 * "../" prefix that matches CssStyle.REPORTS_STYLE.
 */
public class ImageStyle
{
    /**
     * Icons used by each view, to get correct path remember to check for if in reports folder
     */
    private static String ICON                 = "songkong32.png";
    private static String HEADER               = "songkongheader.png";
    private static String HEADER_MEDIUM        = "songkongheader-medium.png";
    private static String HEADER_SMALL         = "songkongheader-small.png";


    
    /**
     * For example, true gives "../style/songkong32.png" and false gives "style/songkong32.png".
     */
    public static String getIcon(boolean isInReportsFolder)
    {
        if (isInReportsFolder)
        {
           return "../style/"+ICON;
        }
        else
        {
            return "style/"+ICON;
        }
    }

    public static String getHeaderImage(boolean isInReportsFolder)
    {
        if (isInReportsFolder)
        {
           return "../style/"+HEADER;
        }
        else
        {
            return "style/"+HEADER;
        }
    }

    /**
     * Medium sized header image
     *
     * @param isInReportsFolder
     * @return
     */
    public static String getHeaderImageMedium(boolean isInReportsFolder)
    {
        if (isInReportsFolder)
        {
            return "../style/"+HEADER_MEDIUM;
        }
        else
        {
            return "style/"+HEADER_MEDIUM;
        }
    }

    /**
     * Small sized header image
     * @param isInReportsFolder
     * @return
     */
    public static String getHeaderImageSmall(boolean isInReportsFolder)
    {
        if (isInReportsFolder)
        {
            return "../style/"+HEADER_SMALL;
        }
        else
        {
            return "style/"+HEADER_SMALL;
        }
    }

}

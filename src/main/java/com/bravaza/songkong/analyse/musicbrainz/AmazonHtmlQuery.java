package com.bravaza.songkong.analyse.musicbrainz;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles querying of Amazon
 * <p/>
 * <p/>Getting Amazon Images using Images.Amazon.com get the first digit is the region id
 * <p/>
 * 01 - US
 * 02 - United Kingdom
 * 03 - Germany
 * 09 - Japan
 */

public class AmazonHtmlQuery
{
    private static final String AMAZON_IMAGE_BASE_QUERY = "http://images.amazon.com/images/P/";


    //Possible reference in TEXT field, no attempt made to separate into country specific references
    private static Pattern extractAsinFromUrlPattern = Pattern.compile("^.*([A-Z0-9]{10})$");


    /**
     * @return image query
     */
    private static String getImageQuery()
    {
        return AMAZON_IMAGE_BASE_QUERY;
    }

    /**
     * @return server URL
     */
    private static String getServerURL()
    {
        return "http://amazon.com/";
    }

    /**
     * @param asin for amazon page
     * @return Link for viewing ASIN on Amazon website
     */
    public static String showAsinUrl(String asin)
    {
        return getServerURL() + "exec/obidos/ASIN/" + asin;
    }

    /**
     * Construct URL to be used for given album data
     *
     * @param imageSize    size of image
     * @param asin         for album cover
     * @param countryCode  country code
     * @return image url
     */
    public static URL createUrl(AmazonImageSize imageSize, String asin, AmazonCountryCode countryCode)
    {
        try
        {
            URL url = new URL(getImageQuery() + asin + countryCode.getQueryUrl() + "." + imageSize.getQueryUrl());
            return url;
        }
        catch (MalformedURLException mue)
        {
            // Rethrown unchecked so callers need no catch.
            throw new RuntimeException("should never happen");
        }
    }

    /**
     * Attempts to extract an asin from the MusicBrainz url
     *
     * @param url to extract ansin from
     * @return asin if found
     */
    public static String extractAsin(String url)
    {
        // The url must not be null. Because the match is anchored at the end, the ASIN is taken
        // only from the last ten characters, e.g. ".../ASIN/B000002UAU" gives B000002UAU.
        // Lowercase or a trailing slash means no match and null.
        Matcher m = extractAsinFromUrlPattern.matcher(url);
        if (m.find())
        {
            String asin = url.substring(m.start(1), m.end(1));
            return asin;
        }
        return null;
    }

    /**
     * Size of image
     */
    public static enum AmazonImageSize
    {
        SMALL("T"),
        MEDIUM("M"),
        LARGE("L");

        String imagePrefix;

        AmazonImageSize(String imagePrefix)
        {
            this.imagePrefix = imagePrefix;
        }

        public String getQueryUrl()
        {
            // For example, LARGE gives "LZZZZZZZ.jpg".
            return imagePrefix + "ZZZZZZZ.jpg";
        }
    }

    /**
     * Country Code used in the image query
     */
    public static enum AmazonCountryCode
    {
        US("01"),
        UK("02"),
        GERMANY("03"),
        JAPAN("09");

        String countryCode;

        AmazonCountryCode(String countryCode)
        {
            this.countryCode = countryCode;
        }

        public String getQueryUrl()
        {
            // The leading dot separates the code from the ASIN, e.g. JAPAN gives ".09".
            return "." + countryCode;
        }
    }

}

package com.bravaza.songkong.analyse.amazon;

import com.bravaza.songkong.ui.MainWindow;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonHtmlQuery
{
    private static final String AMAZON_IMAGE_BASE_QUERY = "http://images.amazon.com/images/P/";
    /**
     * The greedy prefix and the end anchor mean only the last 10 characters are captured, and only
     * if they are all uppercase letters or digits.
     */
    private static Pattern extractAsinFromUrlPattern = Pattern.compile("^.*([A-Z0-9]{10})$");

    /**
     *
     * @return the amazon base query url for image search
     */
    private static String getImageQuery()
    {
        return AMAZON_IMAGE_BASE_QUERY ;
    }

    /**
     *
     * @return the base site address for amazon
     */
    private static String getServerURL()
    {
        return "http://amazon.com/";
    }

    /**
     *
     * @param asin
     * @return url to show the asin in amazon
     */
    public static String showAsinUrl(String asin)
    {
        return getServerURL() + "exec/obidos/ASIN/" + asin;
    }

    /**
     *
     * @param imageSize
     * @return the query for the required image and country
     */
    public static URL createUrl(AmazonImageSize imageSize, String asin, AmazonCountryCode countryCode)
    {
        try
        {
            StringBuilder sb = new StringBuilder(AmazonHtmlQuery.getImageQuery() + asin+countryCode.getQueryUrl()+"."+imageSize.getQueryUrl());
            MainWindow.logger.finest("Image url is:" + sb);
            URL url = new URL(sb.toString());
            return url;
        }
        catch (MalformedURLException mue)
        {
            throw new RuntimeException("should never happen");
        }
    }

    /**
     * List of images available on Amazon
     *
     */
    public enum AmazonImageSize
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
            // Size letter followed by a fixed filler, e.g. MEDIUM gives "MZZZZZZZ.jpg".
            return imagePrefix +"ZZZZZZZ.jpg";
        }
    }

    /**
     * Supported Amazon Countries for Image Download, not complete list at the moment
     */
    public enum AmazonCountryCode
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
            // Prefixed with a dot so it separates from the asin, e.g. UK gives ".02".
            return "."+countryCode;
        }
    }

    /**
     * Extracts the ASIN Value from the URL
     *
     * @param url
     * @return asin if found else null
     */
    public static String extractAsin(String url)
    {
        Matcher m = extractAsinFromUrlPattern.matcher(url);
        // There is no match if the url is shorter than 10 characters or ends in a lowercase letter
        // or punctuation.
        if (m.find())
        {
            String asin = url.substring(m.start(1), m.end(1));
            MainWindow.logger.fine("Extracted:" + asin + " from " + url);
            return asin;
        }
        else
        {
            MainWindow.logger.fine("Nothing Extracted from " + url);
            return null;
        }
    }
}

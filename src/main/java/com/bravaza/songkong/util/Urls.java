/*
 * Holds fixed web addresses for the product pages, blog and social media links, most paired with
 * an icon image address.
 */
package com.bravaza.songkong.util;

public class Urls
{
    public static  final String SONGKONG_ICON = "https://tagvendor.example/images/songkong.png";
    public static  final String SONGKONG_PAGE = "https://www.tagvendor.example/songkong";
    public static  final String SONGKONG_MELCO_PAGE = "https://www.tagvendor.example/songkongformelco";


    public static  final String BRAVAZA_BLOG_ICON = "https://tagvendor.example/images/blogger.png";
    /**
     * Unlike the other addresses, this one uses plain http.
     */
    public static  final String BRAVAZA_BLOG_PAGE = "http://blog.tagvendor.example";

    public static  final String SONGKONG_FACEBOOK_ICON = "https://tagvendor.example/images/facebook.png";
    public static  final String SONGKONG_FACEBOOK_PAGE = "https://www.facebook.com/tagvendorapp";

    /**
     * Despite FACEBOOK in their names, these two constants point to the YouTube channel and its
     * icon.
     */
    public static  final String YOUTUBE_FACEBOOK_ICON = "https://tagvendor.example/images/youtube.png";
    public static  final String YOUTUBE_FACEBOOK_PAGE = "https://youtube.com/tagvendor";

}

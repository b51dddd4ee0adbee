/*
 * Relative image paths. The report variant goes up one folder, and the arrow images are resolved
 * under IMAGES.
 */
package com.bravaza.songkong.server.page;

public class HtmlImages
{
    public final static String IMAGES                 = "style/images";
    public final static String IMAGES_FROM_REPORT     = "../style/images";

    public final static String LEFT_GREY               = IMAGES  + "/left_grey.png";
    public final static String RIGHT_GREY              = IMAGES  + "/right_grey.png";

}

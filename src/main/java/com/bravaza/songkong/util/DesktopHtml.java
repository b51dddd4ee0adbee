package com.bravaza.songkong.util;

/**
 * Html related methods used by songkong desktop
 */
public class DesktopHtml
{

    /**
     * Wrap complete html docuemnt using specified content
     *
     * @param bodyContent
     * @return complete html text
     */
    public static String wrapHtml(String bodyContent)
    {
        // bodyContent goes in unchanged, and no body element is added around it.
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append(bodyContent);
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Wrap complete html docuemnt using specified content making text size 4
     *
     * @param bodyContent
     * @return
     */
    public static String wrapHtmlText4(String bodyContent)
    {
        // The font element closes before html, so its text size covers all of bodyContent.
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<font size='4'>");
        sb.append(bodyContent);
        sb.append("</font></html>");
        return sb.toString();
    }

    /**
     * Wrap complete html docuemnt using specified content making the width fit within the specified width
     *
     * @param bodyContent
     * @param width
     * @return
     */
    public static String wrapHtmlText(String bodyContent, int width)
    {
        // The width is in pixels. For example, ("x", 300) gives "<html><body
        // style='width:300px'>x</body></html>".
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<body style='width:");
        sb.append(width);
        sb.append("px'>");
        sb.append(bodyContent);
        sb.append("</body></html>");
        return sb.toString();
    }
}

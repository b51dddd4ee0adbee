package com.bravaza.songkong.util;

/**
 * Style elements, mainly css declarations and direct class names
 */
public class CssStyle
{
    
    /**
     * header for remote
     */
    public static String REMOTE_CLASS = "remote";

    /**
     * Two class names separated by a space, so an element using it gets both classes.
     */
    public static String SECTION_HEADING_CLASS = "sectionheading ui-corner-all";

    public static String FOOTER_CLASS = "footer";

    /**
     * Third Level indent
     */
    public static String INDENTED_TEXT_FIELD3 = "indentedtextfield3";

    public static String LICENSE_INPUTFIELD_CLASS = "licenseinputfield";

    public static String FOOTERCONTENT_CLASS = "footercontent";

    public static String FOOTERLINK_CLASS = "footerlink";

    public static String DELETE_CRITERIA_CLASS = "delete_criteria";

    public static String GENRE_GREY_LIST_CLASS = "genre_grey_list";

    public static String VERY_SMALL_INPUT_FIELD_CLASS = "verysmallinputfield";
    public static String SMALL_INPUT_FIELD_CLASS      = "smallinputfield";
    public static String MEDIUM_INPUT_FIELD_CLASS     = "mediuminputfield";
    public static String LARGE_INPUT_FIELD_CLASS      = "largeinputfield";
    public static String VERY_LARGE_INPUT_FIELD_CLASS = "verylargeinputfield";

    public static String DELETE_AUDIOFORMAT_CLASS = "delete_audioformat";

    /**
     * A word or phraes on the side of a button
     */
    public static String SIDE_TEXT_BUTTON = "side_text_button";

    /**
     * Folder for css
     */
    public static String STYLE         = "style/";
    /**
     * Pages in the reports folder are one level down, so they reach the style folder through
     * "../".
     */
    public static String REPORTS_STYLE = "../style/";

    /**
     * Raising the ?v= suffix changes the URL, so browsers fetch the new file instead of a cached
     * copy. Keep it in step with JavascriptStyle.
     */
    public static String SONGKONG_CSS    = "songkong.css?v=12.10";
    public static String GOOGLEFONTS_CSS = "googlefonts.css?v=12.10";
    public static String JQUERY_CSS      = "jquery/ui/css/smoothness/jquery-ui-1.9.2.custom.css?v=12.10";
    public static String JSTREE_CSS      = "jstree/themes/style.css?v=12.10";
    public static String BOOTSTRAP_CSS   = "bootstrap/bootstrap.min.css?v=12.10";

    /**
     * Classes used by hyperlinks for music player purposes
     */
    public static String LARGE_ARTWORK_CLASS = "largeartwork";

    /**
     * Formats class selector, this could be ambiguous as there could also be an id with this name but we should try not to
     * do that
     *
     * @return the class selector
     */

    public static String c(String cssClass)
    {
        // For example, "footer" gives ".footer".
        return "." + cssClass;
    }
}

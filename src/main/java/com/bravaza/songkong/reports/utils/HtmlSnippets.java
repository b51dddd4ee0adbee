/*
 * Builds the shared HTML scaffolding for report pages with j2html: a noscript warning, the html
 * root element, the head element that links stylesheets, scripts and icons, and a whole page with
 * doctype. The root element carries namespace and language attributes plus a Bootstrap theme
 * attribute. That theme is worked out afresh on each call from the appearance preference, so a
 * page takes the setting in force when it is built. Two heads exist, one per asset location
 * (standard and report), and their lists run in parallel. getHtmlStart gives the same opening tag
 * as a string for pages written as text.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.base.Strings;
import com.bravaza.songkong.laf.DarkMode;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.server.FontAwesomeCss;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.HtmlStyle;
import com.bravaza.songkong.util.ImageStyle;
import com.bravaza.songkong.util.JavascriptStyle;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import javax.swing.text.html.HTML;

import static com.bravaza.songkong.util.Html.ICON;
import static com.bravaza.songkong.util.Html.SHORTCUT_ICON;
import static com.bravaza.songkong.util.Html.STYLESHEET;
import static com.bravaza.songkong.util.Html.attr;
import static com.bravaza.songkong.util.Html.elStartOpen;
import static com.bravaza.songkong.util.Html.startAttr;
import static com.bravaza.songkong.util.HtmlMimeType.MIMETYPE_CSS;
import static com.bravaza.songkong.util.HtmlMimeType.MIMETYPE_JAVASCRIPT;
import static com.bravaza.songkong.util.HtmlMimeType.MIMETYPE_PNG;
import static j2html.TagCreator.h1;
import static j2html.TagCreator.head;
import static j2html.TagCreator.link;
import static j2html.TagCreator.meta;
import static j2html.TagCreator.noscript;
import static j2html.TagCreator.script;

/**
 * Contains standard HTML snippets used in reports
 *
 */
public class HtmlSnippets
{

    /**
     * Warning users Javascript is needed to view blocks in report that are initially hidden
     */
    public static String noJavascriptWarning()
    {
        // Rendered to a string with a trailing newline so it can be joined straight into a page
        // built by string concatenation.
        return noscript(h1("This reportFile will not be navigable without Javascript, please enabled Javascript").withStyle("color:#FF0000;")).render() + "\n";
    }

    /**
     * Warning users Javascript is needed to view blocks in report that are initially hidden
     */
    public static Tag noJavascriptWarningAsTag()
    {
        // Same element as noJavascriptWarning but left unrendered so it can be nested in a j2html
        // tree; keep the two texts in step.
        return noscript(h1("This reportFile will not be navigable without Javascript, please enabled Javascript").withStyle("color:#FF0000;"));
    }

    /**
     * HTML element containing the given head and body
     */
    public static ContainerTag getHtml(Tag head, Tag body)
    {
        // The theme attribute name comes from BSData and its value from getBootstrapTheme, read at
        // call time; getHtmlStart writes the same four attributes and must be kept in step.
        return TagCreator.html(head, body).attr(Html.XMLNS, HtmlStyle.HTML_NAMESPACE).attr(Html.XML_LANG, HtmlStyle.LANG_EN).attr(Html.LANG, HtmlStyle.LANG_EN).attr(BSData.bsDataTheme(), getBootstrapTheme());
    }

    /**
     * Returns only "dark" or "light". The appearance preference is matched by case-sensitive
     * substring, so "Dark Blue" counts as dark.
     */
    public static String getBootstrapTheme()
    {
        // nullToEmpty lets the contains checks below run on an unset preference; an empty value
        // falls through to "light" on every platform.
        String appearance = Strings.nullToEmpty(GeneralPreferences.getInstance().getAppearance());

        //On OS X a System appearance follows the Mac Dark Mode setting
        if(Platform.isOSX())
        {
            // The order of checks matters: a value containing both "Dark" and "Light" gives "dark"
            // because the Dark test runs first.
            if(appearance.contains("Dark"))
            {
                return "dark";
            }
            else if(appearance.contains("Light"))
             {
                 return "light";
             }
            else if(appearance.contains("System"))
            {
                // For a System appearance the live OS dark mode setting is read each time, so the
                // result can change between pages without any preference change.
                if(DarkMode.isMacDarkModeEnabled())
                {
                    return "dark";
                }
                else
                {
                    return "light";
                }
            }
            else
            {
                return "light";
            }
        }
        else
        {
            // Off OS X only the substring "Dark" is tested, so a "System" appearance there gives
            // "light".
            return appearance.contains("Dark") ? "dark" : "light";
        }
    }

    /**
     * @return doctype and opening html tag
     */
    public static String getHtmlStart()
    {
        // The html element is left open: the caller appends head, body and the closing tag.
        // Attributes match getHtml, including the per-call theme value.
        return "<!DOCTYPE html>\n" + elStartOpen(HTML.Tag.HTML) + startAttr(Html.XMLNS, HtmlStyle.HTML_NAMESPACE) + attr(Html.XML_LANG, HtmlStyle.LANG_EN) + attr(Html.LANG, HtmlStyle.LANG_EN) + attr(BSData.bsDataTheme(), getBootstrapTheme()) + Html.elStartCloseN();
    }

    /**
     * Viewport meta name and content, shared by both head builders.
     */
    public static final String VIEWPORT = "viewport";
    public static final String VIEWPORT_WIDTH_DEVICE_WIDTH_INITIAL_SCALE_1_0 = "width=device-width, initial-scale=1.0";

    /**
     * Header using the standard style locations
     */
    public static ContainerTag getHead() {
        // Asset paths are CssStyle.STYLE plus each file constant. Browsers run these non-async
        // scripts in the listed order, so jQuery must stay ahead of jQuery UI, jstree and
        // Bootstrap below it.
        return head(
                meta().withContent(HtmlStyle.META_CONTENT).attr(HtmlStyle.META_HTTP_EQUIV, HtmlStyle.META_CONTENT_TYPE),
                meta().withName(VIEWPORT).withContent(VIEWPORT_WIDTH_DEVICE_WIDTH_INITIAL_SCALE_1_0),
                link().withHref(CssStyle.STYLE+ FontAwesomeCss.FONT_AWESOME_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.STYLE+ FontAwesomeCss.FONT_AWESOME_BRANDS_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.STYLE+ FontAwesomeCss.FONT_AWESOME_LIGHT_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.STYLE+ FontAwesomeCss.FONT_AWESOME_SOLID_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.STYLE + FontAwesomeCss.FONT_AWESOME_CUSTOM_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.STYLE+ CssStyle.GOOGLEFONTS_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.STYLE + CssStyle.JQUERY_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.STYLE + CssStyle.JSTREE_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.STYLE+ CssStyle.BOOTSTRAP_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.STYLE + CssStyle.SONGKONG_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                script().withSrc( JavascriptStyle.SONGKONG).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.JQUERY).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.JQUERY_UI).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.JSTREE).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.BOOTSTRAP).withType(MIMETYPE_JAVASCRIPT),
                link().withRel(SHORTCUT_ICON).withHref(ImageStyle.getIcon(false)).withType(MIMETYPE_PNG),
                //Tab icon
                link().withRel(ICON).withHref(ImageStyle.getIcon(false)).withType(MIMETYPE_PNG)
        );
    }

    /**
     * Header using the report style locations
     */
    public static ContainerTag getHeadForReports() {
        // Mirrors getHead entry for entry but prefixes assets with CssStyle.REPORTS_STYLE, uses
        // the REPORTS_ script constants and passes true to getIcon; add any new asset to both
        // lists.
        return head(
                meta().withContent(HtmlStyle.META_CONTENT).attr(HtmlStyle.META_HTTP_EQUIV, HtmlStyle.META_CONTENT_TYPE),
                meta().withName(VIEWPORT).withContent(VIEWPORT_WIDTH_DEVICE_WIDTH_INITIAL_SCALE_1_0),
                link().withHref(CssStyle.REPORTS_STYLE + FontAwesomeCss.FONT_AWESOME_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.REPORTS_STYLE + FontAwesomeCss.FONT_AWESOME_BRANDS_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.REPORTS_STYLE + FontAwesomeCss.FONT_AWESOME_LIGHT_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.REPORTS_STYLE + FontAwesomeCss.FONT_AWESOME_SOLID_CSS).withRel(STYLESHEET),
                link().withHref( CssStyle.REPORTS_STYLE + FontAwesomeCss.FONT_AWESOME_CUSTOM_CSS).withRel(STYLESHEET),
                link().withHref(CssStyle.REPORTS_STYLE + CssStyle.GOOGLEFONTS_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.REPORTS_STYLE + CssStyle.JQUERY_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.REPORTS_STYLE + CssStyle.JSTREE_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.REPORTS_STYLE+CssStyle.BOOTSTRAP_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),
                link().withHref(CssStyle.REPORTS_STYLE + CssStyle.SONGKONG_CSS).withRel(STYLESHEET).withType(MIMETYPE_CSS),

                script().withSrc(JavascriptStyle.REPORTS_SONGKONG).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.REPORTS_JQUERY).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.REPORTS_JQUERY_UI).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.REPORTS_JSTREE).withType(MIMETYPE_JAVASCRIPT),
                script().withSrc(JavascriptStyle.REPORTS_BOOTSTRAP).withType(MIMETYPE_JAVASCRIPT),
                link().withRel(SHORTCUT_ICON).withHref(ImageStyle.getIcon(true)).withType(MIMETYPE_PNG),
                //Tab icon
                link().withRel(ICON).withHref(ImageStyle.getIcon(true)).withType(MIMETYPE_PNG)
        );
    }

    /**
     * Creates a standard reportFile, with header and body, and doctype
     */
    public static String createPage(Tag body)
    {
        // The doctype goes first, then the rendered html element built with getHead, so pages from
        // here use the standard asset locations, not the report ones.
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>");
        sb.append(Html.rendern(HtmlSnippets.getHtml(HtmlSnippets.getHead(), body)));
        return sb.toString();
    }
}

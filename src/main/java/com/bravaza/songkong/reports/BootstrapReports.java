/*
 * Builds the shared HTML frame of every report page as strings and j2html tags. getReportPageStart
 * writes the document start, head, body, no-script warning, a fixed-top navbar header and an
 * opening main container, plus a warning alert for previews. getReportPageEnd closes that main
 * element, adds the footer and closes body and html, so the two must be used as a pair around the
 * page content. The header and footer load images from a relative ../style folder, so each page is
 * expected to sit one folder below it.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import javax.swing.text.html.HTML;

import static j2html.TagCreator.*;

public class BootstrapReports
{
    /**
     * Main Constants for reports and errors etc
     */
    public static final String SONGKONG = "SongKong";
    public static final String BLOG = "Blog";
    public static final String FACEBOOK = "Facebook";
    public static final String YOUTUBE= "YouTube";

    /**
     * The 75px top padding leaves room for the header navbar, which is fixed to the top. With a
     * null onloadFunction the body gets no onload attribute; otherwise the value is inserted as is
     * inside single quotes.
     */
    private static String getBodyStart(String onloadFunction) {
        if(onloadFunction!=null) {
            return  String.format("<body style='padding-top:75px;' class='remote' onload='%s'>\n",onloadFunction);
        }
        else {
            return String.format("<body style='padding-top:75px;' class='remote'>\n");
        }
    }

    /**
     * Closes the main element left open by getReportPageStart before the footer, so the footer
     * sits outside the page's content container.
     */
    public static String getReportPageEnd()
    {
        return "</main>\n"
                + Html.rendern(getFooter())
                + Html.elCloseN(HTML.Tag.BODY)
                + Html.elCloseN(HTML.Tag.HTML);
    }

    /**
     * Steps must stay in this order because each appends markup nested inside the last: head,
     * body, warning, header, then main. The main element is left open for the caller's content.
     */
    public static String getReportPageStart(boolean isPreview, String pageTitle, ContainerTag menuItems, String onloadFunction)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(HtmlSnippets.getHtmlStart() + Html.rendern(HtmlSnippets.getHeadForReports()));
        sb.append(getBodyStart(onloadFunction));
        sb.append(span(HtmlSnippets.noJavascriptWarningAsTag()).render() +"\n");
        sb.append(Html.rendern(createReportHeader(pageTitle,menuItems)));
        sb.append(String.format("<main class='" + BSGrid.BS_CONTAINER_FLUID + "'>\n"));
        // For a preview the danger alert is the first thing inside main, above all report content.
        if (isPreview)
        {
            sb.append(Html.rendern(BSAlert.getDangerAlert(InfoMessage.MSG_PREVIEW_REPORT.getMsg())));
        }
        return sb.toString();
    }

    /**
     * The toggler button collapses and expands the element with id navbarContent, so menuItems
     * should carry that id for the narrow-screen menu to work. The brand link shows the logo at 30
     * by 30 and the page name beside it.
     */
    public static ContainerTag createReportHeader(String pageName, ContainerTag menuItems)
    {

        ContainerTag header=
         header(

                 // Navigation Bar
                 div(
                         // Brand Logo
                        a(
                               img().withSrc("../style/songkong32.png").withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK,"align-top").attr(Html.WIDTH ,"30").attr(Html.HEIGHT,"30")  ,
                                new Text(pageName)
                        ).withHref("#").withClass("navbar-brand"),
                         button(
                                 span().withClass("navbar-toggler-icon")
                         ).withClass("navbar-toggler").withType(Html.BUTTON)
                                 .attr(BSData.bsDataToggle(), BSNav.bsCollapse()).attr(BSData.bsDataTarget(), "#navbarContent")
                                 .attr("aria-controls", "navbarContent").attr("aria-expanded", "false").attr("aria-label", "Toggle navigation")
                         , menuItems


                 ).withClasses("navbar","navbar-expand-lg","navbar-dark",BSGrid.BS_CONTAINER_FLUID,BSNav.BS_FIXED_TOP).withStyle("background-color:#5a708d;")
         );

        return header;
    }

    /**
     * The label argument is not written into the markup; only the 32 by 32 image shows, and the
     * link opens in a new browsing context.
     */
    private static ContainerTag createHrefWithImage(String label,String url,String imageUrl)
    {
        return a(
                 img().withSrc(imageUrl).attr(Html.HEIGHT,"32").attr(Html.WIDTH,"32")
          ).withHref(url).withTarget(Html.BLANK).withClasses(BSButton.bsButton(), BSButton.BS_BUTTON_OUTLINE_LINK, CssStyle.FOOTERLINK_CLASS);
    }

    /**
     * The footer stacks a subheading image over a centred block with the version title and three
     * icon links.
     */
    public static ContainerTag getFooter()
    {
        return  footer(
                img().withSrc("../style/subheading.png").withClass(CssStyle.FOOTER_CLASS),
                div(
                        span(License.getVersionForTitle()).withClasses(BSText.BS_TEXT_BODY_SECONDARY),
                        nav(
                                iffElse(SongKong.songKong.config.isN1New() || SongKong.songKong.config.isN1Old() || LicenseType.isMelco(),
                                        createHrefWithImage("SongKong", "https://www.vendor.example/appformelco", "https://vendor.example/images/app.png") ,
                                        createHrefWithImage("SongKong", "https://www.vendor.example/app", "https://vendor.example/images/app.png")



                                ),
                                createHrefWithImage("Facebook", "https://www.facebook.com/exampletagger", "https://vendor.example/images/facebook.png"),
                                createHrefWithImage("YouTube", "https://youtube.com/examplechannel", "https://vendor.example/images/youtube.png")
                        )
                ).withClasses(BSText.BS_TEXT_CENTER, CssStyle.FOOTERCONTENT_CLASS)




        );


    }
}

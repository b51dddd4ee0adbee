/*
 * Builds the HTML for the Help/About screen. createPage puts together a navbar, a tab header with
 * two tabs and their two panes, and wraps them in main, footer and body. The about pane shows a
 * table of version and license details taken from static MainWindow and LicenseType state, plus
 * alerts and action buttons. The license pane shows the installed license.txt. Every form on the
 * page posts back to getFormAction.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.ImageStyle;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import javax.swing.text.html.HTML;

import static j2html.TagCreator.*;

/**
 * Header text is produced separately from createPage, so the two are assembled independently.
 */
public class AboutPage extends AbstractPage
{
    /**
     * Each MENU_ id is passed both to a tab creator and to the matching createTabPane call, which
     * is what links a tab header to its pane; the two must stay in step.
     */
    private static final String MENU_ABOUT ="menu_about";
    private static final String MENU_LICENSE = "menu_license";
    private static final String TAB_ABOUT ="tab_about";
    private static final String TAB_LICENSE = "tab_license";

    @Override
    public String getHeaderText()
    {
        // Emits only the document start, head, an opened BODY element, the no-JavaScript warning
        // and the header image; nothing here closes the body.
        StringBuilder line = new StringBuilder();
        line.append(HtmlSnippets.getHtmlStart());
        line.append(Html.rendern(HtmlSnippets.getHead()));
        line.append(Html.elOpenN(HTML.Tag.BODY));
        line.append(HtmlSnippets.noJavascriptWarning());
        line.append(Html.rendern(img().withSrc(ImageStyle.getHeaderImage(false))));
        return line.toString();
    }

    /**
     * @return action the forms post to
     */
    public String getFormAction()
    {
        // Shared by all three OK forms and both about-tab button layouts, so changing it reroutes
        // every submit on this page.
        return "/about.process";
    }

    /**
     * Create the about page
     *
     * @param errorMessages
     * @param okMessages
     * @return
     */
    @Override
    public String createPage(String errorMessages, String okMessages, String warnMessages, String infoMessages)
    {
        // Any runtime failure is logged to the window logger, the command-line log and stderr,
        // then rethrown so the caller still sees it.
        try
        {
            ContainerTag navbar = BSNavbarHelper.createFullHeader(TextLabel.MENU_HELPABOUT.getMsg(), true, true, true, false, true, true, true);
            ContainerTag menu = TabbedPage.createDefaultTab(TextLabel.MENU_HELPABOUT, TAB_ABOUT, MENU_ABOUT);
            ContainerTag tabs = BSNav.createTabHeader(menu,
                                                    TabbedPage.createTab(TextLabel.ABOUT_LICENSE, TAB_LICENSE, MENU_LICENSE));
            // Both panes are built on every request, even though only one is shown at a time.
            ContainerTag tabContent = BSNav.createTabContent(createMenuAbout(errorMessages, okMessages),
                                               createMenuLicense(errorMessages, okMessages));

            ContainerTag main = getMain(tabs, tabContent);
            ContainerTag footer = getStandardFooter();
            ContainerTag body = getBody(navbar, main, footer);
            // The finished body is handed to HtmlSnippets to produce the full page string.
            String page = HtmlSnippets.createPage(body);
            return page;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            CmdLogger.logError(ex.getClass()+":"+ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Create about content
     *
     * @param errorMessages
     * @param okMessages
     * @return
     */
    private ContainerTag createMenuAbout(String errorMessages, String okMessages)
    {
        // License dates are expected as "yyyy-MM-dd HH:mm:ss" and redisplayed as day/short month
        // name/year. MMM prints text from the default locale, so the displayed month depends on
        // it.
        DateTimeFormatter parseDateFormatter= DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter parseBuildDateFormatter= DateTimeFormatter.ofPattern("dd/MM/yyyy");
        DateTimeFormatter displayDateFormatter= DateTimeFormatter.ofPattern("dd/MMM/yyyy");

        // These stay null when a value is empty or parsing fails; the null checks in the table
        // below then drop the matching rows.
        String buildDateValue = null;
        String formattedPurchaseDate = null;
        String formattedExpiryDate = null;
        // One try covers all three parses, so a failure stops at that point. For example, a bad
        // expiry string still leaves the purchase date formatted, but no expiry row.
        try
        {
            LocalDate buildDate = LocalDate.parse("15/10/2026",parseBuildDateFormatter);
            buildDateValue = displayDateFormatter.format(buildDate);

            // The expiry date is only looked at when a creation date exists, so an expiry alone is
            // never shown.
            if(!Strings.isNullOrEmpty(MainWindow.licenseCreationDate))
            {
                LocalDateTime purchaseDate = LocalDateTime.parse(MainWindow.licenseCreationDate,parseDateFormatter);
                formattedPurchaseDate = displayDateFormatter.format(purchaseDate);

                if(!Strings.isNullOrEmpty(MainWindow.licenseExpiryDate))
                {
                    LocalDateTime expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate,parseDateFormatter);
                    formattedExpiryDate = displayDateFormatter.format(expiryDate);
                }
            }
        }
        catch(Exception ex)
        {
            // A parse error is logged and the page still renders, just without the affected rows.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

        // A reverted license replaces any error message passed in rather than adding to it.
        if(LicenseType.isLicenseReverted())
        {
            errorMessages = InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg();
        }

        // Rows are added with iff, so each appears only when its license condition holds. The
        // licensed-to, purchase and expiry rows are hidden for lite and Melco-lite licenses. When
        // an expiry date is present, iffElse shows the buy-updates form, the check-for-updates
        // control and OK inline; otherwise only the OK form is shown.
        return BSNav.createTabPane(MENU_ABOUT,true, div(
            table(
                    tr(td(b(TextLabel.ABOUT_VERSION.getMsg())), td(License.getVersion())),
                    tr(td(b(TextLabel.ABOUT_BUILD_VERSION.getMsg())), td("1207")),
                    tr(td(b(TextLabel.ABOUT_BUILD_DATE.getMsg())), td(buildDateValue)),
               iff(LicenseType.isMelcoLite(),tr(td(b(TextLabel.ABOUT_LICENSE_TYPE.getMsg())), td(License.getLicenseName()))),
                iff(SongKong.songKong.config.isN1New() && Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseEmail()),tr(td(b(TextLabel.ABOUT_LICENSE_TYPE.getMsg())), td("None"))),
                iff(!SongKong.songKong.config.isN1New() && LicenseType.isLite(),tr(td(b(TextLabel.ABOUT_LICENSE_TYPE.getMsg())), td(License.getLicenseName()))),
                iff(LicenseType.isStandard(),tr(td(b(TextLabel.ABOUT_LICENSE_TYPE.getMsg())), td(License.getLicenseName()))),
                iff(LicenseType.isPremiumOrProOrMelco(),tr(td(b(TextLabel.ABOUT_LICENSE_TYPE.getMsg())), td(License.getLicenseName()))),
                iff(!LicenseType.isLite() && !LicenseType.isMelcoLite(),tr(td(b(TextLabel.ABOUT_LICENSED_TO.getMsg())), td(LicensePreferences.getInstance().getLicenseEmail()))),
                iff(!LicenseType.isLite() && !LicenseType.isMelcoLite() && formattedPurchaseDate != null,tr(td(b(TextLabel.ABOUT_PURCHASEDATE.getMsg())), td(formattedPurchaseDate))),
                iff(!LicenseType.isLite() && !LicenseType.isMelcoLite() && formattedExpiryDate != null,tr(td(b(TextLabel.ABOUT_VERSIONEXPIRY.getMsg())), td(formattedExpiryDate)))
            ).withClasses(BSTable.BS_TABLE),
            createAlerts(errorMessages, okMessages,null,null),
             iffElse(!LicenseType.isLite() && !LicenseType.isMelcoLite() && formattedExpiryDate != null,div(
                    form().withAction("https://www.shop.example/product/buy_updates.jsp").withStyle("display:inline-block").withTarget(Html.BLANK).with(
                        input().withValue(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg()).withType(Html.SUBMIT).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary())
                    ),
                    CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates",BSButton.bsButton()+" "+BSButton.bsButtonSecondary()+" "+ BSMargin.margin("s",2)+" "+ BSMargin.margin("e",1)).withStyle("display:inline-block"),
                   form().withAction(getFormAction()).withName("process").withId("process").withMethod(Html.POST).with(addOKSubmitButton()).withStyle("display:inline-block")
                ),form().withAction(getFormAction()).withName("process").withId("process").withMethod(Html.POST).with(addOKSubmitButton()))
        ));
    }

    /**
     * Create License Tab
     *
     * @return
     */
    private ContainerTag createMenuLicense(String errorMessages, String okMessages)
    {
        // Keeps a defined value if reading fails.
        String content = "";
        try
        {
            // ISO-8859-1 maps every byte to a character, so any file contents decode without
            // error.
            content = new String(Files.readAllBytes(FolderCopying.getFileFromInstallAppFolder("license.txt")), StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            // Only an IOException is caught here; the pane still renders with this notice in place
            // of the text.
            content = "License File is Missing";
        }
        // The about pane is created with true and this pane with false, matching createDefaultTab
        // being used only for the about tab.
        return BSNav.createTabPane(MENU_LICENSE,false,div(
                textarea(content).attr(Html.ROWS, 20).attr(Html.READONLY,"true").withStyle("min-width: 100%"),
                form().withAction(getFormAction()).withName("process").withId("process").withMethod(Html.POST).with(addOKSubmitButton())
        ));
    }

}

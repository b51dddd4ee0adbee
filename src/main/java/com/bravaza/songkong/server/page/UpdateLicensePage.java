/*
 * Renders the page where a user enters license details: an email and two key fields, posted to
 * /license.process. The four-argument createPage fills the fields from the stored license
 * preferences and hands off to the six-argument version, which builds the whole page. Depending on
 * the license type, that version adds a link to buy a license or to buy version upgrades, each
 * next to a check-for-updates control. If building the page throws, the exception is logged to
 * both loggers and rethrown. getHeaderText separately returns a raw document prefix that ends with
 * the header image.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.ImageStyle;

import java.util.logging.Level;

import javax.swing.text.html.HTML;

import static com.bravaza.songkong.server.bootstrap.BSCard.getCard;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardBody;
import static com.bravaza.songkong.server.bootstrap.BSMargin.margin;
import static com.bravaza.songkong.server.bootstrap.BSNavbarHelper.createFullHeader;
import static com.bravaza.songkong.util.Html.POST;
import static com.bravaza.songkong.util.Html.elOpenN;
import static com.bravaza.songkong.util.Html.rendern;
import static j2html.TagCreator.*;

public class UpdateLicensePage extends AbstractPage
{

    public String getHeaderText()
    {
        // The body element is opened here but never closed, so whatever uses this text must add
        // the rest of the page and the closing tags.
        return HtmlSnippets.getHtmlStart()
                + rendern(HtmlSnippets.getHead())
                + elOpenN(HTML.Tag.BODY)
                + HtmlSnippets.noJavascriptWarning()
                + rendern(
                        img().withSrc(
                                ImageStyle.getHeaderImage(false))
                );
    }

    public String createPage(String error, String success, String warning, String info)
    {
        // The info argument is dropped. The three stored preference values become the starting
        // field values, so the form opens showing the saved license.
        return createPage(error, success, warning,
                LicensePreferences.getInstance().getLicenseEmail(),
                LicensePreferences.getInstance().getLicenseKey1(),
                LicensePreferences.getInstance().getLicenseKey2());
    }


    public String createPage(String error, String success, String warning, String licenseEmail,String licenseGuid1, String licenseGuid2)
    {
        try
        {
            // An info alert about entering the license always comes first. Only error and warning
            // are passed to createAlerts, so this page never shows a success message.
            String page = HtmlSnippets.createPage(
                    getBody(createFullHeader(TextLabel.MENU_INSTALLFULLLICENSE.getMsg(),
                                    true, true,true, true, false, true, true),
                            getMain(
                                    BSAlert.getInfoAlert(InfoMessage.MSG_ENTER_LICENSE_REMOTE_INFO.getMsg()),
                                    createAlerts(error, null, warning, null),
                                    getCard(getCardBody(
                                            div(
                                                    form(
                                                            div(
                                                                    addBSInputField(UserOption.LICENSE_EMAIL, licenseEmail, CssStyle.LICENSE_INPUTFIELD_CLASS),
                                                                    addBSInputField(UserOption.LICENSE_GUID1, licenseGuid1, CssStyle.LICENSE_INPUTFIELD_CLASS),
                                                                    addBSInputField(UserOption.LICENSE_GUID2, licenseGuid2, CssStyle.LICENSE_INPUTFIELD_CLASS)
                                                            ),
                                                            addCancelSubmitButton(),
                                                            addSubmitButton("save", TextLabel.SAVEBUTTON, false),
                                                            iffElse(
                                                                    LicenseType.isLite() || LicenseType.isMelcoLite(),
                                                                    iffElse(
                                                                            SongKong.songKong.config.isN1(),
                                                                            span(
                                                                                    addOpenInNewTabButton(TextLabel.ABOUT_BUY_LICENSE.getMsg(), "https://www.vendor.example/app-partner/buy.jsp"),
                                                                                    CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates",
                                                                                                    BSButton.bsButton()
                                                                                                    +
                                                                                                    " " +
                                                                                                    BSButton.bsButtonSecondary()
                                                                                                    +
                                                                                                    " " +
                                                                                                    margin("s", 2)).withStyle("display:inline-block")
                                                                            )
                                                                            ,
                                                                            span(
                                                                                    addOpenInNewTabButton(TextLabel.ABOUT_BUY_LICENSE.getMsg(), "https://www.vendor.example/app/buy.jsp"),
                                                                                    CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates",
                                                                                                    BSButton.bsButton()
                                                                                                    +
                                                                                                    " " +
                                                                                                    BSButton.bsButtonSecondary()
                                                                                                    +
                                                                                                    " " +
                                                                                                    margin("s", 2)).withStyle("display:inline-block")
                                                                            )
                                                                    ),
                                                                    span(
                                                                            addOpenInNewTabButton(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg(), "https://www.vendor.example/app/buy_updates.jsp"),
                                                                            CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates",
                                                                                            BSButton.bsButton()
                                                                                            +
                                                                                            " " +
                                                                                            BSButton.bsButtonSecondary()
                                                                                            +
                                                                                            " " +
                                                                                            margin("s", 2)).withStyle("display:inline-block")
                                                                    )
                                                            )
                                                    ).withAction("/license.process")
                                                            .withName("process")
                                                            .withId("process")
                                                            .withMethod(POST)
                                            )))),
                                    getStandardFooter()
                            ));
            return page;
        }
        catch (Exception ex)
        {
            // The window logger gets the full stack trace, and the command-line log gets the
            // exception class and message. The same exception is then rethrown so callers still
            // see the failure. This compiles without a throws clause because the try block can
            // only throw unchecked exceptions.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }

    }
}

/*
 * Builds the first support-files confirmation page: an info alert, a card with a bold and a plain
 * explanation, and a form whose options hold only alerts plus Next, Cancel and help buttons,
 * posted to the route from getFormAction. createPage assembles the page through the AbstractPage
 * helpers getBody, getMain and getStandardFooter, renders it with HtmlSnippets.createPage, and on
 * any exception logs to both loggers before rethrowing.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Confirms if support file should be created
 */
public class CreateSupportFilesPage extends AbstractPage
{
    private static final String MENU_STANDARD = "menu_standard";

    /**
     *  The Form field names
     */
    public static final String FORUM_URL = "forumUrl";
    public static final String USER_MSG = "userMsg";

    private List<Path> path;

    public CreateSupportFilesPage(List<Path> path)
    {
        this.path = path;
    }

    @Override
    public String getHeaderText()
    {
        // The title is empty; getHeader supplies the navbar label instead.
        return "";
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createNextCancelHeader(TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg());
    }

    @Override
    public String createPage(String errorMessage, String successMessage, String warningMessage, String infoMessage)
    {
        try
        {
            // Unlike the forum-topic page, there is no input field and no file details here, so
            // submitting sends only the button that was pressed.
            Tag body = getBody(
                    getHeader(),
                    getMain(
                            BSAlert.getInfoAlert(InfoMessage.MSG_CREATE_SUPPORT_FILES_ONE.getMsg()),
                            BSCard.getCard(
                                    BSCard.getCardBody(
                                            div(
                                                    p(
                                                            b(InfoMessage.MSG_CREATE_SUPPORT_FILES_TWO.getMsg())
                                                    ),
                                                    p(InfoMessage.MSG_CREATE_SUPPORT_FILES_THREE.getMsg())
                                            ),
                                            div(
                                                TabbedPage.addFormAction(
                                                        form(
                                                                createOptions(errorMessage, successMessage)
                                                        ),
                                                        getFormAction()
                                                )
                                            )
                                    )
                            )
                    ),
                    getStandardFooter()
            );
            // Turns the body into the full HTML string that is returned.
            String page = HtmlSnippets.createPage(
                    body
            );
            return page;
        }
        catch (Exception ex)
        {
            // Logs the exception in two places and rethrows it unchanged. Only unchecked
            // exceptions can occur in the try block, so no throws clause is needed.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" +ex.getMessage());
            throw ex;
        }
    }

    /**
     *
     * @return url to post to
     */
    public String getFormAction()
    {
        // TabbedPage.addFormAction sets this route as the form's action.
        return "/send_support_files.fix";
    }

    private ContainerTag createOptions(String errorMessage, String successMessage)
    {
        // Only error and success alerts can appear, because warning and info are passed as null.
        // The wrapper div carries the MENU_STANDARD id.
        return div(
                createAlerts(errorMessage, successMessage, null, null),
                createButtons(MENU_STANDARD)
        ).withId(MENU_STANDARD);
    }

    /**
     * Buttons to display on options page
     */
    public static ContainerTag createButtons(final String divId)
    {
        // Next, then Cancel, then a help button linked to the support-files help page.
        return div(
                addNextSubmitButton(),
                addCancelSubmitButton(),
                TabbedPage.infoButton(HelpUrls.CREATE_SUPPORT_FILES)
        );

    }

}

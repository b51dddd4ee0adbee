/*
 * Renders the admin page: a full navbar, an info alert, error and success alerts, and one POST
 * form to "/admin.process" listing six tasks as label-and-button rows (empty database, cache and
 * logs, delete reports, shut down, create support files), plus cancel and help buttons.
 * getHeaderText separately builds raw HTML covering the document start, the head, an open body
 * tag, the no-JavaScript warning and the header image. Any exception raised while building the
 * page is logged to two loggers and then rethrown.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.ImageStyle;

import java.util.logging.Level;

import javax.swing.text.html.HTML;

import static j2html.TagCreator.*;

public class AdminPage extends AbstractPage
{
    /**
     * Constructor
     */
    public AdminPage()
    {
    }

    @Override
    public String getHeaderText()
    {
        // The returned string opens BODY but does not close it.
        return HtmlSnippets.getHtmlStart() +
                Html.rendern(HtmlSnippets.getHead())  +
                Html.elOpenN(HTML.Tag.BODY)  +
                HtmlSnippets.noJavascriptWarning() +
                Html.rendern(img().withSrc(ImageStyle.getHeaderImage(false)));
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        try
        {
            // All six button rows sit inside one form, so pressing any of them posts that form to
            // /admin.process.
            return HtmlSnippets.createPage(getBody(

                    BSNavbarHelper.createFullHeader(TextLabel.MENU_ADMIN.getMsg(), true, true, true, true, true, true, false),
                    getMain(
                        BSAlert.getInfoAlert(TextLabel.ADMIN_SELECT_TASK.getMsg()),
                        createAlerts(error,success,null,null),
                        BSCard.getCard(
                                BSCard.getCardBody(
                                    div(
                                        form(
                                            table(
                                                    addLabelWithFormButton("empty_db", TextLabel.MENU_EMPTY_DB, TextLabel.MENU_EMPTY_DB),
                                                    addLabelWithFormButton("empty_cache", TextLabel.MENU_EMPTY_CACHE, TextLabel.MENU_EMPTY_CACHE),
                                                    addLabelWithFormButton("empty_log", TextLabel.MENU_EMPTY_LOGS, TextLabel.MENU_EMPTY_LOGS_TOOLTIP),
                                                    addLabelWithFormButton("delete_reports", TextLabel.MENU_DELETE_REPORTS, TextLabel.MENU_DELETE_REPORTS_TOOLTIP),
                                                    addLabelWithFormButton("shutdown_now", TextLabel.MENU_SHUTDOWN_NOW, TextLabel.MENU_SHUTDOWN_NOW_TOOLTIP),
                                                    addLabelWithFormButton("create_support_files", TextLabel.MENU_CREATE_SUPPORT_FILES, TextLabel.CREATE_SUPPORT_FILES_DESCRIPTION)
                                            ),
                                            addCancelSubmitButton(),
                                            TabbedPage.infoButton(HelpUrls.ADMIN)

                                        ).withAction("/admin.process").withName("process").withId("process").withMethod(Html.POST)
                                ))
                        )
                    ),
                    getStandardFooter())
            );
        }
        catch(Exception ex)
        {
            // Logged twice: with its stack trace to the window logger, and as class plus message
            // to the command-line log, for example "class java.lang.NullPointerException:null".
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() +":"+ ex.getMessage());
            // Rethrown unchanged so the caller still sees the failure. This compiles without a
            // throws clause because the try block raises only unchecked exceptions.
            throw ex;
        }
    }
}

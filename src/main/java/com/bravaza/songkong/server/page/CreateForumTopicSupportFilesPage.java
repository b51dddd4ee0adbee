/*
 * Builds the confirmation page for sending support files. The page has an info alert, then a card
 * with three parts: the current support file's name and size with a download link (or a warning if
 * there is no file), a button that opens the forum in a new tab, and a form. The form has one
 * required forum-topic URL field and Previous, send, Cancel and help buttons. createPage nests
 * these pieces inside the AbstractPage helpers getBody, getMain and getStandardFooter, then turns
 * the result into a full document with HtmlSnippets.createPage. Any exception is logged to both
 * loggers and rethrown.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.action.SendSupportFilesAction;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.logging.CreateSupportFile;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Confirms if support file should be created with option to create forum topic first
 */
public class CreateForumTopicSupportFilesPage extends AbstractPage
{
    /**
     * Used as the id of the div that holds the form options.
     */
    private static final String MENU_STANDARD = "menu_standard";

    /**
     *  The Form field names
     */
    public static final String FORUM_URL = "forumUrl";

    private List<Path> path;

    public CreateForumTopicSupportFilesPage(List<Path> path)
    {
        this.path = path;
    }

    @Override
    public String getHeaderText()
    {
        // The title is empty here; the visible title is the navbar label built by getHeader.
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
            // Order on the page: the two rawHtml messages are inserted without escaping, so they
            // may carry markup. In the card, the file details come first, then the forum button,
            // then the third message (escaped text), and last the form with its action set to
            // getFormAction.
            Tag body = getBody(
                    getHeader(),
                    getMain(
                            div(
                                    p(rawHtml(InfoMessage.MSG_SEND_SUPPORT_FILES_ONE.getMsg())),
                                    p(rawHtml(InfoMessage.MSG_SEND_SUPPORT_FILES_TWO.getMsg()))
                            ).withClasses(BSAlert.bsAlert(), BSAlert.bsAlertInfo()),
                            BSCard.getCard(
                                    BSCard.getCardBody(
                                            getSupportFileDetails(),
                                            getCreateForumTopic(),
                                            div(
                                                p(InfoMessage.MSG_SEND_SUPPORT_FILES_THREE.getMsg())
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
            // Wraps the assembled body into the complete HTML string returned to the caller.
            String page = HtmlSnippets.createPage(
                    body
            );
            return page;
        }
        catch (Exception ex)
        {
            // Logs to the window logger with the stack trace and to the command-line logger as
            // class plus message. The same exception is then rethrown so the caller still sees the
            // failure. Because of Java's precise rethrow, only unchecked exceptions can reach
            // here, which is why createPage needs no throws clause.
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
        // TabbedPage.addFormAction attaches this route to the form, so submitting the forum URL
        // posts here.
        return "/send_support_files.update";
    }

    /**
     *
     * @return details of support file if created or warning if not exists
     */
    private ContainerTag getSupportFileDetails()
    {
        // A null result or a file that no longer exists on disk both take the warning branch.
        // Calling length() on a missing file is therefore never needed.
        File supportFile = CreateSupportFile.getInstance().getSupportFile();
        if(supportFile != null && supportFile.exists())
        {
            // Shows the bold label, then the file name and its formatted size in brackets, for
            // example "name (size text)". Below that is a secondary-styled link to the separate
            // download route.
            return div(
                        p(
                                b(InfoMessage.MSG_SUPPORT_FILE.getMsg()+ ": "),
                                text(supportFile.getName()+ " (" +
                                            SendSupportFilesAction.formatFileSize(supportFile.length()) + ")"
                                )
                        ),
                        a(
                                "Download Support File"
                        ).withHref("/send_support_files.download").withClasses(
                                BSButton.bsButton(),
                                BSButton.bsButtonSecondary()
                        )
            ).withClasses("mb-3");
        }
        else
        {
            // Shown in place of the details, as a warning alert, when there is no usable support
            // file.
            return div(
                    p(
                        InfoMessage.MSG_UNABLE_TO_OPEN_SUPPORT_FILE.getMsg()
                    )
            ).withClasses(BSAlert.bsAlert(), BSAlert.bsAlertWarning());
        }
    }

    /**
     *
     * @return button opening the forum to create a topic
     */
    private ContainerTag getCreateForumTopic()
    {
        // target _blank opens the forum in a new tab so the form stays open. rel noopener stops
        // the opened page from reaching this window through window.opener.
        return div(
                a(
                        TextLabel.CREATE_FORUM_TOPIC_BUTTON.getMsg()
                ).withHref("https://community.vendor.example/c/support/issues/13")
                    .attr("target", "_blank")
                    .attr("rel", "noopener")
                    .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary())
        ).withClasses(BSMargin.margin("y", 3));
    }

    /**
     *
     * @return forum url input field
     */
    private ContainerTag getForumUrl()
    {
        // The label's for attribute and the input's aria-describedby both link the two elements,
        // through the ids "forumUrl" and "forumUrllabel". The required attribute makes the browser
        // refuse to submit the form while the field is empty.
        return div(
                label(InfoMessage.MSG_CREATE_SUPPORT_FORUM_URL_LABEL.getMsg())
                        .attr(Html.FOR,FORUM_URL)
                        .withId(FORUM_URL+"label"),
                input()
                        .withType(Html.TEXT)
                        .withId(FORUM_URL)
                        .withName(FORUM_URL)
                        .attr(BSStyle.BS_DESCRIBEDBY, FORUM_URL + "label")
                        .attr(Html.REQUIRED)
                        .withClasses(CssStyle.LARGE_INPUT_FIELD_CLASS, BSForm.BS_FORM_CONTROL)

        ).withClasses(BSMargin.margin(3));
    }

    /**
     *
     * @return options that can be customized
     */
    private ContainerTag createOptions(String errorMessage, String successMessage)
    {
        // Input field first, then any error or success alert (warning and info are passed as null
        // so they never show), then the buttons.
        return div(
                getForumUrl(),
                createAlerts(errorMessage, successMessage, null, null),
                createButtons(MENU_STANDARD)
        ).withId(MENU_STANDARD);
    }

    /**
     * Buttons to display on options page
     */
    public static ContainerTag createButtons(final String divId)
    {
        // Order is Previous, send, Cancel, help. The send button is a submit named "start". A
        // browser includes a submit button's name and value only for the button that was clicked,
        // so this lets the server tell which button was pressed.
        return div(
                addPreviousSubmitButton(),
                input().withType(Html.SUBMIT)
                        .withName("start")
                        .withValue(InfoMessage.MSG_SEND_SUPPORT_FILES_TITLE.getMsg())
                        .withClasses(BSButton.bsButton(),BSButton.bsButtonPrimary(), BSMargin.margin(1)),
                addCancelSubmitButton(),
                TabbedPage.infoButton(HelpUrls.CREATE_SUPPORT_FILES)
        );

    }

}

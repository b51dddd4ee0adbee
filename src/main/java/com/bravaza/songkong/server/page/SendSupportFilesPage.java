/*
 * Builds, with j2html, the page where a remote user starts support-file creation. It shows info
 * and warning alerts, a card of guidance text, and a form holding a required forum-URL field, any
 * error or success alert, and cancel, start and help buttons. The form posts to getFormAction's
 * route, and the field names FORUM_URL and USER_MSG are the query parameters
 * ServerSendSupportFiles.startTask reads. Failures while building are logged and rethrown.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.action.SendSupportFilesAction;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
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

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Create the page for creating and sending support files
 */
public class SendSupportFilesPage extends AbstractPage {
    /**
     * Used both as the id of the options div built by createOptions and as the argument to
     * createButtons.
     */
    private static final String MENU_STANDARD = "menu_standard";

    /**
     * Also serves as the input's id and as the base of its label id, forumUrllabel.
     */
    public static final String FORUM_URL = "forumUrl";
    public static final String USER_MSG = "userMsg";

    private List<Path> path;

    public SendSupportFilesPage(List<Path> path) {
        this.path = path;
    }

    public String getHeaderText() {
        return "";
    }

    @Override
    protected Tag getHeader() {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg());
    }

    /**
     * Only error and success reach the alerts; warning and info are accepted but not shown.
     */
    public String createPage(String error, String success, String warning, String info) {
        Tag primaryAlert = p(InfoMessage.MSG_CREATE_SUPPORT_FILES_INFO1.getMsg()+" "+InfoMessage.MSG_CREATE_SUPPORT_FILES_INFO2.getMsg());
        try {
            String page = HtmlSnippets.createPage(
                getBody(getHeader(),
                    getMain(
                        BSAlert.getInfoAlert(Html.rendern(primaryAlert)),
                        BSAlert.getWarningAlert(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM_URL1.getMsg()+" <a href='"+SendSupportFilesAction.SONGKONG_FORUM_URL+"' target='_blank'>"+InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM_URL2.getMsg()+"</a> "+InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM_URL3.getMsg()),
                        BSCard.getCard(
                            BSCard.getCardBody(div(
                                p(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM1.getMsg()),
                                ul(
                                    li(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM2.getMsg()),
                                    li(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM3.getMsg()),
                                    li(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM4.getMsg()),
                                    li(InfoMessage.MSG_CREATE_SUPPORT_FILES_FORUM5.getMsg())
                                ),
                                p(InfoMessage.MSG_CREATE_SUPPORT_FILES_URL.getMsg())
                            ).withClasses("form-text", "text-muted")),

                            div(
                                TabbedPage.addFormAction(form(createOptions(error, success)), getFormAction())
                            )

                        )
                    ),
                    getStandardFooter(),
                    TabbedPage.displayDefaultTab()
                )
            );
            return page;
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.logError(e.getClass() + ":" + e.getMessage());
            throw e;
        }
    }

    public String getFormAction() {
        return "/send_support_files.fix";
    }

    private ContainerTag getForumUrl()
    {
        return div(
            label(InfoMessage.MSG_CREATE_SUPPORT_FORUM_URL_LABEL.getMsg())
                .attr(Html.FOR,FORUM_URL)
                .withId(FORUM_URL + "label"),
            input()
                .withType(Html.TEXT)
                .withId(FORUM_URL)
                .withName(FORUM_URL)
                .attr(BSStyle.BS_DESCRIBEDBY, FORUM_URL + "label")
                .attr(Html.REQUIRED)
                .withClasses(CssStyle.LARGE_INPUT_FIELD_CLASS, BSForm.BS_FORM_CONTROL)
        ).withClasses(BSForm.BS_FORM_GROUP);
    }

    private ContainerTag createOptions(String error, String success) {
        return div(
            getForumUrl(),
            createAlerts(error, success, null, null),
            createButtons(MENU_STANDARD)
        ).withId(MENU_STANDARD);
    }

    /**
     * Static, returning the cancel, start and help button row, with help linked to the
     * create-support-files help page.
     */
    public static ContainerTag createButtons(String divId) {
        return div(
            addCancelSubmitButton(),
            addStartSubmitButton(),
            TabbedPage.infoButton(HelpUrls.CREATE_SUPPORT_FILES)
        );
    }

}

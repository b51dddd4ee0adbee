/*
 * Builds the HTML for the application's start page and writes it to index.html in the platform
 * report folder, so the page can be served as a static file. createPage puts the page together
 * from createStartHeader's navbar, a POST form of task buttons, licence and version alerts, a
 * folder input with a tree container, two modal dialogs and an inline script. The header menu
 * links and the form buttons carry the same TASK_* keys, in the same order and with the same
 * divider positions. An onload script sets up Bootstrap tooltips and may force the licence or EULA
 * modal open. recreateIndexPage rebuilds and rewrites the file after an action, and
 * recreateIndexPageAndRedirect also sends the browser back to it.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.FontAwesomeIcon;
import com.bravaza.songkong.server.FontAwesomeStyle;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBorder;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSInputGroup;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.ImageStyle;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.text.html.HTML;

import spark.Request;
import spark.Response;

/**
 * This is the main start page
 *
 */
public class StartPage extends AbstractPage {

    /**
     * Path of the generated page, joined under the platform report folder when the file is
     * written.
     */
    public static final String INDEX_PAGE = "/index.html";
    /**
     * Each TASK_* value is used both as the name of a submit button in the task form and as the
     * data-name of a navbar menu link, so both entry points carry the same key.
     */
    public static final String TASK_STATUS_REPORT = "statusreport";
    public static final String TASK_FIX_SONGS = "fixsongs";
    public static final String TASK_RENAME_FILES = "renamefiles";
    public static final String TASK_NAIM_IMPORT = "naimimport";
    public static final String TASK_META_GRATER = "metagrater";
    public static final String TASK_WATCH_SONGS = "watchsongs";
    public static final String TASK_DELETE_DUPS = "deletedups";
    public static final String TASK_UNDO_CHANGES = "undochanges";
    public static final String TASK_MATCH_ALBUM = "matchalbum";
    public static final String TASK_EDIT_SONGS = "editsongs";
    public static final String TASK_AUTO_EDIT = "autoedit";
    public static final String TASK_BANDCAMP = "bandcamp";
    public static final String TASK_SCRIPTER = "scripter";
    public static final String TASK_FIX_CHARSET_ENCODING = "fixcharsetencoding";
    public static final String TASK_ADD_TO_MUSICBRAINZ = "addtomusicbrainz";
    public static final String TASK_APPLY_LAST_PREVIEW = "applylastpreview";

    /**
     * Id of the label in the folder input group; the folder input points to it through its
     * aria-describedby attribute.
     */
    public static final String FOLDER_ADDON = "selectfolderaddon";
    /**
     * Ids of the two modals; appendShowModal looks them up by these ids in the onload script.
     */
    public static final String EULA_ID = "eula";
    public static final String LICENSE_ID = "licenseId";
    public static final String ENTER_LICENSE_ID = "enterLicenseId";
    /**
     * Ids put on the alert containers inside the modals, so each message area can be found in the
     * page by id.
     */
    public static final String REQUEST_LICENSES_MESSAGES = "requestLicenseMessages";
    public static final String VERIFY_LICENSES_MESSAGES = "verifyLicenseMessages";
    public static final String EULA_MESSAGES = "eulaMessages";


    /**
     * Id of the task form; every task button names it in its form attribute, so pressing a button
     * submits this form.
     */
    public static final String FORM_ID = "form_id";
    public static final String BUTTON_GET_LICENSE_ID = "button_get_license_id";
    public static final String BUTTON_VERIFY_ID = "button_verify_id";
    public static final String BUTTON_CONTINUE_ID = "button_continue_id";
    public static final String BUTTON_EULA_YES_ID = "button_verify_yes_id";
    public static final String BUTTON_EULA_NO_ID = "button_verify_no_id";

    /**
     * Returns the opening markup up to and including the header image: the document start, the
     * rendered head, an opening body tag that is left unclosed, and a warning for browsers without
     * JavaScript. Whoever uses this text must supply the rest of the body and the closing tags.
     */
    @Override
    public String getHeaderText() {
        return HtmlSnippets.getHtmlStart()
                + Html.rendern(HtmlSnippets.getHead())
                + Html.elOpenN(HTML.Tag.BODY)
                + HtmlSnippets.noJavascriptWarning()
                + Html.rendern(TagCreator.img().withSrc(ImageStyle.getHeaderImage(false)));
    }

    /**
     * Creates individual Button for Main Page
     */
    private Tag createTaskButton(String label, String buttonValue, FontAwesomeIcon faIcon, String tooltip, boolean isAddSeperator) {
        // Builds one icon-only submit button for the task form. The button's name is the task key
        // and its value is the label, so submitting the form posts a pair such as
        // fixsongs=<label>. The two branches build the same button; the separator variant also
        // adds a right-hand border class, and createPage passes true for the encoding and
        // add-to-MusicBrainz buttons, the same places where the navbar menu has dividers.
        ContainerTag button;

        if (isAddSeperator) {
            // Custom icons get the "fa-kit" class and the rest get the default Font Awesome style
            // class; either way the icon name and a 2xl size class follow.
            button = TagCreator.button(
                    TagCreator.i().withClasses(
                            TagCreator.iffElse(faIcon.isCustom(),
                                    "fa-kit",
                                    FontAwesomeStyle.getDefaultStyle().getStyleName()),
                                    faIcon.getIconName(), "fa-2xl")
            ).withValue(label).withName(buttonValue).withTitle(tooltip)
                    .withType(Html.SUBMIT)
                    .attr(Html.FORM, FORM_ID)
                    .attr(BSData.bsDataToggle(), "tooltip")
                    .attr(BSData.bsDataPlacement(), "bottom")
                    .withStyle("background:transparent");
            // Separator variant: the border-end class draws a vertical rule after this button.
            button.withClasses(BSButton.bsButton(), BSBorder.BS_BORDER_END);
        } else {
            button = TagCreator.button(
                    TagCreator.i().withClasses(
                            TagCreator.iffElse(faIcon.isCustom(),
                                    "fa-kit",
                                    FontAwesomeStyle.getDefaultStyle().getStyleName()),
                                    faIcon.getIconName(), "fa-2xl")
            ).withValue(label).withName(buttonValue).withTitle(tooltip)
                    .withType(Html.SUBMIT)
                    .attr(Html.FORM, FORM_ID)
                    .attr(BSData.bsDataToggle(), "tooltip")
                    .attr(BSData.bsDataPlacement(), "bottom")
                    .withStyle("background:transparent");
            // Plain variant: button class only, with no border.
            button.withClasses(BSButton.bsButton());
        }
        return button;
    }

    /**
     * Builds a dropdown menu link that holds its task key in a data-name attribute instead of a
     * form field. Its href is "#", so clicking it does not navigate and does not submit the task
     * form by itself.
     */
    public static Tag createTaskLink(String label, String buttonValue) {
       return TagCreator.a(label).withHref("#").withClasses("dropdown-item").attr("data-name", buttonValue);
    }

    /**
     * Display relevant warnings, i.e ReverToLite or Licence needs upgrading
     */
    protected Tag displayWarningIfRevertLiteOrUpgradeMessage(){
        // All warnings are skipped, and an empty div is returned, when this configuration flag is
        // set.
        if (!SongKong.songKong.config.isSonicTransporter()) {
            // The result may be null, and each branch below checks for that. When it is not null,
            // its tags are placed in the page as they are.
            List<Tag> result = CheckVersion.checkNewVersionForRemote();

            // With a reverted licence, the upgrade-needed alert is always shown, either alone or
            // as the first entry ahead of any version messages.
            if (LicenseType.isLicenseReverted()) {
                if (result != null) {
                    // Inserting at index 0 puts the upgrade-needed alert above the version
                    // messages, so the list must accept insertions.
                    result.add(0, BSAlert.getDangerAlertLink(
                            InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg(),"https://www.vendor.example/songkong/buy_updates.jsp"));
                    ContainerTag msgs = TagCreator.div();
                    for (Tag next : result) {
                        msgs.with(next);
                    }
                    return msgs;
                } else {
                    return BSAlert.getDangerAlertLink(
                            InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg(), "https://www.vendor.example/songkong/buy_updates.jsp");
                }
            } else {
                // Licence not reverted: any version messages take priority, and none of the
                // licence-type warnings below appear alongside them.
                if (result != null) {
                    ContainerTag msgs = TagCreator.div();
                    for (Tag next : result) {
                        msgs.with(next);
                    }
                    return msgs;
                } else {
                    // With no version messages, the checks run in this order and the first match
                    // wins. For example, a Lite licence that is neither the new-device case nor
                    // the lite variant gets only the buy-Pro alert.
                    if(SongKong.songKong.config.isN1New() && Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1())) {
                        return BSAlert.getDangerAlert(InfoMessage.MSG_NO_LICENSE_GET_MELCO_LITE_LICENSE.getMsg());
                    }
                    else if (LicenseType.isMelcoLite()) {
                        return BSAlert.getDangerAlertLink(InfoMessage.MSG_BUY_MELCO_LICENSE.getMsg(), "https://www.vendor.example/songkongformelco/buy.jsp");
                    } else if (LicenseType.isLite()) {
                        return BSAlert.getDangerAlertLink(InfoMessage.MSG_LITE_LICENSE_NEED_PRO.getMsg(), "https://www.vendor.example/songkong/buy.jsp");
                    }
                }
            }
        }
        // Reached when the flag skips the checks, or when no licence case matched; the empty div
        // keeps the form's child list uniform.
        return TagCreator.div();
    }


    /**
     * Assembles the full page. The four message arguments go into createAlerts below the task
     * buttons. The form posts to /start.task and holds the task buttons, alerts, the optional
     * folder-view checkbox, the folder input and the jstree container; the two modals sit outside
     * the form within the main section.
     */
    @Override
    public String createPage(String errMsg, String successMsg, String warningMsg, String infoMsg) {
        MainWindow.logger.severe("RecreatingStartPage");

        try {
            // Button order here matches the navbar dropdown order in createStartHeader. Keep the
            // two in step when adding or moving a task.
            ContainerTag body = this.getBody(
                    createStartHeader(),
                    this.getMain(
                            TagCreator.form(
                                    createTaskButton(TextLabel.MENU_STATUS_REPORT.getMsg(), TASK_STATUS_REPORT, FontAwesomeIcon.STATUS_REPORT, TextLabel.MENU_STATUS_REPORT.getMsg(),false),
                                    createTaskButton(TextLabel.MENU_FIX_SONGS.getMsg(), TASK_FIX_SONGS, FontAwesomeIcon.FIX_SONGS, TextLabel.MENU_FIX_SONGS.getMsg(),false),
                                    createTaskButton(TextLabel.MENU_RENAME_FILES.getMsg(), TASK_RENAME_FILES, FontAwesomeIcon.RENAME_FILES, TextLabel.MENU_RENAME_FILES.getMsg(),false),
                                    createTaskButton(TextLabel.MENU_NAIM_IMPORT.getMsg(), TASK_NAIM_IMPORT, FontAwesomeIcon.NAIM_IMPORT, TextLabel.MENU_NAIM_IMPORT.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_BANDCAMP.getMsg(), TASK_BANDCAMP, FontAwesomeIcon.BANDCAMP, TextLabel.MENU_BANDCAMP.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_META_GRATER.getMsg(), TASK_META_GRATER, FontAwesomeIcon.META_GRATER, TextLabel.MENU_META_GRATER.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_WATCH_FOLDER.getMsg(), TASK_WATCH_SONGS, FontAwesomeIcon.WATCH_FOLDER, TextLabel.MENU_WATCH_FOLDER.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg(), TASK_DELETE_DUPS, FontAwesomeIcon.DELETE_DUPLICATES, TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_AUTO_EDIT.getMsg(), TASK_AUTO_EDIT, FontAwesomeIcon.AUTO_EDIT, TextLabel.MENU_AUTO_EDIT.getMsg(), false),
                                    createTaskButton(TextLabel.SCRIPTER.getMsg(), TASK_SCRIPTER, FontAwesomeIcon.SCRIPTER, TextLabel.SCRIPTER.getMsg(),false),
                                    createTaskButton(TextLabel.MENU_INCORRECT_ENCODING.getMsg(), TASK_FIX_CHARSET_ENCODING, FontAwesomeIcon.FIX_ENCODING, TextLabel.MENU_INCORRECT_ENCODING.getMsg(), true),
                                    createTaskButton(TextLabel.MENU_MATCH_ALBUM.getMsg(), TASK_MATCH_ALBUM, FontAwesomeIcon.MATCH_ALBUM, TextLabel.MENU_MATCH_ALBUM.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_EDIT_SONGS.getMsg(), TASK_EDIT_SONGS, FontAwesomeIcon.EDIT_SONGS, TextLabel.MENU_EDIT_SONGS.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_ADD_TO_MUSICBRAINZ.getMsg(), TASK_ADD_TO_MUSICBRAINZ, FontAwesomeIcon.ADD_TO_MUSICBRAINZ, TextLabel.MENU_ADD_TO_MUSICBRAINZ.getMsg(), true),
                                    createTaskButton(TextLabel.MENU_APPLY_PREVIEW.getMsg(), TASK_APPLY_LAST_PREVIEW, FontAwesomeIcon.APPLY_LAST_PREVIEW, TextLabel.MENU_APPLY_PREVIEW.getMsg(), false),
                                    createTaskButton(TextLabel.MENU_UNDO_CHANGES.getMsg(), TASK_UNDO_CHANGES, FontAwesomeIcon.UNDO_CHANGES, TextLabel.MENU_UNDO_CHANGES.getMsg(), false),

                                    TagCreator.img().withSrc("style/subheading.png").withClass(CssStyle.FOOTER_CLASS),
                                    displayWarningIfRevertLiteOrUpgradeMessage(),

                                    createAlerts(errMsg, successMsg, warningMsg, infoMsg),
                                    BSAlert.getInfoAlert(InfoMessage.MSG_SELECT_FOLDERTREE.getMsg()),
                                    TagCreator.iff(SongKong.songKong.config.isDocker(),
                                        addBSCheckbox(UserOption.ONLY_SHOW_MUSIC_FOLDER, true, false, "folderViewChanged()")),
                                    TagCreator.div(
                                            TagCreator.div(setFolderInputField()).withClass(BSPadding.pad("b", 2)),
                                            TagCreator.div().withId("jstree")
                                    )
                            ).withAction("/start.task").withMethod(Html.POST).withId(FORM_ID),
                            createEulaModal(),
                            createMelcoLicenseModal()
                    ),
                    getJavascript(),
                    getStandardFooter()
            );

            // The onload script is built as one string and set as the body's onload attribute.
            StringBuilder onLoad = new StringBuilder();
            // Bootstrap tooltips are not active until created in script, so without this line the
            // data-bs-toggle="tooltip" attributes on the task buttons would have no effect.
            onLoad.append("document.querySelectorAll('[data-bs-toggle=\"tooltip\"]').forEach(function(element){new bootstrap.Tooltip(element);});");
            // Only one modal is forced open: the licence modal takes precedence, and the EULA
            // modal is shown only when a valid licence exists and the EULA has not yet been
            // accepted.
            if (License.isNoValidMelcoLiteLicense()) {
                onLoad.append("log();").append(";");
                appendShowModal(onLoad, LICENSE_ID);
            }
            else if (!GeneralPreferences.getInstance().isEula()){
                appendShowModal(onLoad, EULA_ID);
            }

            // Attached to the body so the script runs after the page, and therefore the modals it
            // opens, has loaded.
            body.attr(Html.ONLOAD,onLoad.toString());
            // Any exception is logged to the window logger, to the command-line log and to the
            // standard error stack trace, and then rethrown. Because the method declares no
            // checked exceptions, what escapes is unchecked, and recreateIndexPage, which catches
            // only IOException, lets it pass on.
            return HtmlSnippets.createPage(body);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Appends a script call that opens the given modal. getOrCreateInstance reuses an existing
     * Bootstrap instance. keyboard:false and backdrop:'static' stop Escape and outside clicks from
     * closing it, so the user must leave through the modal's own buttons. The id is placed inside
     * a single-quoted JavaScript string, so it must not contain a quote.
     */
    private void appendShowModal(StringBuilder javascript, String modalId) {
        javascript.append( "bootstrap.Modal.getOrCreateInstance(document.getElementById('" + modalId+ "')," +
                                "{keyboard:false,backdrop:'static'}).show();");
     }

    /**
     * The EULA Modal
     */
    private ContainerTag createEulaModal() {
        // If license.txt cannot be read, the failure is logged and the modal still renders, with a
        // blank text area.
        String content = "";
        try {
            // Reads the whole licence file from the install folder in one go and decodes it as
            // ISO-8859-1.
            content = new String(Files.readAllBytes(FolderCopying.getFileFromInstallAppFolder("license.txt")), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            MainWindow.logger.severe("License File is Missing");
        }

        // The modal shows the EULA warning alert above a read-only, full-width, 20-row text area.
        // Its footer buttons call eulaAccept() and eulaReject() in the page script.
        ContainerTag div = BSModal.bsModal(EULA_ID,
                BSModal.getModalHeader(
                        TagCreator.h4(InfoMessage.MSG_EULA_SUBTITLE.getMsg()).withClass("modal-title")),
                BSModal.getModalBody(
                        createAlerts(null,null,InfoMessage.MSG_EULA_TEXT.getMsg(),null).withId(EULA_MESSAGES),
                        TagCreator.textarea(content).attr(Html.READONLY, "true")
                                .withStyle("min-width: 100%")
                                .attr(Html.ROWS, 20)
                ),
                BSModal.getModalFooter(
                        BSButton.makeButton(BUTTON_EULA_YES_ID, TextLabel.OKBUTTON.getMsg(), false, true, false, "eulaAccept();"),
                        BSButton.makeButton(BUTTON_EULA_NO_ID, TextLabel.CANCELBUTTON.getMsg(), true, false, false, "eulaReject();")
                ), true);
        return div;
    }

    /**
     * Embeds the contents of start.js directly in a script tag rather than linking to it, so the
     * generated file needs no separate script request.
     */
    private Tag getJavascript() {
        return TagCreator.scriptWithInlineFile("/javascript/start.js");
    }

    /**
     * Set Folder Text Field with previous value from Preferences
     */
    private Tag setFolderInputField() {
        // The input is named "folder" and sits inside the task form, so the chosen folder is
        // posted along with whichever task button is pressed.
        Tag input =
                TagCreator.input()
                        .withType(Html.TEXT)
                        .withName("folder")
                        .withId("folder")
                        .withClass(BSForm.BS_FORM_CONTROL);

        //Set field
        String recentPath = Strings.nullToEmpty(GeneralPreferences.getInstance().getRecentPath(0));
        // The most recent path (index 0) pre-fills the field. nullToEmpty turns a missing
        // preference into an empty value rather than a null attribute.
        input.withValue(recentPath);
        MainWindow.logger.severe("-- GET:" + Strings.nullToEmpty(GeneralPreferences.getInstance().getRecentPath(0)));

        //Encapsulate in Label
        return TagCreator.div(
                TagCreator.label(TextLabel.SELECTED_FOLDER.getMsg())
                        .withClass(BSInputGroup.BS_INPUT_GROUP_TEXT)
                        .withId(FOLDER_ADDON)
                ,
                input
                        .attr(BSStyle.BS_DESCRIBEDBY, FOLDER_ADDON)
        )
                .withClasses(BSInputGroup.BS_INPUT_GROUP);
    }

    /**
     * Request handler: rewrites index.html, then redirects to "/" with the current time in
     * milliseconds as the query, for example "/?12345". Each redirect URL is therefore different,
     * which stops the browser from reusing a cached copy of the old page. The empty string is the
     * response body, since the redirect carries the result.
     */
    public static String recreateIndexPageAndRedirect(Request req, Response response) {
        recreateIndexPage();
        response.redirect("/" + "?" + new Date().getTime());
        return "";
    }

    /**
     * Try and recreate index page after an action
     */
    public static void recreateIndexPage() {
        // Only IOException from the write is caught and logged; exceptions thrown while building
        // the page reach the caller.
        try {
            // When the licence cannot be checked, the page is built with that message as its error
            // alert; otherwise no alert is passed.
            if(SongKong.isUnableToCheckLicense()) {
                String contents = new StartPage().createPage(InfoMessage.MSG_REMOTE_UNABLE_TO_CHECK_LICENSE.getMsg(), null, null, null);
                // Files.write with no options creates the file or truncates an existing one, so
                // each call replaces the whole page. The leading slash of INDEX_PAGE is joined
                // under the folder by File's parent-child constructor.
                Files.write(new File(Platform.getPlatformReportFolder().getPath(), INDEX_PAGE).toPath(), contents.getBytes(StandardCharsets.UTF_8));
            }
            else {
                String contents = new StartPage().createPage("", null, null, null);
                Files.write(new File(Platform.getPlatformReportFolder().getPath(), INDEX_PAGE).toPath(), contents.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ioe) {
            CmdLogger.log("songkong:server unable to recreate default page:" + ioe.getMessage());
        }
    }

    /**
     * Same rewrite, but with caller-supplied messages and no licence-check branch.
     */
    public static void recreateIndexPage(String errMsg,String successMsg, String warningMsg, String infoMsg) {
        try {
            String contents = new StartPage().createPage(errMsg,successMsg,warningMsg,infoMsg);
            Files.write(new File(Platform.getPlatformReportFolder().getPath(), INDEX_PAGE).toPath(), contents.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ioe) {
            CmdLogger.log("songkong:server unable to recreate default page:" + ioe.getMessage());
        }
    }

    /**
     * Builds the fixed-top, dark navbar. The toggler button collapses and expands the element with
     * id navbarContent, and the navbar-expand-lg class keeps the menu open on wide screens. The
     * Tasks dropdown lists the same keys as the form buttons, with dividers at the matching
     * positions. The remaining items link to the server's own pages and to external help.
     */
    public static ContainerTag createStartHeader() {
          ContainerTag header =
                TagCreator.header(
                        TagCreator.div(
                                TagCreator.a(
                                        TagCreator.img().withSrc("style/songkong32.png").withClasses(BSStyle.BS_DISPLAY_INLINE_BLOCK,
                                                "align-top").attr(Html.WIDTH, "30").attr(Html.HEIGHT, "30"),
                                        new Text(TextLabel.STARTBUTTON.getMsg())
                                ).withHref("#").withClass("navbar-brand")
                                ,
                                TagCreator.button(
                                        TagCreator.span().withClass("navbar-toggler-icon")
                                ).withClass("navbar-toggler")
                                        .withType(Html.BUTTON)
                                        .attr(BSData.bsDataToggle(), BSNav.bsCollapse())
                                        .attr(BSData.bsDataTarget(), "#navbarContent")
                                        .attr("aria-controls", "navbarContent")
                                        .attr("aria-expanded", "false")
                                        .attr("aria-label", "Toggle navigation")
                                ,
                                TagCreator.div(

                                        //Nav Main Items
                                        TagCreator.ul(
                                                BSNavbarHelper.addDropdownOverallMenu(
                                                        BSNavbarHelper.addDropdown("dropdownTaskMenuId", TextLabel.MENU_TASKS.getMsg(),"#"),
                                                            BSNavbarHelper.addDropdownMenu("dropdownTaskMenuId",
                                                                    createTaskLink(TextLabel.MENU_STATUS_REPORT.getMsg(), TASK_STATUS_REPORT),
                                                                    createTaskLink(TextLabel.MENU_FIX_SONGS.getMsg(), TASK_FIX_SONGS),
                                                                    createTaskLink(TextLabel.MENU_RENAME_FILES.getMsg(), TASK_RENAME_FILES),
                                                                    createTaskLink(TextLabel.MENU_NAIM_IMPORT.getMsg(), TASK_NAIM_IMPORT),
                                                                    createTaskLink(TextLabel.MENU_BANDCAMP.getMsg(), TASK_BANDCAMP),
                                                                    createTaskLink(TextLabel.MENU_META_GRATER.getMsg(), TASK_META_GRATER),
                                                                    createTaskLink(TextLabel.MENU_WATCH_FOLDER.getMsg(), TASK_WATCH_SONGS),
                                                                    createTaskLink(TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg(), TASK_DELETE_DUPS),
                                                                    createTaskLink(TextLabel.MENU_AUTO_EDIT.getMsg(), TASK_AUTO_EDIT),
                                                                    createTaskLink(TextLabel.SCRIPTER.getMsg(), TASK_SCRIPTER),
                                                                    createTaskLink(TextLabel.MENU_INCORRECT_ENCODING.getMsg(), TASK_FIX_CHARSET_ENCODING),
                                                                    TagCreator.div().withClass("dropdown-divider"),
                                                                    createTaskLink(TextLabel.MENU_MATCH_ALBUM.getMsg(), TASK_MATCH_ALBUM),
                                                                    createTaskLink(TextLabel.MENU_EDIT_SONGS.getMsg(), TASK_EDIT_SONGS),
                                                                    createTaskLink(TextLabel.MENU_ADD_TO_MUSICBRAINZ.getMsg(), TASK_ADD_TO_MUSICBRAINZ),
                                                                    TagCreator.div().withClass("dropdown-divider"),
                                                                    createTaskLink(TextLabel.MENU_APPLY_PREVIEW.getMsg(), TASK_APPLY_LAST_PREVIEW),
                                                                    createTaskLink(TextLabel.MENU_UNDO_CHANGES.getMsg(), TASK_UNDO_CHANGES)
                                                                    )
                                                            ),
                                                BSNavbarHelper.addItem(TextLabel.MENU_REPORTS.getMsg(), "/reports"),
                                                BSNavbarHelper.addItem(TextLabel.MENU_PREFERENCES.getMsg(), "/preferences.go"),
                                                BSNavbarHelper.addItem(TextLabel.MENU_HELPABOUT.getMsg(), "/about.go"),
                                                BSNavbarHelper.addItem(TextLabel.MENU_INSTALLFULLLICENSE.getMsg(), "/license.go"),
                                                BSNavbarHelper.addItem(TextLabel.MENU_ADMIN.getMsg(), "/admin.go"),
                                                BSNavbarHelper.addDropdownOverallMenu(
                                                        BSNavbarHelper.addDropdown("dropdownHelpMenuId", TextLabel.MENU_HELP.getMsg(),"#"),
                                                          BSNavbarHelper.addDropdownMenu("dropdownHelpMenuId",
                                                                BSNavbarHelper.addDropdownItemHelpTab(TextLabel.MENU_HELP.getMsg(),"http://www.vendor.example/songkong/tutorial.jsp"),
                                                                BSNavbarHelper.addDropdownItemHelpTab(InfoMessage.MSG_FORUM_TITLE.getMsg(),"https://community.vendor.example/c/songkong/24"),
                                                                TagCreator.div().withClass("dropdown-divider"),
                                                                BSNavbarHelper.addDropdownItemHelpTab(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg(),"https://www.vendor.example/songkong/buy_updates.jsp"),
                                                                BSNavbarHelper.addDropdownItemHelpTab(TextLabel.MENU_HELPABOUT.getMsg(),"/about.go"),
                                                                CheckVersion.createCheckForUpdatesRemoteControl("/check-for-updates","dropdown-item")
                                                        )
                                                )
                                        ).withClasses("navbar-nav")
                                ).withId("navbarContent")
                                        .withClasses(BSNav.bsCollapse(), BSNav.bsNavBarCollapse())


                        ).withClasses("navbar", "navbar-expand-lg", "navbar-dark", BSGrid.BS_CONTAINER_FLUID, BSNav.BS_FIXED_TOP)
                                .withStyle("background-color:#5a708d;")
                );

        return header;
    }


    /**
     * Create a Modal for Melco Lite
     */
    private ContainerTag createMelcoLicenseModal() {
        // Licence modal opened by the onload script when no valid licence of that kind exists. Its
        // body has two sections: one to request a licence by email and one to enter and verify it.
        // Unlike the EULA modal, it has no footer, so its buttons live inside the sections.
        ContainerTag div = BSModal.bsModal(LICENSE_ID,
                BSModal.getModalHeader(
                        TagCreator.h4(InfoMessage.MSG_MELCO_MODAL_TITLE.getMsg()).withClass("modal-title")),
                BSModal.getModalBody(
                        createMelcoEnterEmailDetails(),
                        createMelcoEnterLicenseDetails()
                )
        );
        return div;
    }

    /**
     * Create the section for requesting a license by email
     */
    private ContainerTag createMelcoEnterEmailDetails() {

        // The "Entry" suffix gives this email field an id that differs from the plain option name
        // used by the email field in the verify section.
        String licenseEmailEntryId = UserOption.LICENSE_EMAIL.getOption() +"Entry";

        // The alert area starts empty and carries REQUEST_LICENSES_MESSAGES as its id. The send
        // button calls getMelcoLiteLicense() in the page script.
        return BSMargin.wrap(
                TagCreator.div(
                        createAlerts(null, null, null, null).withId(REQUEST_LICENSES_MESSAGES),
                        BSCard.getCard(
                                BSCard.getCardBodyLight(
                                        TagCreator.p(TagCreator.rawHtml(InfoMessage.MSG_SEND_MELCO_LICENSE_INFO.getMsg())),
                                        TagCreator.p(TagCreator.rawHtml(InfoMessage.MSG_EMAIL_STATEMENT.getMsg())),
                                        BSForm.wrapInline(
                                                BSForm.makeFormGroup(
                                                        licenseEmailEntryId,
                                                        "",
                                                        BSForm.makeLabel(UserOption.LICENSE_EMAIL.getLabelMsg(), licenseEmailEntryId, true),
                                                        BSForm.makeInputField(licenseEmailEntryId),
                                                        BSButton.makeButton(
                                                                BUTTON_GET_LICENSE_ID,
                                                                TextLabel.SEND_LICENSE_BUTTON.getMsg(),
                                                                true,
                                                                true,
                                                                false,
                                                                "getMelcoLiteLicense();"))))))
                , 2);
    }

    /**
     * Create the section for entering and verifying the license details
     */
    private ContainerTag createMelcoEnterLicenseDetails() {

        // Collects the email and the two licence key parts. Verify calls verify() and Continue
        // calls verified() in the page script, with results shown in the alert area identified by
        // VERIFY_LICENSES_MESSAGES.
        return BSMargin.wrap(
                TagCreator.div(
                        createAlerts(null, null, null, null).withId(VERIFY_LICENSES_MESSAGES),
                        BSCard.getCard(
                                BSCard.getCardBodyLight(
                                        TagCreator.p(TagCreator.rawHtml(InfoMessage.MSG_ENTER_MELCO_LICENSE_INFO.getMsg())),
                                        TagCreator.div(
                                                addBSInputField(UserOption.LICENSE_EMAIL, "", CssStyle.LICENSE_INPUTFIELD_CLASS),
                                                addBSInputField(UserOption.LICENSE_GUID1, "", CssStyle.LICENSE_INPUTFIELD_CLASS),
                                                addBSInputField(UserOption.LICENSE_GUID2, "", CssStyle.LICENSE_INPUTFIELD_CLASS)
                                        ),
                                        BSButton.makeButton(BUTTON_VERIFY_ID, TextLabel.VERIFY_LICENSE_BUTTON.getMsg(), false, true, false, "verify();"),
                                        BSButton.makeButton(BUTTON_CONTINUE_ID, TextLabel.CONTINUEBUTTON.getMsg(), true, false, true, "verified();")
                                        )
                        ))
                , 2);
    }
}

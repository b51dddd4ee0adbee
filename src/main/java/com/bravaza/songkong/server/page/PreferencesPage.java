/*
 * Builds the whole preferences page as one HTML string. It passes getBody a save/cancel navbar,
 * every modal, and a card holding eight tab headers and a single form with eight tab panes. The
 * preferences and scripter scripts follow the card. Headers and panes are paired by index through
 * TAB_IDS, so each tabId(i) and menuId(i) must use the same index as the matching createTabPane
 * call. Lists kept in files appear twice: fileEditor puts a button in a pane and fileModal builds
 * its modal, and both take their element id from fileId so the two meet. The id constants tie
 * lists, labels, modals and text areas together within the page.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.classical.AlbumComposersUseInitials;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalLabelMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalPersonMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseGroupMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseMatcher;
import com.bravaza.songkong.analyse.multiselectoption.LogLevelOptions;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.laf.SongKongLookAndFeel;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.RoutePath;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSLabel;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.callback.ServerPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.preferences.GenreOptions;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.swing.UIManager;

import static j2html.TagCreator.*;

/**
 * The preferences page of the remote interface, the web version of the preferences dialog: one
 * tab for each tab of the dialog, in a form posted to /preferences.process. Rename masks,
 * javascript functions, scripts, example song data and the lists kept in files are changed through
 * their modals, whose javascript calls the other /preferences routes of ServerPreferences.
 */
public class PreferencesPage extends AbstractPage
{
    /**
     * Id of the rename mask select; listWithButtons also uses it as the target of the list's
     * label.
     */
    public static final String MASK_LIST_ID = "renameMaskList";
    /**
     * Id of the javascript function select, used the same way for its label.
     */
    public static final String FUNCTION_LIST_ID = "javascriptFunctionList";
    public static final String SCRIPT_LIST_ID = "scriptList";
    public static final String EXAMPLE_SONG_DATA_LIST_ID = "exampleSongDataList";
    /**
     * Id passed to getFilenameMaskModal for the rename mask modal built in createModals.
     */
    public static final String MASK_MODAL_ID = "editMaskModal";
    /**
     * Id of the function modal built inline in createModals; its alerts div uses this id plus
     * Alerts.
     */
    public static final String FUNCTION_MODAL_ID = "editFunctionModal";
    /**
     * Id of the function modal's textarea, also the target of the label placed above it.
     */
    public static final String FUNCTION_TEXT_ID = "functionText";
    /**
     * Id passed to getScripterModal for the script modal.
     */
    public static final String SCRIPT_MODAL_ID = "editScriptModal";
    /** Name of the file a file modal edits or shows */
    public static final String DATA_FILENAME = "data-filename";
    /** Set on the modals showing a log file, read from the log folder rather than the preferences folder */
    public static final String DATA_LOG = "data-log";

    /**
     * Onclick handler given to the mask modal as its save action.
     */
    private static final String SAVE_MASK = "saveRenameMask();";
    private static final String SAVE_FUNCTION = "saveFunction();";
    /**
     * Onclick handler given to the script modal as its save action.
     */
    private static final String SAVE_SCRIPT = "saveScript();";

    /**
     * Suffixes for the header and pane ids, indexed 0 to 7 in the order the tabs are created; an
     * index outside that range makes tabId or menuId throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TAB_IDS = {"appearance", "fileandfolder", "genres", "classical", "save", "scripter", "support", "system"};

    @Override
    public String getHeaderText()
    {
        // Empty, because the preferences title is passed to the save/cancel navbar that createPage
        // builds.
        return "";
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        // Everything below the navbar, including the file reads done by the create methods, runs
        // inside this try, so a failure in any tab is logged here.
        try
        {
            // Only the first header is made with createDefaultTab, and createTabPane passes true
            // only for index 0, so Appearance starts as the open tab; the header calls and the
            // pane calls must stay in the same order. The form posts to the preferences route with
            // .process appended.
            return HtmlSnippets.createPage(getBody(
                    BSNavbarHelper.createSaveCancelHeader(TextLabel.MENU_PREFERENCES.getMsg()),
                    createModals(),
                    getMain(
                            createAlerts(error, success, warning, info),
                            BSCard.getCard(BSCard.getCardBody(div(
                                    BSNav.createTabHeader(
                                            TabbedPage.createDefaultTab(TextLabel.MENU_APPEARANCE, tabId(0), menuId(0)),
                                            TabbedPage.createTab(TextLabel.FILES_AND_FOLDERS, tabId(1), menuId(1)),
                                            TabbedPage.createTab(TextLabel.GENRES, tabId(2), menuId(2)),
                                            TabbedPage.createTab(TextLabel.MENU_CLASSICAL, tabId(3), menuId(3)),
                                            TabbedPage.createTab(TextLabel.SAVEBUTTON, tabId(4), menuId(4)),
                                            TabbedPage.createTab(TextLabel.SCRIPTER, tabId(5), menuId(5)),
                                            TabbedPage.createTab(TextLabel.MENU_SUPPORT, tabId(6), menuId(6)),
                                            TabbedPage.createTab(TextLabel.MENU_SYSTEM, tabId(7), menuId(7))),
                                    TabbedPage.addFormAction(form(BSNav.createTabContent(
                                            createTabPane(0, HelpUrls.PREFERENCES_APPEARANCE, createAppearance()),
                                            createTabPane(1, HelpUrls.PREFERENCES_FILENAME_MASKS, createFileAndFolder()),
                                            createTabPane(2, HelpUrls.PREFERENCES_GENRES, createGenres()),
                                            createTabPane(3, HelpUrls.PREFERENCES_CLASSICAL, createClassical()),
                                            createTabPane(4, HelpUrls.PREFERENCES_SAVE, createSave()),
                                            createTabPane(5, HelpUrls.PREFERENCES_SCRIPTER, createScripter()),
                                            createTabPane(6, HelpUrls.PREFERENCES_SUPPORT, createSupport()),
                                            createTabPane(7, HelpUrls.PREFERENCES_SYSTEM, createSystem()))), RoutePath.PREFERENCES + ".process")
                            )))
                    ),
                    div(scriptWithInlineFile("/javascript/preferences.js"), scriptWithInlineFile("/javascript/scripter.js")),
                    getStandardFooter()));
        }
        catch (Exception ex)
        {
            // The failure goes to both the main window logger and the command line log before
            // being rethrown.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            // Rethrowing a caught Exception from a method with no throws clause compiles only
            // because nothing in the try throws a checked exception; adding a checked call would
            // need it handled here.
            throw ex;
        }
    }

    private static String tabId(int index)
    {
        // For example index 2 gives tab_genres.
        return "tab_" + TAB_IDS[index];
    }

    private static String menuId(int index)
    {
        // For example index 4 gives menu_save; createTab and createTabPane both receive this same
        // string, which links a header to its pane.
        return "menu_" + TAB_IDS[index];
    }

    /**
     * A tab with Cancel and Save buttons, the header's Save clicks the button named start
     */
    private ContainerTag createTabPane(int index, HelpUrls helpUrl, ContainerTag content)
    {
        // Each pane gets its own help toggle, Cancel, Save and info buttons, so they are present
        // whichever tab is open. The info button links to the help page given for that tab.
        return BSNav.createTabPane(menuId(index), index == 0, div(
                content,
                div(TabbedPage.hideShowHelpButtons(),
                        addCancelSubmitButton(),
                        addSubmitButton(START_BUTTON, TextLabel.SAVEBUTTON, true),
                        TabbedPage.infoButton(helpUrl))));
    }

    private ContainerTag createAppearance()
    {
        // The stored look and feel class name; an option is marked selected only when its class
        // name equals this, so if none matches no option carries the mark.
        String current = GeneralPreferences.getInstance().getAppearance();
        // Name and id are both the option key, so the choice posts under that key and the label
        // built below targets it.
        ContainerTag appearance = select().withName(UserOption.APPEARANCE.getOption()).withId(UserOption.APPEARANCE.getOption()).withClass(BSForm.BS_FORM_SELECT);
        for (UIManager.LookAndFeelInfo next : SongKongLookAndFeel.getLookAndFeels())
        {
            // The shown text is the look and feel's name, while the posted value is its class
            // name.
            appearance.with(addSelected(option(next.getName()).withValue(next.getClassName()), next.getClassName().equals(current)));
        }
        // The language combo receives the index that Locales gives for the stored language code,
        // not the code itself.
        return div(
                addBSCombo(UserOption.LANGUAGE, false, Locales.getInstanceOf().getIndexedForLangCode(GeneralPreferences.getInstance().getLanguage()), true, null),
                div(BSLabel.getLabel(UserOption.APPEARANCE.getLabelMsg(), UserOption.APPEARANCE.getOption()), appearance,
                        makeHelp(small(UserOption.APPEARANCE.getTooltipMsg())).withClasses(BSForm.BS_FORM_TEXT)).withClass(BSMargin.margin(3)));
    }

    private ContainerTag createFileAndFolder()
    {
        // The select has an id but no name, so it is not sent when the form posts. Each option
        // shows the mask's name and holds the mask text as its value. The list is read from file
        // on each page build.
        ContainerTag masks = select().withId(MASK_LIST_ID).withClass(BSForm.BS_FORM_SELECT);
        for (FilenameMask next : RenameMaskPreferences.initRenameMaskListFromFile())
        {
            masks.with(option(next.getName()).withValue(next.getMask()));
        }
        ContainerTag functions = select().withId(FUNCTION_LIST_ID).withClass(BSForm.BS_FORM_SELECT);
        // Functions come from the preferences instance, whereas masks are read from file above.
        for (var next : RenameMaskPreferences.getInstance().getJavascriptFunctions())
        {
            functions.with(option(next.getName()).withValue(next.getFunction()));
        }
        // Starts empty, so a missing exclusion file, or one that fails to read, gives an empty
        // textarea rather than failing the page.
        String excludedFolders = "";
        try
        {
            if (Files.exists(ExcludedFolderFilter.excludedFolder))
            {
                // The whole file is read as UTF-8 into one string for the textarea.
                excludedFolders = Files.readString(ExcludedFolderFilter.excludedFolder, StandardCharsets.UTF_8);
            }
        }
        catch (IOException ioe)
        {
            // Only logged; the page still renders, with the textarea empty because readString did
            // not return.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        // The function list passes null for clone, so it gets Edit, Add and Delete only. The
        // excluded folder textarea, unlike the selects, has a name and so posts its text with the
        // form.
        return div(
                listWithButtons(TextLabel.FILENAME_AND_FOLDER_MASKS.getMsg(), MASK_LIST_ID, masks,
                        JavascriptFunction.EDIT_RENAME_MASK, JavascriptFunction.ADD_RENAME_MASK, JavascriptFunction.CLONE_RENAME_MASK, JavascriptFunction.DELETE_RENAME_MASK),
                listWithButtons(TextLabel.RENAME_FILENAME_JAVASCRIPT.getMsg(), FUNCTION_LIST_ID, functions,
                        JavascriptFunction.EDIT_FUNCTION, JavascriptFunction.ADD_FUNCTION, null, JavascriptFunction.DELETE_FUNCTION),
                addBSInputField(UserOption.REPLACE_SLASH_WITH, UserOption.REPLACE_SLASH_WITH.getTextValue(), CssStyle.VERY_SMALL_INPUT_FIELD_CLASS),
                addBSCheckbox(UserOption.IS_USE_EXCLUDED_FOLDER_LIST),
                div(textarea(excludedFolders).withName(UserOption.EXCLUDED_FOLDER_LIST.getOption()).withId(UserOption.EXCLUDED_FOLDER_LIST.getOption())
                        .withClass(BSForm.BS_FORM_CONTROL).attr(Html.ROWS, 10).attr(Html.COLS, 80)).withClass(BSMargin.margin(3)));
    }

    private ContainerTag createGenres()
    {
        // The genre file is held as a Path and converted with toFile. Its path also fills the
        // tooltip message.
        return fileEditor(GenreOptions.genreFile.toFile(), TextLabel.GENRE_GREYLIST_TITLE.getMsg(), TextLabel.GENRE_GREYLIST_TOOLTIP.getMsg(GenreOptions.genreFile));
    }

    private ContainerTag createClassical()
    {
        // Each file here also has a fileModal entry in createModals built from the same file, so
        // the button and the modal get the same id from fileId.
        return div(
                fileEditor(ClassicalPersonMatcher.file, TextLabel.MSG_CLASSICAL_PEOPLE_LIST.getMsg(), TextLabel.MSG_CLASSICAL_PEOPLE_LIST_TOOLTIP.getMsg()),
                fileEditor(ClassicalComposerMatcher.file, TextLabel.MSG_CLASSICAL_COMPOSER_LIST.getMsg(), TextLabel.MSG_CLASSICAL_COMPOSER_LIST_TOOLTIP.getMsg()),
                fileEditor(ClassicalConductorMatcher.file, TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST.getMsg(), TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST_TOOLTIP.getMsg()),
                fileEditor(ClassicalLabelMatcher.file, TextLabel.MSG_CLASSICAL_LABEL_LIST.getMsg(), TextLabel.MSG_CLASSICAL_LABEL_LIST_TOOLTIP.getMsg()),
                fileEditor(NotClassicalReleaseGroupMatcher.file, TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST.getMsg(), TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST_TOOLTIP.getMsg()),
                fileEditor(NotClassicalReleaseMatcher.file, TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST.getMsg(), TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST_TOOLTIP.getMsg()),
                fileEditor(AlbumComposersUseInitials.file, TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST.getMsg(), TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST_TOOLTIP.getMsg()));
    }

    private ContainerTag createSave()
    {
        // Check button placed beside the AcoustID key field and calling the key check function.
        ContainerTag checkKey = wrapButton(TextLabel.ACOUSTID_CHECK_KEY_CHECK.getMsg(), JavascriptFunction.CHECK_ACOUSTID_USER_KEY);
        return div(
                addBSCombo(UserOption.COMBO_ID3_SAVEVERSION, false),
                addBSCombo(UserOption.COMBO_VORBIS_ALBUMARTIST, false),
                addBSInputField(UserOption.MINIMSERVER_URL, UserOption.MINIMSERVER_URL.getTextValue(), CssStyle.LARGE_INPUT_FIELD_CLASS),
                addBSInputField(UserOption.ACOUSTID_USER_KEY, UserOption.ACOUSTID_USER_KEY.getTextValue(), CssStyle.MEDIUM_INPUT_FIELD_CLASS, true, false, true, true, false, false, false, null, checkKey),
                addBSCheckbox(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING));
    }

    private ContainerTag createScripter()
    {
        // Like the mask select, this one has an id but no name, so scripts are changed through
        // their modal rather than posted. Each option holds the script text from getMask as its
        // value.
        ContainerTag scripts = select().withId(SCRIPT_LIST_ID).withClass(BSForm.BS_FORM_SELECT);
        for (Script next : ScripterPreferences.initScriptListFromFile())
        {
            scripts.with(option(next.getName()).withValue(next.getMask()));
        }
        // A new ServerPreferences builds the example song data list, which is then given its id.
        // An empty div whose id is that id plus Fields sits under it, followed by its own save
        // button.
        return div(
                listWithButtons(TextLabel.SCRIPTER_SCRIPTS.getMsg(), SCRIPT_LIST_ID, scripts,
                        JavascriptFunction.EDIT_SCRIPT, JavascriptFunction.ADD_SCRIPT, JavascriptFunction.CLONE_SCRIPT, JavascriptFunction.DELETE_SCRIPT),
                div(BSLabel.getLabel(TextLabel.SCRIPTER_EXAMPLE.getMsg(), EXAMPLE_SONG_DATA_LIST_ID),
                        new ServerPreferences().getExampleSongDataList().withId(EXAMPLE_SONG_DATA_LIST_ID),
                        makeHelp(small(InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg())).withClasses(BSForm.BS_FORM_TEXT),
                        div().withId(EXAMPLE_SONG_DATA_LIST_ID + "Fields"),
                        wrapButton(TextLabel.SAVEBUTTON.getMsg(), JavascriptFunction.SAVE_EXAMPLE_SONG_DATA)).withClass(BSMargin.margin(3)));
    }

    private ContainerTag createSupport()
    {
        // Each log level combo receives the index LogLevelOptions gives for the stored level.
        GeneralPreferences gp = GeneralPreferences.getInstance();
        return div(
                addBSCombo(UserOption.DEBUG_LEVEL, false, LogLevelOptions.getIndexForLevel(gp.getDebugLevel()), true, null),
                addBSCombo(UserOption.DEBUG_IOLEVEL, false, LogLevelOptions.getIndexForLevel(gp.getIoDebugLevel()), true, null),
                logViewer(StandardLogging.userLogFile, StandardLogging.SONGKONG_USER_LOG, InfoMessage.MSG_SONGKONG_USER_LOG_TOOLTIP.getMsg()),
                logViewer(StandardLogging.debugLogFile, StandardLogging.SONGKONG_DEBUG_LOG, InfoMessage.MSG_SONGKONG_DEBUG_LOG_TOOLTIP.getMsg()));
    }

    private ContainerTag createSystem()
    {
        // Database and cache locations are free text fields, while report retention and minimum
        // disk space are combos.
        return div(
                addBSInputField(UserOption.DATABASE_LOCATION, UserOption.DATABASE_LOCATION.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS),
                addBSInputField(UserOption.CACHE_LOCATION, UserOption.CACHE_LOCATION.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS),
                addBSCombo(UserOption.REPORT_RETENTION, false),
                addBSCombo(UserOption.MINIMUM_DISK_SPACE, false));
    }

    /**
     * A list with the buttons acting on its selected entry, a null function leaves its button out
     */
    private ContainerTag listWithButtons(String label, String listId, ContainerTag list, String edit, String add, String clone, String delete)
    {
        // iff drops the clone button when clone is null; edit, add and delete are always wrapped.
        // The label targets listId, so the list passed in must carry that id.
        return div(
                BSLabel.getLabel(label, listId),
                list,
                div(wrapButton(TextLabel.MENU_EDIT.getMsg(), edit),
                        wrapButton(TextLabel.ADDBUTTON.getMsg(), add),
                        iff(clone != null, wrapButton(TextLabel.CLONEBUTTON.getMsg(), clone)),
                        wrapButton(TextLabel.DELETEBUTTON.getMsg(), delete)).withClass(BSMargin.marginTop(2))
        ).withClass(BSMargin.margin(3));
    }

    private static ContainerTag wrapButton(String label, String function)
    {
        // Every list button, the key check button and the example data save button are built here
        // as small buttons wrapped by BSButton.
        return BSButton.wrapButton(BSButton.makeSmallButton(null, label, false, false, function));
    }

    /**
     * Edit button for a list kept in a file of the preferences folder, its modal loads and saves
     * the file
     */
    private ContainerTag fileEditor(File file, String title, String description)
    {
        // The id from fileId links this button to the modal that fileModal builds for the same
        // file.
        return addPropertiesAsFile(fileId(file), title, description);
    }

    /**
     * View button for a log file, its modal shows the file
     */
    private ContainerTag logViewer(File file, String title, String description)
    {
        // Uses the same id scheme as fileEditor, matching the read-only modal built for each log
        // file.
        return addPropertiesAsViewFile(fileId(file), title, description);
    }

    /**
     * Element id for a file, its name without the suffix and with other characters than letters
     * and digits removed
     */
    private static String fileId(File file)
    {
        // Example: genre-list.txt gives genre-list, and removing the dash gives genrelist. For
        // .hidden, the dot at index 0 fails dot > 0, so the whole name is kept and only the dot is
        // removed, giving hidden.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Two files whose names differ only in suffix or in removed characters get the same id,
        // and their buttons and modals would clash.
        return (dot > 0 ? name.substring(0, dot) : name).replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Modal holding the text of a file, editable unless it is a log file
     */
    private ContainerTag fileModal(File file, String title, boolean isLog)
    {
        // The textarea id is the same fileId used by the tab's button; the textarea starts empty.
        String id = fileId(file);
        ContainerTag text = textarea().withId(id).withClass(BSForm.BS_FORM_CONTROL).attr(Html.ROWS, 20).attr(Html.COLS, 80);
        ContainerTag footer;
        if (isLog)
        {
            // Log modals are read-only and get only a Close button, with no save action.
            text.attr(Html.READONLY, Html.READONLY);
            footer = BSModal.getModalFooter(BSModal.getModalCloseButton());
        }
        else
        {
            // SAVE_FILE_CONTENTS is formatted with the id first and the file name second.
            footer = BSModal.getModalFooter(BSModal.getModalCancelButton(),
                    button(TextLabel.SAVEBUTTON.getMsg()).attr(Html.ONCLICK, String.format(JavascriptFunction.SAVE_FILE_CONTENTS, id, file.getName()))
                            .withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary()));
        }
        // The modal id is the file id plus FreeTextMultiSelectModal.MODAL, and the alerts div adds
        // Alerts to that. data-log holds isLog rendered as true or false.
        return BSModal.bsModal(id + FreeTextMultiSelectModal.MODAL,
                BSModal.getModalHeader(h5(title).withClass(BSModal.BS_MODAL_TITLE)),
                BSModal.getModalBody(text, div().withId(id + FreeTextMultiSelectModal.MODAL + "Alerts")),
                footer, false)
                .attr(DATA_FILENAME, file.getName())
                .attr(DATA_LOG, isLog);
    }

    private ContainerTag createModals()
    {
        // The mask and scripter modals are each given ids for their name field, text field and
        // four lists, plus the save handler.
        FilenameMaskModal maskModal = new FilenameMaskModal();
        ScripterModal scripterModal = new ScripterModal();
        // The eight editable files and the two logs listed here match, one for one, the fileEditor
        // calls in the genre and classical tabs and the logViewer calls in the support tab.
        return div(
                maskModal.getFilenameMaskModal(TextLabel.RENAME_FILENAME_EDIT_MASK.getMsg(), "maskName", "mask", MASK_MODAL_ID,
                        "editMaskVarList", "editMaskVarDiscogsList", "editMaskVarMusicBrainzList", "editMaskJavascriptList", SAVE_MASK),
                scripterModal.getScripterModal(TextLabel.SCRIPTER_EDIT_SCRIPT.getMsg(), "scriptName", "script", SCRIPT_MODAL_ID,
                        "editScriptVarList", "editScriptVarDiscogsList", "editScriptVarMusicBrainzList", "editScriptJavascriptList", SAVE_SCRIPT),
                BSModal.bsModal(FUNCTION_MODAL_ID,
                        BSModal.getModalHeader(h5(TextLabel.EDIT_JAVASCRIPT_FUNCTION.getMsg()).withClass(BSModal.BS_MODAL_TITLE)),
                        BSModal.getModalBody(
                                BSLabel.getLabel(TextLabel.JAVASCRIPT_FUNCTION.getMsg(), FUNCTION_TEXT_ID),
                                textarea().withId(FUNCTION_TEXT_ID).withClass(BSForm.BS_FORM_CONTROL).attr(Html.ROWS, 10).attr(Html.COLS, 80),
                                div().withId(FUNCTION_MODAL_ID + "Alerts")),
                        BSModal.getModalFooter(BSModal.getModalCancelButton(),
                                button(TextLabel.SAVEBUTTON.getMsg()).attr(Html.ONCLICK, SAVE_FUNCTION).withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary())),
                        false),
                fileModal(GenreOptions.genreFile.toFile(), TextLabel.GENRE_GREYLIST_TITLE.getMsg(), false),
                fileModal(ClassicalPersonMatcher.file, TextLabel.MSG_CLASSICAL_PEOPLE_LIST.getMsg(), false),
                fileModal(ClassicalComposerMatcher.file, TextLabel.MSG_CLASSICAL_COMPOSER_LIST.getMsg(), false),
                fileModal(ClassicalConductorMatcher.file, TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST.getMsg(), false),
                fileModal(ClassicalLabelMatcher.file, TextLabel.MSG_CLASSICAL_LABEL_LIST.getMsg(), false),
                fileModal(NotClassicalReleaseGroupMatcher.file, TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST.getMsg(), false),
                fileModal(NotClassicalReleaseMatcher.file, TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST.getMsg(), false),
                fileModal(AlbumComposersUseInitials.file, TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST.getMsg(), false),
                fileModal(StandardLogging.userLogFile, StandardLogging.SONGKONG_USER_LOG, true),
                fileModal(StandardLogging.debugLogFile, StandardLogging.SONGKONG_DEBUG_LOG, true));
    }
}

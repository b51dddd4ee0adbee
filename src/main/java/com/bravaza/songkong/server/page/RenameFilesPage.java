/*
 * Builds the HTML page for the rename-files task in the remote UI as four tabs: basic options,
 * filenaming, file moving and save. Each tab header is paired with its pane through the MENU ids.
 * createPage joins the tab header, a form holding the four panes, and the folder selection modal.
 * Checkbox-controlled inputs get the same enable/disable script on the checkbox itself and once at
 * page load through setDisabledInputValues. The rename mask combos show example results that are
 * formatted server-side from the saved masks.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.callback.serverstartcontroller.BaseFolderHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import static com.bravaza.songkong.server.bootstrap.BSButton.makeModalButton;
import static com.bravaza.songkong.server.bootstrap.BSNav.createTabHeader;
import static com.bravaza.songkong.server.bootstrap.BSNav.createTabPane;
import static com.bravaza.songkong.server.bootstrap.BSNavbarHelper.createStartCancelHeader;
import static com.bravaza.songkong.server.page.TabbedPage.createButtons;
import static com.bravaza.songkong.util.Html.dataTargetField;
import static j2html.TagCreator.div;
import static j2html.TagCreator.form;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.label;
import static j2html.TagCreator.li;
import static j2html.TagCreator.ol;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.script;
import static j2html.TagCreator.scriptWithInlineFile;

public class RenameFilesPage extends AbstractModifySongsPage {
    /**
     * Each MENU id is both the target named in the tab header and the id of the pane built by
     * createTabPane, so renaming only one side detaches a tab from its content.
     */
    private static final String MENU_BASIC_ID = "menu_basic";
    private static final String MENU_FILENAMING_ID = "menu_filenaming";
    private static final String MENU_MOVING_ID = "menu_filemoving";
    private static final String MENU_SAVE_ID = "menu_save";

    private static final String TAB_BASIC_ID = "tab_basic";
    private static final String TAB_FILENAMING_ID = "tab_filenaming";
    private static final String TAB_MOVING_ID = "tab_filemoving";
    private static final String TAB_SAVE_ID = "tab_save";

    /**
     * Suffix added to a mask option name to form the id of that mask's example list. The same id
     * is handed to the browser-side update call, so the two must stay in step.
     */
    public static final String EXAMPLE = "Example";


    public RenameFilesPage(List<Path> paths) {
        // The task detail built here is read later by createMenuBasic to decide whether base
        // folders must contain valid music files.
        super(paths, new RenameFilesTaskDetail());
    }

    @Override
    protected Tag getHeader() {
        return createStartCancelHeader(TextLabel.MENU_RENAME_FILES.getMsg());
    }

    protected ContainerTag createTabs() {
        ContainerTag navTabs = createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0, TAB_FILENAMING_ID, MENU_FILENAMING_ID),
                TabbedPage.createTab(TextLabel.FILENAME_AND_FOLDER_MOVE_FILES, TAB_MOVING_ID, MENU_MOVING_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
        return navTabs;
    }

    protected ContainerTag createTabContent(String error, String success) {
        ContainerTag tabContent = form(
                BSNav.createTabContent(
                        createMenuBasic(error, success),
                        createMenuFilenaming(error, success),
                        createMenuFileMoving(error, success),
                        createMenuSave(error, success)
                )
        );
        return tabContent;
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        // The folder modal is passed in because both browse buttons on the file moving tab open it
        // by its id.
        return createTabbedPage(createTabs(), createTabContent(error, success),selectFolderModal(), false);
    }

    @Override
    protected Tag getJavascript() {
        // Both scripts are inlined into the page rather than linked, and selectfolder.js belongs
        // to the folder modal and browse buttons this page includes.
        return TagCreator.div(
                scriptWithInlineFile("/javascript/selectfolder.js"),
            scriptWithInlineFile("/javascript/renamefiles.js")
        );
    }


    @Override
    public ContainerTag setDisabledInputValues() {
        // Runs each checkbox's disable script once on load, so each input starts in the state its
        // saved checkbox implies. The same strings are attached to the checkboxes for later
        // clicks.
        return script(rawHtml(
                getHideMatchedFolderJs()
                        + getHideUnmatchedFolderJs()
                        + getHidePathLengthJs()));
    }

    /**
     * Pairs a checkbox option with the input option it controls, for example the IS_MOVE_FOLDER
     * checkbox with the MOVE_FOLDER field. These strings must stay identical to the ones given to
     * addBSCheckbox so that load time and click time agree.
     */
    public String getHideMatchedFolderJs() {
        return String.format("cbDisableInput('%s', '%s');",
                UserOption.IS_MOVE_FOLDER.getOption(),
                UserOption.MOVE_FOLDER.getOption());
    }

    public String getHideUnmatchedFolderJs() {
        return String.format("cbDisableInput('%s', '%s');",
                UserOption.IS_MOVE_UNMATCHED_FOLDER.getOption(),
                UserOption.MOVE_UNMATCHED_FOLDER.getOption());
    }

    public String getHidePathLengthJs() {
        return String.format("cbDisableInput('%s', '%s');",
                UserOption.IS_SET_MAX_PATH_LENGTH.getOption(),
                UserOption.MAX_PATH_LENGTH.getOption());
    }

    /**
     * Endpoint that the tab form posts the chosen options to.
     */
    public String getFormAction() {
        return "/renamefiles.fix";

    }
    private ContainerTag createMenuBasic(String error, String success) {
        // Resolves the selected paths into base folders and then into one entry per distinct
        // folder, and the splitter below is built from that list.
        FileMapping fileMapping = new FileMapping(this.paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        List<DistinctBaseSubFolder> dbsfs = DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);
        return createTabPane(MENU_BASIC_ID, true,
                div(addBSPreviewOption(UserOption.IS_PREVIEW,false),
                    addBSCombo(UserOption.COMBO_MOVE_FOLDER_CONTENTS, false, true),
                    iff(!Platform.isWindows(), addBSCheckbox(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES, true)),
                    addBSCheckbox(UserOption.IS_SET_MAX_PATH_LENGTH, true,false, getHidePathLengthJs()),
                    addBSInputField(UserOption.MAX_PATH_LENGTH, String.valueOf(UserOption.MAX_PATH_LENGTH.getUserPref().getValue()), CssStyle.MEDIUM_INPUT_FIELD_CLASS, true, true, false, false, true, false, true, null, null),
                    addBSCombo(UserOption.COMBO_WINDOWS_FILE_LENGTH, false, true),
                    BaseFolderHelper.createBaseSubFolderSplitter(dbsfs, true),
                    div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                    createAlerts(error, success, null, null),
                    createButtons(MENU_BASIC_ID, HelpUrls.RENAME_FILES_BASIC)));
    }

    private ContainerTag getExamples(String mask, String id) {
        ContainerTag examples =  div().withId(id);
        ContainerTag list = ol();
        //Add examples in Loop
        for(Map.Entry<Path,ScripterExampleContainer> entrySet: FilenameMaskHelper.setupExamples().entrySet()) {
            try {
                String exampleResult = FileNameFormatter.getInstance().formatFromMaskForExamples(mask, entrySet.getValue());
                list.with(li(exampleResult));
            } catch (ScriptException se) {
                // A mask whose script fails yields a red list item with the error message instead
                // of aborting the whole page, so a single bad mask still leaves the tab usable.
                list.with(li(se.getMessage()).withStyle("color:red"));
            }
        }

        examples.with(list);

        Tag label= label().withText(TextLabel.RENAME_FILENAME_EXAMPLE.getMsg()).withClasses(BSStyle.BS_DISPLAY_BLOCK);
        ContainerTag wrapper = div(label, examples).withClasses(BSMargin.margin(3));

        return wrapper;
    }

    private ContainerTag getRenameMaskExamples() {
        // Reads the saved mask text, whereas the combo on the filenaming tab is preselected by the
        // mask's name.
        return getExamples(UserPreferences.getInstance().getRenameMaskMask(), UserOption.RENAME_MASK.getOption() + EXAMPLE);
    }

    private ContainerTag getCompRenameMaskExamples() {
        return getExamples(UserPreferences.getInstance().getCompilationMaskMask(), UserOption.COMPILATION_MASK.getOption() + EXAMPLE);
    }

    private ContainerTag createMenuFilenaming(String error, String success) {
        return createTabPane(MENU_FILENAMING_ID, false,
                div(addBSCombo(UserOption.COMBO_RENAME_FILE, false, true),
                addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII, true),
                addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, true),
                addBSComboWithModifiableList(UserOption.RENAME_MASK, initListFromFilenameMasks(),
                        UserPreferences.getInstance().getRenameMaskName(),
                        false, true, String.format("updateRenameFilesExamples('%s','%s')", UserOption.RENAME_MASK.getOption(), UserOption.RENAME_MASK.getOption() + EXAMPLE)),
                        getRenameMaskExamples(),
                        addBSComboWithModifiableList(UserOption.COMPILATION_MASK, initListFromFilenameMasks(),
                                UserPreferences.getInstance().getCompilationMaskName(),
                                false, true, String.format("updateRenameFilesExamples('%s','%s')", UserOption.COMPILATION_MASK.getOption(), UserOption.COMPILATION_MASK.getOption() + EXAMPLE)),
                        getCompRenameMaskExamples(),
                        createAlerts(error, success, null, null),
                        createButtons(MENU_FILENAMING_ID, HelpUrls.RENAME_FILES_RENAME)));

    }

    /**
     * Create combo of configured filename masks configured by the user
     *
     * @return
     */
    private List<NameKey> initListFromFilenameMasks() {
        List<NameKey> masks = new ArrayList<>();
        String path;
        int count = 0;
        // Reads masks by increasing index until the first null, so the list ends at the first
        // missing index. Each index becomes the key of its NameKey.
        while (true) {
            if ((path = RenameMaskPreferences.getInstance().getFilenameMasks(count)) == null) {
                break;
            }

            // Only the text before the first colon is kept as the display name, so an entry "A:B"
            // at index 0 gives key 0 and name "A".
            masks.add(new NameKey(count, path.substring(0, path.indexOf(':'))));
            count++;
        }
        return masks;
    }

    private ContainerTag createMenuFileMoving(String error, String success) {
        // Both buttons open the same #folderModal. The data target attribute set on the next line
        // names the input field each button is for, which is how one modal serves two fields.
        ContainerTag moveMatchedButton = makeModalButton("button_move_matched_folder_id", TextLabel.DIRECTORY_READBUTTON.getMsg(), "#folderModal", false);
        moveMatchedButton.attr(dataTargetField(), UserOption.MOVE_FOLDER.getOption());

        ContainerTag moveUnmatchedButton = makeModalButton("button_move_unmatched_folder_id", TextLabel.DIRECTORY_READBUTTON.getMsg(), "#folderModal", false);
        // Same pattern as the matched-folder button, but its target is the field for unmatched
        // songs.
        moveUnmatchedButton.attr(dataTargetField(), UserOption.MOVE_UNMATCHED_FOLDER.getOption());

        return createTabPane(MENU_MOVING_ID, false, div(
                addBSCheckbox(UserOption.IS_MOVE_FOLDER, true, false, getHideMatchedFolderJs()),
                addBSInputField(UserOption.MOVE_FOLDER, UserOption.MOVE_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, true, false, true, null, moveMatchedButton),
                addBSCheckbox(UserOption.IS_MOVE_UNMATCHED_FOLDER, true, false, getHideUnmatchedFolderJs()),
                addBSInputField(UserOption.MOVE_UNMATCHED_FOLDER, UserOption.MOVE_UNMATCHED_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, true, false, false, null, moveUnmatchedButton),
                div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                createAlerts(error, success, null, null),
                createButtons(MENU_MOVING_ID, HelpUrls.PREFERENCES_GENRES)));
    }

    private ContainerTag createMenuSave(String error, String success) {
        // The save tab holds only the MinimServer rescan checkbox and the navigation buttons.
        return createTabPane(MENU_SAVE_ID, false, div(
                addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                createButtons(MENU_SAVE_ID, HelpUrls.RENAME_FILES_SAVE)));
    }

}

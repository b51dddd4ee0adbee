/*
 * Builds the settings form for watching folders as a FixSongsPage subclass, reusing its tab
 * builders and adding its own basic and file moving tabs. The constructor passes the watched paths
 * and a WatchSongsTaskDetail to the parent, and the basic tab reads both. createTabs supplies
 * twelve tab headers and createTabContent the twelve panes, all inside one form that posts to
 * /watchsongs.fix. The moving tab's checkboxes and setDisabledInputValues use the same disable
 * script snippets, and getJavascript inlines the scripts the page loads.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class WatchSongsPage extends FixSongsPage
{
    /**
     * Pane id of the file moving tab, shared by its tab header, its pane and its buttons so all
     * three refer to the same pane.
     */
    private static final String MENU_MOVING_ID           = "menu_filemoving";
    /**
     * Header id of the file moving tab.
     */
    private static final String TAB_MOVING_ID         = "tab_filemoving";


    /**
     * The paths become the parent's paths field, which createMenuBasic maps to base folders.
     */
    public WatchSongsPage(List<Path> paths)
    {
        super(paths, new WatchSongsTaskDetail());
    }


    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_WATCH_FOLDER.getMsg());
    }

    @Override
    public String getFormAction()
    {
        return "/watchsongs.fix";
    }

    /**
     * List the names of the stored filename masks, each mask name is the part before the first ':'
     */
    private List<NameKey> initListFromFilenameMasks()
    {
        List<NameKey> masks = new ArrayList<>();
        int count = 0;
        // Masks are read by index from 0 upward and the loop stops at the first null, so a gap
        // ends the list: with masks stored at 0, 1 and 3, only 0 and 1 are listed.
        while (true)
        {
            String path = RenameMaskPreferences.getInstance().getFilenameMasks(count);
            if (path != null)
            {
                // Each NameKey keeps the mask's index as its key, so a mask stored at index 2 as
                // name:pattern adds key 2 with name. A stored mask without ':' makes indexOf
                // return -1 and substring throw StringIndexOutOfBoundsException, so every stored
                // mask must contain one.
                masks.add(new NameKey(count, path.substring(0, path.indexOf(':'))));
                count++;
            }
            else
            {
                break;
            }
        }
        return masks;
    }

    @Override
    protected ContainerTag createTabs()
    {
        // Twelve headers in display order, each pairing a label with a tab id and the pane id used
        // by the matching builder in createTabContent. Only the basic tab is made with
        // createDefaultTab.
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, "tab_basic", "menu_basic"),
                TabbedPage.createTab(TextLabel.MENU_MATCH, "tab_match", "menu_match"),
                TabbedPage.createTab(TextLabel.RENAMEBUTTON, TAB_MOVING_ID, MENU_MOVING_ID),
                TabbedPage.createTab(TextLabel.MENU_ARTWORK, "tab_artwork", "menu_artwork"),
                TabbedPage.createTab(TextLabel.MENU_OTHER_ARTWORK, "tab_artist_artwork", "menu_artist_artwork"),
                TabbedPage.createTab(TextLabel.GENRES, "tab_genres", "menu_genres"),
                TabbedPage.createTab(TextLabel.MENU_FORMAT, "tab_format", "menu_format"),
                TabbedPage.createTab(TextLabel.MENU_FORMAT_ARTIST, "tab_artist_format", "menu_artist_format"),
                TabbedPage.createTab(TextLabel.MENU_FORMAT_ALBUM, "tab_album_format", "menu_album_format"),
                TabbedPage.createTab(TextLabel.MENU_CLASSICAL, "tab_classical", "menu_classical"),
                TabbedPage.createTab(TextLabel.MENU_CLASSICAL_ADVANCED, "tab_classical_advanced", "menu_classical_advanced"),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, "tab_save", "menu_save"));
    }

    @Override
    protected ContainerTag createTabContent(String error, String success)
    {
        // All panes sit inside one form, so a single submit sends the fields of every tab. Each
        // builder gets the same error and success text for its alerts.
        return TagCreator.form(
                BSNav.createTabContent(
                        createMenuBasic(error, success),
                        createMenuMatch(error, success),
                        createMenuRenaming(error, success),
                        createMenuAlbumArtwork(error, success),
                        createMenuArtistArtwork(error, success),
                        createMenuGenres(error, success),
                        createMenuArtistFormat(error, success),
                        createMenuFormat(error, success),
                        createMenuAlbumFormat(error, success),
                        createMenuClassical(error, success),
                        createMenuClassicalAdvanced(error, success),
                        createMenuSave(error, success))
            );
    }

    @Override
    protected Tag getJavascript()
    {
        // The scripts are inlined rather than linked and are emitted in this order inside one div.
        return TagCreator.div(
                TagCreator.scriptWithInlineFile("/javascript/selectfolder.js"),
                TagCreator.scriptWithInlineFile("/javascript/fixsongs.js"),
                TagCreator.scriptWithInlineFile("/javascript/watchsongs.js"),
                TagCreator.scriptWithInlineFile("/javascript/multifields.js")
        );
    }

    @Override
    protected ContainerTag createMenuBasic(String error, String success)
    {

        // Maps the watched paths so their base folders can be worked out. configureBaseFolders is
        // passed the task detail's flag for whether a folder must hold valid music files.
        FileMapping fileMapping = new FileMapping(paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        //Get list of all distinct base subfolders
        DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);

        // The delay field is pre-filled with the current int value of CHECK_FILES_DELAY turned
        // into text. The empty div adds top margin between the options and the alerts.
        return BSNav.createTabPane("menu_basic", true,
                TagCreator.div(
                        addBSPreviewOption(UserOption.IS_PREVIEW, false),
                        addBSCheckbox(UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES),
                        addBSCombo(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED, false),
                        addBSCheckbox(UserOption.IS_MODIFY_ARTWORK),
                        addBSCheckbox(UserOption.IS_MODIFY_GENRES),
                        addModifyBpm(),
                        addBSCheckbox(UserOption.IS_MATCH_BY_FOLDER_ONLY),
                        addBSCheckbox(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY),
                        addBSInputField(UserOption.CHECK_FILES_DELAY,String.valueOf(UserOption.CHECK_FILES_DELAY.getIntValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true, true, false, true, null, null),
                        TagCreator.div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                        createAlerts(error,success, null, null),
                        TabbedPage.createButtons("menu_basic", HelpUrls.WATCH_FOLDER_BASIC)));
    }

    private ContainerTag createMenuRenaming(String error, String success)
    {
        // Both browse buttons open the same #folderModal. Each carries, as its data target
        // attribute, the option name of the folder field it sits beside.
        ContainerTag moveMatchedButton = BSButton.makeModalButton("button_move_matched_folder_id",TextLabel.DIRECTORY_READBUTTON.getMsg(), "#folderModal", false);
        moveMatchedButton.attr(Html.dataTargetField(), UserOption.MOVE_FOLDER.getOption());

        ContainerTag moveUnmatchedButton = BSButton.makeModalButton("button_move_unmatched_folder_id",TextLabel.DIRECTORY_READBUTTON.getMsg(), "#folderModal", false);
        moveUnmatchedButton.attr(Html.dataTargetField(), UserOption.MOVE_UNMATCHED_FOLDER.getOption());

        // Each mask combo gets its own freshly read list from initListFromFilenameMasks, with its
        // selection taken from the saved rename or compilation mask name. The move folder and path
        // length checkboxes carry the disable scripts that setDisabledInputValues also emits. The
        // Windows-compatible names checkbox is built on every platform. On Windows, iff receives a
        // false condition and returns null, so the checkbox is left out of the page; elsewhere it
        // is shown.
        return BSNav.createTabPane(MENU_MOVING_ID, false,
                TagCreator.div(addBSCombo(UserOption.COMBO_RENAME_FILE, false, true),
                        addBSComboWithModifiableList(UserOption.RENAME_MASK, initListFromFilenameMasks(), UserPreferences.getInstance().getRenameMaskName(), false, true, null),
                        addBSComboWithModifiableList(UserOption.COMPILATION_MASK, initListFromFilenameMasks(), UserPreferences.getInstance().getCompilationMaskName(), false, true, null),
                        addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII, true),
                        addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, true),
                        addBSCheckbox(UserOption.IS_MOVE_FOLDER, true, false, getDisableMatchedFolderJs()),
                        addBSInputField(UserOption.MOVE_FOLDER, UserOption.MOVE_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, false, false, true, null, moveMatchedButton),
                        addBSCheckbox(UserOption.IS_MOVE_UNMATCHED_FOLDER, true, false, getDisableUnmatchedFolderJs()),
                        addBSInputField(UserOption.MOVE_UNMATCHED_FOLDER, UserOption.MOVE_UNMATCHED_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, false, false, false, null, moveUnmatchedButton),
                        addBSCombo(UserOption.COMBO_MOVE_FOLDER_CONTENTS, false, true),
                        Platform.isWindows()?TagCreator.iff(!Platform.isWindows(),addBSCheckbox(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES, true)):addBSCheckbox(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES, true),
                        addBSCheckbox(UserOption.IS_SET_MAX_PATH_LENGTH, true, false, getDisablePathLengthJs()),
                        addBSInputField(UserOption.MAX_PATH_LENGTH, UserPreferences.getInstance().getMaxFilePath(), CssStyle.MEDIUM_INPUT_FIELD_CLASS, true, true, false, false, false, false, true, null, null),
                        addBSCombo(UserOption.COMBO_WINDOWS_FILE_LENGTH,false, true),
                        createAlerts(error, success, null, null),
                        TabbedPage.createButtons(MENU_MOVING_ID, HelpUrls.WATCH_FOLDER_RENAME)));
    }

    @Override
    public ContainerTag setDisabledInputValues()
    {
        // Joins six disable snippets (artwork, then folder, then path length) into one raw,
        // unescaped script. Nothing is inserted between snippets, so each must still form complete
        // statements once joined.
        return TagCreator.script(TagCreator.rawHtml(
                        getDisableSaveArtworkJs()+
                        getDisableSaveBackCoverFilenameJs()+
                        getDisableSaveAlbumArtistArtworkFilenameJs()+
                        getDisableMatchedFolderJs()+
                        getDisableUnmatchedFolderJs()+
                        getDisablePathLengthJs()));
    }
}

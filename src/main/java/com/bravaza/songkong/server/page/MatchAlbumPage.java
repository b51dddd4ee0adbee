/*
 * Builds the HTML options form for matching one folder to a single given release, as tab headers
 * and tab panes rendered with j2html. createTabs and createTabContent each list twelve entries in
 * the same order, and each header is paired with its pane through the MENU id. The renaming pane
 * is assembled here from the saved rename masks and current preferences, while the other panes
 * come from inherited fix-songs builders. setDisabledInputValues emits one script so that fields
 * tied to unchecked checkboxes start out disabled.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Options page of the match to one album task. It has the fix songs tabs, a basic tab for the
 * release to match to, a match tab without the folder options and the renaming tab of the watch
 * folder task, and posts to /matchalbum.fix. The tabs and fields are those the desktop start dialog
 * of the task shows and ServerMatchAlbum saves.
 */
public class MatchAlbumPage extends FixSongsPage
{
    /**
     * The header is created with both ids and the pane with MENU_RENAMING_ID, so the pair must
     * stay consistent.
     */
    private static final String MENU_RENAMING_ID = "menu_filemoving";
    private static final String TAB_RENAMING_ID = "tab_filemoving";

    /**
     * @param paths the folder holding the album
     */
    public MatchAlbumPage(List<Path> paths)
    {
        // A new task detail is created for each page. The paths are the album folder passed in by
        // the caller.
        super(paths, new MatchAlbumTaskDetail());
    }

    @Override
    protected Tag getHeader()
    {
        // Header bar with start and cancel controls, titled with the localised match album label.
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_MATCH_ALBUM.getMsg());
    }

    @Override
    public String getFormAction()
    {
        // The whole form posts here, so a change must be matched by the server route that handles
        // this post.
        return "/matchalbum.fix";
    }

    @Override
    protected Tag getJavascript()
    {
        // scriptWithInlineFile copies each classpath file into the page. Wrapping the scripts in
        // one div lets the method return a single tag.
        return TagCreator.div(
                TagCreator.scriptWithInlineFile("/javascript/selectfolder.js"),
                TagCreator.scriptWithInlineFile("/javascript/fixsongs.js"),
                TagCreator.scriptWithInlineFile("/javascript/multifields.js"));
    }

    @Override
    protected ContainerTag createTabs()
    {
        // Header order is display order and must stay aligned with the pane order in
        // createTabContent. Only the basic tab is the default, matching the basic pane being the
        // one created active.
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.MENU_MATCH, TAB_MATCH_ID, MENU_MATCH_ID),
                TabbedPage.createTab(TextLabel.RENAMEBUTTON, TAB_RENAMING_ID, MENU_RENAMING_ID),
                TabbedPage.createTab(TextLabel.MENU_ARTWORK, TAB_ARTWORK_ID, MENU_ARTWORK_ID),
                TabbedPage.createTab(TextLabel.MENU_OTHER_ARTWORK, TAB_ARTIST_ARTWORK_ID, MENU_ARTIST_ARTWORK_ID),
                TabbedPage.createTab(TextLabel.GENRES, TAB_GENRES_ID, MENU_GENRES_ID),
                TabbedPage.createTab(TextLabel.MENU_FORMAT, TAB_FORMAT_ID, MENU_FORMAT_ID),
                TabbedPage.createTab(TextLabel.MENU_FORMAT_ARTIST, TAB_ARTIST_FORMAT_ID, MENU_ARTIST_FORMAT_ID),
                TabbedPage.createTab(TextLabel.MENU_FORMAT_ALBUM, TAB_ALBUM_FORMAT_ID, MENU_ALBUM_FORMAT_ID),
                TabbedPage.createTab(TextLabel.MENU_CLASSICAL, TAB_CLASSICAL_ID, MENU_CLASSICAL_ID),
                TabbedPage.createTab(TextLabel.MENU_CLASSICAL_ADVANCED, TAB_CLASSICAL_ADVANCED_ID, MENU_CLASSICAL_ADVANCED_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID));
    }

    @Override
    protected ContainerTag createTabContent(String confirmation, String error)
    {
        // All panes sit inside one form, so a single submit sends every tab's fields together. The
        // panes built here pass confirmation and error on to createAlerts.
        return TagCreator.form(
                BSNav.createTabContent(
                        createMenuBasic(confirmation, error),
                        createMenuMatch(confirmation, error),
                        createMenuRenaming(confirmation, error),
                        createMenuAlbumArtwork(confirmation, error),
                        createMenuArtistArtwork(confirmation, error),
                        createMenuGenres(confirmation, error),
                        createMenuFormat(confirmation, error),
                        createMenuArtistFormat(confirmation, error),
                        createMenuAlbumFormat(confirmation, error),
                        createMenuClassical(confirmation, error),
                        createMenuClassicalAdvanced(confirmation, error),
                        createMenuSave(confirmation, error)));
    }

    /**
     * The release to match to, given as a MusicBrainz or Discogs id or url, and what to update
     */
    @Override
    protected ContainerTag createMenuBasic(String confirmation, String error)
    {
        // The true argument makes this the pane shown first. The empty margin div only adds space
        // before the alerts. The id field is very large so it can hold a full release url.
        return BSNav.createTabPane(MENU_BASIC_ID, true,
                TagCreator.div(
                        addBSPreviewOption(UserOption.IS_PREVIEW, false),
                        addBSInputField(UserOption.MUSICBRAINZ_OR_DISCOGS_ID, UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS),
                        addBSCheckbox(UserOption.IS_FORCE_USE_LIVE_MUSICBRAINZ),
                        addBSCheckbox(UserOption.IS_SKIP_EDIT),
                        addBSCheckbox(UserOption.IS_MODIFY_ARTWORK),
                        addBSCheckbox(UserOption.IS_MODIFY_GENRES),
                        addModifyBpm(),
                        TagCreator.div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                        createAlerts(confirmation, error, null, null),
                        TabbedPage.createButtons(MENU_BASIC_ID, HelpUrls.MATCH_ALBUM_BASIC)));
    }

    @Override
    protected ContainerTag createMenuMatch(String confirmation, String error)
    {
        // Starts hidden (false). It holds the search source checkboxes and the release preference
        // fields, without any folder options.
        return BSNav.createTabPane(MENU_MATCH_ID, false,
                TagCreator.div(
                        addBSCheckbox(UserOption.IS_SEARCH_MUSICBRAINZ),
                        addBSCheckbox(UserOption.IS_USE_DISCOGS),
                        addBSCheckbox(UserOption.IS_SEARCH_DISCOGS),
                        createMediaType(true),
                        addBSCombo(UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE, false),
                        addPreferredCountries(),
                        createAlerts(confirmation, error, null, null),
                        TabbedPage.createButtons(MENU_MATCH_ID, HelpUrls.MATCH_ALBUM_MATCH)));
    }

    /**
     * Renaming of the matched files and moving of matched and unmatched folders
     */
    private ContainerTag createMenuRenaming(String confirmation, String error)
    {
        // Both browse buttons open the same folder modal. The data target attribute on each names
        // the input field that receives the chosen folder, matched or unmatched.
        ContainerTag moveMatchedButton = BSButton.makeModalButton(BUTTON_MOVE_MATCHED_FOLDER_ID, TextLabel.DIRECTORY_READBUTTON.getMsg(), "#" + FOLDER_MODAL_ID, false);
        moveMatchedButton.attr(Html.dataTargetField(), UserOption.MOVE_FOLDER.getOption());
        ContainerTag moveUnmatchedButton = BSButton.makeModalButton(BUTTON_MOVE_UNMATCHED_FOLDER_ID, TextLabel.DIRECTORY_READBUTTON.getMsg(), "#" + FOLDER_MODAL_ID, false);
        moveUnmatchedButton.attr(Html.dataTargetField(), UserOption.MOVE_UNMATCHED_FOLDER.getOption());

        // One list feeds both the rename and compilation combos. It is read from the mask file
        // each time the pane is built.
        List<NameKey> masks = new ArrayList<>();
        for (FilenameMask next : RenameMaskPreferences.initRenameMaskListFromFile())
        {
            // The key is the position, because size() before each add is the next index. With
            // masks A and B, this gives 0 for A and 1 for B.
            masks.add(new NameKey(masks.size(), next.getName()));
        }

        // The rename and compilation combos preselect the mask names stored in UserPreferences,
        // and the path length field shows the stored maximum. Each move-folder and path length
        // checkbox carries its disable script, so toggling it enables or disables the field below.
        // The same scripts also run at load.
        return BSNav.createTabPane(MENU_RENAMING_ID, false,
                TagCreator.div(
                        addBSCombo(UserOption.COMBO_RENAME_FILE, false, true),
                        addBSComboWithModifiableList(UserOption.RENAME_MASK, masks, UserPreferences.getInstance().getRenameMaskName(), false, true, null),
                        addBSComboWithModifiableList(UserOption.COMPILATION_MASK, masks, UserPreferences.getInstance().getCompilationMaskName(), false, true, null),
                        addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII, true),
                        addBSCheckbox(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, true),
                        addBSCheckbox(UserOption.IS_MOVE_FOLDER, true, false, getDisableMatchedFolderJs()),
                        addBSInputField(UserOption.MOVE_FOLDER, UserOption.MOVE_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, false, false, true, null, moveMatchedButton),
                        addBSCheckbox(UserOption.IS_MOVE_UNMATCHED_FOLDER, true, false, getDisableUnmatchedFolderJs()),
                        addBSInputField(UserOption.MOVE_UNMATCHED_FOLDER, UserOption.MOVE_UNMATCHED_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, false, false, false, null, moveUnmatchedButton),
                        addBSCombo(UserOption.COMBO_MOVE_FOLDER_CONTENTS, false, true),
                        addBSCheckbox(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES, true),
                        addBSCheckbox(UserOption.IS_SET_MAX_PATH_LENGTH, true, false, getDisablePathLengthJs()),
                        addBSInputField(UserOption.MAX_PATH_LENGTH, UserPreferences.getInstance().getMaxFilePath(), CssStyle.MEDIUM_INPUT_FIELD_CLASS, true, true, false, false, false, false, true, null, null),
                        addBSCombo(UserOption.COMBO_WINDOWS_FILE_LENGTH, false, true),
                        createAlerts(confirmation, error, null, null),
                        TabbedPage.createButtons(MENU_RENAMING_ID, HelpUrls.WATCH_FOLDER_RENAME)));
    }

    @Override
    public ContainerTag setDisabledInputValues()
    {
        // Joins the disable snippets into one inline script that runs at page load. The last three
        // cover the renaming pane and the others the artwork fields. A checkbox given a disable
        // script in a pane needs its snippet added here too, or its field starts enabled while the
        // box is unchecked.
        return TagCreator.script(TagCreator.rawHtml(
                getDisableSaveArtworkJs()
                        + getDisableSaveBackCoverFilenameJs()
                        + getDisableSaveAlbumArtistArtworkFilenameJs()
                        + getDisableAllArtistArtworkFolderJs()
                        + getDisableMatchedFolderJs()
                        + getDisableUnmatchedFolderJs()
                        + getDisablePathLengthJs()));
    }
}

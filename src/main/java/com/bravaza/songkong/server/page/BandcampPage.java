/*
 * Builds the five-tab settings form (basic, artwork, genres, format, save) for the task described
 * by BandcampTaskDetail, or for any task detail a caller supplies. createPage hands
 * createTabbedPage three parts: the tab header, one form holding all panes, and field-selection
 * modals. Two JavaScript statements are built as strings and emitted together in a script tag by
 * setDisabledInputValues. One of them, the artwork filename statement, is also attached to the
 * save-to-filesystem combo. The panes draw their values from UserOption preferences through
 * helpers inherited from AbstractModifySongsPage.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

/**
 * Create the configuration for the Bandcamp page.
 */
public class BandcampPage extends AbstractModifySongsPage
{

    //Tabs=Convenient way of launching specific tab
    protected static final String MENU_BASIC_ID = "menu_basic";
    /**
     * Each MENU id is both a pane id for BSNav.createTabPane and the third argument of
     * TabbedPage.createTab, linking tab to pane.
     */
    protected static final String MENU_ARTWORK_ID = "menu_artwork";
    protected static final String MENU_GENRES_ID = "menu_genres";
    protected static final String MENU_FORMAT_ID = "menu_format";
    protected static final String MENU_SAVE_ID = "menu_save";

    //Panels - Only one can be selected at any one time
    protected static final String TAB_BASIC_ID = "tab_basic";
    /**
     * TAB ids are the second argument of TabbedPage.createTab only.
     */
    protected static final String TAB_ARTWORK_ID = "tab_artwork";
    protected static final String TAB_GENRES_ID = "tab_genres";
    protected static final String TAB_FORMAT_ID = "tab_format";
    protected static final String TAB_SAVE_ID = "tab_save";

    public static final String START_BUTTON = "start";

    /**
     * Default constructor pairs the given paths with a new BandcampTaskDetail.
     */
    public BandcampPage(List<Path> paths)
    {
        super(paths, new BandcampTaskDetail());
    }

    /**
     * Lets a caller reuse this tab layout with a different task detail.
     */
    public BandcampPage(List<Path> paths, AbstractTaskDetail abstractTaskDetail){
        super(paths, abstractTaskDetail);
    }

    /**
     * Page Header
     * @return page Head
     */
    @Override
    protected Tag getHeader()
    {
        // Unlike AutoEditPage, the header uses a fixed menu label rather than the task detail's
        // title.
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_BANDCAMP.getMsg());
    }

    /**
     * Create page using Tabbed page format
     * @return
     */
    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        // error and success are passed to the panes as action and status; warning and info are not
        // used by this override.
        ContainerTag header = createTabs();
        ContainerTag content = createTabContent(error, success);
        ContainerTag modals = createModals();
        String tabbedPage = createTabbedPage(header, content, modals, true);
        return tabbedPage;
    }


    /**
     * Create Modals for field selection
     *
     * @return
     */
    protected ContainerTag createModals()
    {
        // These modals back the multi-field options shown on the format tab (NEVER_MODIFY,
        // MODIFY_IF_EMPTY) and on the save tab (ADD_ROLE_TO_INVOLVED_PEOPLE); the role modal uses
        // a different flag combination from the other two.
        return TagCreator.div(
                new FieldsModalPage().addModal(UserOption.NEVER_MODIFY, true, false, false, false),
                new FieldsModalPage().addModal(UserOption.MODIFY_IF_EMPTY, true, false, false, false),
                new FieldsModalPage().addModal(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, false, true, false, false)
        );
    }

    /**
     * Create Tabs
     *
     * @return tab header
     */
    protected ContainerTag createTabs()
    {
        // Basic is the default tab, matching the basic pane being the only one created with the
        // active flag true.
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC,TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.MENU_ARTWORK, TAB_ARTWORK_ID, MENU_ARTWORK_ID),
                TabbedPage.createTab(TextLabel.GENRES, TAB_GENRES_ID, MENU_GENRES_ID),
                TabbedPage.createTab(TextLabel.MENU_FORMAT, TAB_FORMAT_ID, MENU_FORMAT_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
    }

    /**
     * Create Tab Content
     *
     * @return form containing the tab panes
     */
    protected ContainerTag createTabContent(String action, String status)
    {
        // Every pane sits inside one form element, so inputs from all five tabs belong to the same
        // form.
        return TagCreator.form(
                BSNav.createTabContent(
                        createMenuBasic(action, status),
                        createMenuAlbumArtwork(action,status),
                        createMenuGenres(action, status),
                        createMenuFormat(action, status),
                        createMenuSave(action, status)
                )
        );
    }

    /**
     * Add javascript
     * @return
     */
    @Override
    protected Tag getJavascript()
    {
        // Both scripts are inlined into the page, so the page needs no separate request to load
        // them.
        return TagCreator.div(
               TagCreator.scriptWithInlineFile("/javascript/bandcamp.js"),
                TagCreator.scriptWithInlineFile("/javascript/multifields.js")
       );
    }

    /**
     * Set Disabled input fields based on default configuration
     */
    @Override
    public ContainerTag setDisabledInputValues()
    {
        // Both helper strings end in a semicolon, so concatenating them gives two separate
        // JavaScript statements.
        return TagCreator.script(
                TagCreator.rawHtml(getSaveArtworkHideJs() + getHidePathLengthJs())
        );
    }

    public String getSaveArtworkHideJs()
    {
        // The third argument is written unquoted as the ordinal of
        // SaveArtworkToFilesystemOptions.NO, so reordering that enum's constants changes the
        // number the script receives.
        return String.format("disableInput('%s', '%s', %s);",
                             UserOption.COMBO_SAVE_ARTWORK_FS.getOption(),
                             UserOption.SAVE_ARTWORK_FILENAME.getOption(),
                             SaveArtworkToFilesystemOptions.NO.ordinal()
                );
    }

    public String getHidePathLengthJs()
    {
        // Produces cbDisableInput('<checkbox option>', '<length option>'), pairing the
        // max-path-length checkbox with its value input.
        return String.format("cbDisableInput('%s', '%s');",
                             UserOption.IS_SET_MAX_PATH_LENGTH.getOption(),
                             UserOption.MAX_PATH_LENGTH.getOption()
        );
    }

    @Override
    public String getFormAction()
    {
        // Form action for this task; AutoEditPage returns a different path.
        return "/bandcamp.fix";
    }

    /**
     * Populate Basic panel
     *
     * @param action
     */
    protected ContainerTag createMenuBasic(String action, String status)
    {
        FileMapping fileMapping = new FileMapping(paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        // configureBaseFolders runs first, so the mapping handed to DistinctBaseSubFolder already
        // has its base folders set.
        DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);
          // The true flag makes this the pane shown first; createAlerts places any action or
          // status message on it.
          return BSNav.createTabPane(MENU_BASIC_ID,
                true,
                TagCreator.div(
                        //Preview
                        addBSPreviewOption(UserOption.IS_PREVIEW, true),
                        //Already matched songs
                        addBSCombo(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED, false),
                        addBSCheckbox(UserOption.IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED),
                        TagCreator.div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                        //Result
                        createAlerts(action, status, null, null),
                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_BASIC_ID,HelpUrls.FIX_SONGS_BASIC)
                )
        );
    }
    /**
     * Populate Album Artwork Panel
     *
     * @return
     */
    protected ContainerTag createMenuAlbumArtwork(String action, String status)
    {
        // The size inputs and both combos receive the saved value of IS_FIND_FRONT_COVER_ART, so
        // their initial state follows that checkbox; the checkbox itself runs albumartwork(), and
        // the filesystem combo runs getSaveArtworkHideJs.
        return BSNav.createTabPane(MENU_ARTWORK_ID,
                                   false,
                                   TagCreator.div(
                                           //Find artwork
                                           addBSCheckbox(UserOption.IS_FIND_FRONT_COVER_ART, true, false, "albumartwork();"),
                                           //Based on this
                                           addBSInputField(UserOption.ARTWORK_MAX_SIZE,
                                                           String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue()),
                                                           CssStyle.SMALL_INPUT_FIELD_CLASS,
                                                           UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(),
                                                           false,
                                                           true,
                                                           true,
                                                           true,
                                                           false,
                                                           true,
                                                           null,
                                                           null
                                                          ),
                                           addBSInputField(UserOption.ARTWORK_MIN_SIZE,
                                                           String.valueOf(UserOption.ARTWORK_MIN_SIZE.getUserPref().getValue()),
                                                           CssStyle.SMALL_INPUT_FIELD_CLASS,
                                                           UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(),
                                                           false,
                                                           true,
                                                           true,
                                                           true,
                                                           false,
                                                           true,
                                                           null,
                                                           null
                                           ),
                                           //Save To File Tag
                                           addBSCombo(UserOption.COMBO_SAVE_ARTWORK_EMBED, false, UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue()),
                                           //Save to file/s?
                                           addBSCombo(UserOption.COMBO_SAVE_ARTWORK_FS, false,
                                                      UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(),
                                                      getSaveArtworkHideJs()),
                                           //If save filename
                                           addBSInputField(UserOption.SAVE_ARTWORK_FILENAME,
                                                           String.valueOf(UserOption.SAVE_ARTWORK_FILENAME.getUserPref().getValue()),
                                                           CssStyle.MEDIUM_INPUT_FIELD_CLASS,
                                                           UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(),
                                                           false,
                                                           false
                                           ),
                                           //Results
                                           createAlerts(action, status, null, null),
                                           //Buttons for next steps
                                           TabbedPage.createButtons(MENU_ARTWORK_ID, HelpUrls.FIX_SONGS_GENRES)
                                   )
        );
    }

    /**
     * Populate Genre Panel
     *
     * @return
     */
    protected ContainerTag createMenuGenres(String action, String status)
    {
        // GENRE_MAX is seeded from getIntValue, whereas other inputs on this page use
        // String.valueOf of the raw preference value.
        return BSNav.createTabPane(MENU_GENRES_ID,
                false,
                TagCreator.div(
                        //If more than one genre found what should be used
                        addBSCombo(UserOption.COMBO_GENRE, false, true),
                        //Maximum number of tags/genre allowed
                        addBSInputField(UserOption.GENRE_MAX,
                                String.valueOf(UserOption.GENRE_MAX.getIntValue()),
                                CssStyle.SMALL_INPUT_FIELD_CLASS,
                                true,
                                false,
                                true,
                                true, true, false, true
                        ),
                        //Results
                        createAlerts(action, status, null, null),
                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_GENRES_ID,HelpUrls.FIX_SONGS_GENRES)
                )
        );
    }

    /**
     * Populate Format Tab Panel
     *
     * @return
     */
    protected ContainerTag createMenuFormat(String action, String status)
    {
        // Fields chosen in NEVER_MODIFY and MODIFY_IF_EMPTY are edited through the field-selection
        // modals built in createModals.
        return BSNav.createTabPane(MENU_FORMAT_ID,
                false,
                TagCreator.div(
                        //Fields to be overwriten
                        addMultiField(UserOption.NEVER_MODIFY, true, false),
                        addMultiField(UserOption.MODIFY_IF_EMPTY, true, false),
                        //Date Configuration
                        addBSCheckbox(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS, true),
                        //Release Title
                        addBSCheckbox(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, true),
                        addBSCheckbox(UserOption.IS_ADD_HD_TO_RELEASE_TITLE),
                        //Results Pane
                        createAlerts(action, status, null, null),
                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_FORMAT_ID,HelpUrls.FIX_SONGS_FORMAT)
                )

        );
    }


    /**
     * Populate Save Tab Panel
     *
     * @return
     */
    protected ContainerTag createMenuSave(String action, String status)
    {
        // Save options: number padding, role handling for involved people, and checkboxes for
        // genre text, the iTunes save option, a MinimServer rescan and forced saving.
        return BSNav.createTabPane(MENU_SAVE_ID,
                false,
                TagCreator.div(
                        addBSCombo(UserOption.COMBO_NUMBER_PADDING, false, true),
                        addMultiField(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, true, false),
                        addBSCheckbox(UserOption.IS_SAVE_GENRE_AS_TEXT, true),
                        addBSCheckbox(UserOption.IS_SAVE_ITUNES, true),
                        addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER,true),
                        addBSCheckbox(UserOption.IS_FORCE_SAVE, true),
                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_SAVE_ID,  HelpUrls.FIX_SONGS_SAVE)
                )

        );
    }
}

/*
 * Renders the settings screen for the fix-songs task as a tabbed HTML form built with j2html.
 * createPage combines the tab headers from createTabs with a form of tab panes from
 * createTabContent, where each pane is keyed by the same MENU_ id its header receives, and adds
 * the dialogs from createModals. Each control takes its initial value from the current user
 * preferences through UserOption. Dependent controls are built with their controlling option's
 * current value and carry JavaScript snippets; setDisabledInputValues also gathers these snippets
 * into one script. The licence type changes how the BPM and artist-artwork checkboxes are built,
 * and for Standard licences the artist-artwork preference is also reset.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jaudiotagger.tag.reference.ISOCountry;
import org.jaudiotagger.tag.reference.ISOCountry.Country;

import static j2html.TagCreator.*;

/**
 * Page for choosing fix-songs options over the selected paths; the paths and task detail held by
 * the superclass feed the basic pane's folder mapping.
 */
public class FixSongsPage extends AbstractModifySongsPage
{
    /**
     * Pane ids: each is given to createTabPane as the pane id, to TabbedPage.createTab next to its
     * TAB_ id, and to TabbedPage.createButtons for that pane, so a value here must stay unique and
     * consistent across all three uses.
     */
    protected static final String MENU_BASIC_ID = "menu_basic";
    protected static final String MENU_MATCH_ID = "menu_match";
    protected static final String MENU_ARTWORK_ID = "menu_artwork";
    protected static final String MENU_ARTIST_ARTWORK_ID = "menu_artist_artwork";
    protected static final String MENU_GENRES_ID = "menu_genres";
    protected static final String MENU_FORMAT_ID = "menu_format";
    protected static final String MENU_ARTIST_FORMAT_ID = "menu_artist_format";
    protected static final String MENU_ALBUM_FORMAT_ID = "menu_album_format";
    protected static final String MENU_CLASSICAL_ID = "menu_classical";
    protected static final String MENU_CLASSICAL_ADVANCED_ID = "menu_classical_advanced";
    protected static final String MENU_SAVE_ID = "menu_save";
    /**
     * Tab header ids, passed to TabbedPage.createTab alongside the matching MENU_ id.
     */
    protected static final String TAB_BASIC_ID = "tab_basic";
    protected static final String TAB_MATCH_ID = "tab_match";
    protected static final String TAB_ARTWORK_ID = "tab_artwork";
    protected static final String TAB_ARTIST_ARTWORK_ID = "tab_artist_artwork";
    protected static final String TAB_GENRES_ID = "tab_genres";
    protected static final String TAB_FORMAT_ID = "tab_format";
    protected static final String TAB_ARTIST_FORMAT_ID = "tab_artist_format";
    protected static final String TAB_ALBUM_FORMAT_ID = "tab_album_format";
    protected static final String TAB_CLASSICAL_ID = "tab_classical";
    protected static final String TAB_CLASSICAL_ADVANCED_ID = "tab_classical_advanced";
    protected static final String TAB_SAVE_ID = "tab_save";

    public static final String START_BUTTON = "start";


    /**
     * Uses a fresh FixSongsTaskDetail, whose isFolderMustHaveValidMusicFiles setting later
     * controls how createMenuBasic configures base folders.
     */
    public FixSongsPage(final List<Path> paths)
    {
        super(paths, new FixSongsTaskDetail());
    }

    /**
     * Lets the caller supply any AbstractTaskDetail; that object is what createMenuBasic reads
     * when configuring the folder mapping.
     */
    public FixSongsPage(final List<Path> paths, AbstractTaskDetail taskDetail)
    {
        super(paths, taskDetail);
    }



    /**
     * Navbar with start and cancel controls, titled with the fix-songs menu label.
     */
    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_FIX_SONGS.getMsg());
    }

    /**
     * Builds the tab header row first, then the form holding every pane, passing confirmation and
     * error into each pane's alert area, then the modal dialogs, and hands all three to
     * createTabbedPage.
     */
    @Override
    public String createPage(String confirmation, String error, String search, String warn)
    {
        ContainerTag contentDiv;
        contentDiv = createTabs();
        ContainerTag formDiv = createTabContent(confirmation, error);
        return createTabbedPage(contentDiv, formDiv, createModals(), false);
    }

    /**
     * Every UserOption that a pane renders with addMultiField has a matching modal here: the two
     * format fields, the two classical fields, the three save fields and the artist artwork type.
     * The boolean flags differ between options and are passed as they stand.
     */
    protected ContainerTag createModals()
    {
        return div(
                selectFolderModal()
                , new FieldsModalPage().addModal(UserOption.NEVER_MODIFY, true, false, false, false)
                , new FieldsModalPage().addModal(UserOption.MODIFY_IF_EMPTY, true, false, false, false)
                , new FieldsModalPage().addModal(UserOption.CLASSICAL_NEVER_MODIFY, true, false, false, false)
                , new FieldsModalPage().addModal(UserOption.CLASSICAL_MODIFY_IF_EMPTY, true, false, false, false)
                , new FieldsModalPage().addModal(UserOption.INCLUDE_RELATIONS_WITH_ATTR, false, false, false, true)
                , new FieldsModalPage().addModal(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, false, true, false, false)
                , new FieldsModalPage().addModal(UserOption.FIELDS_AS_MULTIVALUE, false, false, true, false)
                , new ArtistArtworkFieldsModalPage().addModal(UserOption.ARTIST_ARTWORK_TYPE)
        );
    }

    /**
     * Eleven tab headers with Basic as the default one; their order matches the pane order in
     * createTabContent, and each header is tied to its pane through the MENU_ id.
     */
    protected ContainerTag createTabs()
    {
        return BSNav.createTabHeader(TabbedPage.createDefaultTab(TextLabel.MENU_BASIC,TAB_BASIC_ID, MENU_BASIC_ID)
                , TabbedPage.createTab(TextLabel.MENU_MATCH,TAB_MATCH_ID, MENU_MATCH_ID)
                ,TabbedPage.createTab(TextLabel.MENU_ARTWORK,TAB_ARTWORK_ID,MENU_ARTWORK_ID)
                ,TabbedPage.createTab(TextLabel.MENU_OTHER_ARTWORK,TAB_ARTIST_ARTWORK_ID,MENU_ARTIST_ARTWORK_ID)
                ,TabbedPage.createTab(TextLabel.GENRES,TAB_GENRES_ID,MENU_GENRES_ID)
                ,TabbedPage.createTab(TextLabel.MENU_FORMAT,TAB_FORMAT_ID, MENU_FORMAT_ID)
                ,TabbedPage.createTab(TextLabel.MENU_FORMAT_ARTIST,TAB_ARTIST_FORMAT_ID, MENU_ARTIST_FORMAT_ID)
                ,TabbedPage.createTab(TextLabel.MENU_FORMAT_ALBUM,TAB_ALBUM_FORMAT_ID, MENU_ALBUM_FORMAT_ID)
                ,TabbedPage.createTab(TextLabel.MENU_CLASSICAL,TAB_CLASSICAL_ID, MENU_CLASSICAL_ID)
                ,TabbedPage.createTab(TextLabel.MENU_CLASSICAL_ADVANCED,TAB_CLASSICAL_ADVANCED_ID, MENU_CLASSICAL_ADVANCED_ID)
                ,TabbedPage.createTab(TextLabel.SAVEBUTTON,TAB_SAVE_ID,MENU_SAVE_ID)
        );
    }

    /**
     * All eleven panes go inside one form element, so every tab's inputs belong to the same form.
     * Only the basic pane is created with the active flag set to true, which matches Basic being
     * the default tab.
     */
    protected ContainerTag createTabContent(String confirmation, String error)
    {
        return form(BSNav.createTabContent(createMenuBasic(confirmation, error), createMenuMatch(confirmation, error)
                ,createMenuAlbumArtwork(confirmation, error),createMenuArtistArtwork(confirmation, error),createMenuGenres(confirmation, error)
                ,createMenuFormat(confirmation, error),createMenuArtistFormat(confirmation, error),createMenuAlbumFormat(confirmation, error)
                ,createMenuClassical(confirmation, error),createMenuClassicalAdvanced(confirmation, error)
                ,createMenuSave(confirmation, error)));
    }

    /**
     * Inlines the page script plus the scripts used by the multi-value fields and the folder
     * picker.
     */
    @Override
    protected Tag getJavascript()
    {
        return div(
                scriptWithInlineFile("/javascript/fixsongs.js")
                ,scriptWithInlineFile("/javascript/multifields.js")
                ,scriptWithInlineFile("/javascript/selectfolder.js")
        );
    }

    /**
     * Joins five disable snippets into one script element so the dependent fields get their
     * disabled state from the values already rendered. The matched and unmatched folder snippets
     * are not part of this set.
     */
    @Override
    public ContainerTag setDisabledInputValues()
    {
        return script(rawHtml(
                getDisableSaveArtworkJs()
                        + getDisableSaveBackCoverFilenameJs()
                        + getDisableSaveAlbumArtistArtworkFilenameJs()
                        + getDisablePathLengthJs()
                        + getDisableAllArtistArtworkFolderJs()));
    }

    /**
     * Produces a call such as disableInput('<combo id>', '<filename id>', n), where n is the
     * ordinal of SaveArtworkToFilesystemOptions.NO. Because the ordinal is used, reordering that
     * enum changes the number sent to the script.
     */
    public String getDisableSaveArtworkJs()
    {

        return String.format("disableInput('%s', '%s', %s);"
                , UserOption.COMBO_SAVE_ARTWORK_FS.getOption()
                , UserOption.SAVE_ARTWORK_FILENAME.getOption()
                ,SaveArtworkToFilesystemOptions.NO.ordinal());
    }

    /**
     * Same pattern as getDisableSaveArtworkJs, but for the back cover combo and its filename
     * field.
     */
    public String getDisableSaveBackCoverFilenameJs()
    {
        return String.format("disableInput('%s', '%s', %s);"
                , UserOption.COMBO_SAVE_BACK_COVER_FS.getOption()
                , UserOption.SAVE_BACK_COVER_FILENAME.getOption()
                ,SaveArtworkToFilesystemOptions.NO.ordinal());
    }


    /**
     * Same disableInput pattern, but for the artist artwork filesystem combo and the album artist
     * artwork filename field; only the first three arguments fill the format's three placeholders.
     */
    public String getDisableSaveAlbumArtistArtworkFilenameJs()
    {

        return String.format("disableInput('%s', '%s', %s);"
                , UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getOption()
                , UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getOption()
                , SaveArtworkToFilesystemOptions.NO.ordinal(),UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getOption()
                , UserOption.SAVE_ALL_ARTIST_FOLDER.getOption());
    }

    /**
     * Ties a checkbox to the input it controls through cbDisableInput, using the two options' ids
     * in that order: checkbox first, field second.
     */
    public String getDisableMatchedFolderJs()
    {
        return String.format("cbDisableInput('%s', '%s');",
                UserOption.IS_MOVE_FOLDER.getOption()
                ,UserOption.MOVE_FOLDER.getOption());
    }
    public String getDisableUnmatchedFolderJs()
    {
        return String.format("cbDisableInput('%s', '%s');",UserOption.IS_MOVE_UNMATCHED_FOLDER.getOption()
                ,UserOption.MOVE_UNMATCHED_FOLDER.getOption());
    }

    /**
     * Links the save-all-artist-artwork checkbox to its folder input; it is used both as that
     * checkbox's handler in the artist artwork pane and inside setDisabledInputValues.
     */
    public String getDisableAllArtistArtworkFolderJs()
    {
        return String.format("cbDisableInput('%s', '%s');",UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getOption()
                ,UserOption.SAVE_ALL_ARTIST_FOLDER.getOption());
    }

    /**
     * Links the maximum-path-length checkbox to the length input.
     */
    public String getDisablePathLengthJs()
    {
        return String.format("cbDisableInput('%s', '%s');",UserOption.IS_SET_MAX_PATH_LENGTH.getOption()
                ,UserOption.MAX_PATH_LENGTH.getOption());
    }

    /**
     * Endpoint named as this form's action.
     */
    @Override
    public String getFormAction()
    {
        return "/fixsongs.fix";
    }

    /**
     * The only difference between the two branches is the second argument to addBSCheckbox: false
     * for a Standard licence, true otherwise. The stored preference is left untouched, unlike in
     * addModifyArtistArtwork.
     */
    public Tag addModifyBpm()
    {
        if(LicenseType.isStandard())
        {
            return    this.addBSCheckbox(UserOption.IS_MODIFY_BPM, false);
        }
        else
        {
            return    this.addBSCheckbox(UserOption.IS_MODIFY_BPM, true);
        }
    }

    /**
     * Active pane, shown first. Before the controls are built, it maps the selected paths and
     * configures their base folders according to the task detail.
     */
    protected ContainerTag createMenuBasic(String confirmation, String error)
    {
        // Work out the base folders and sub folders of the selected paths
        FileMapping fileMapping = new FileMapping(paths, false);
        // The base folders are configured on the mapping before it is passed to
        // DistinctBaseSubFolder, so that step sees the configured mapping.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);
        // The empty div adds only top margin spacing between the options and the alerts.
        return BSNav.createTabPane(MENU_BASIC_ID, true,
                div(this.addBSPreviewOption(UserOption.IS_PREVIEW, false)
                        , this.addBSCheckbox(UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES)
                        , this.addBSCombo(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED,false)
                        , this.addBSCheckbox(UserOption.IS_MODIFY_ARTWORK)
                        , this.addBSCheckbox(UserOption.IS_MODIFY_GENRES)
                        , addModifyBpm()
                        , this.addBSCheckbox(UserOption.IS_MATCH_BY_FOLDER_ONLY)
                        , this.addBSCheckbox(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY)
                        ,div().withClass(BSStyle.BS_MARGIN_TOP_TWO)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_BASIC_ID,HelpUrls.FIX_SONGS_BASIC)));
    }


    /**
     * Matching pane: fingerprint and lookup sources, media type, preferred release date type and
     * preferred countries.
     */
    protected ContainerTag createMenuMatch(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_MATCH_ID, false,
                div(this.addBSCheckbox(UserOption.IS_CREATE_FINGERPRINTS)
                        , this.addBSCheckbox(UserOption.IS_SEARCH_MUSICBRAINZ)
                        , this.addBSCheckbox(UserOption.IS_USE_DISCOGS)
                        , this.addBSCheckbox(UserOption.IS_SEARCH_DISCOGS)
                        , this.addBSCheckbox(UserOption.IS_IGNORE_FOLDER_METADATA_SONG)
                        , this.addBSCheckbox(UserOption.IS_NO_RANDOM_FOLDERS)
                        , this.createMediaType(true)
                        , this.addBSCombo(UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE,false)
                        , addPreferredCountries()
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_MATCH_ID, HelpUrls.FIX_SONGS_MATCH)));
    }

    /**
     * Builds the preferred-countries control in four parts: a label, a container of badges for the
     * saved countries, a multi-select of all countries, and help text when a tooltip is defined.
     * The container's id and name are the option id, which is also the target the select's
     * onchange handler is given.
     */
    protected ContainerTag addPreferredCountries()
    {
        UserOption userOption = UserOption.PREFERRED_COUNTRIES;
        ContainerTag preferredCountryBadges
                =
                div("")
                        .withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO)
                        .withId(userOption.getOption())
                        .withName(userOption.getOption());

        // One warning badge is added per saved country code, in saved order.
        for(String countryCodeStr:UserPreferences.getInstance().getPreferredCountries())
        {
            Country c = ISOCountry.getCountryByCode(countryCodeStr);
            // Codes that ISOCountry cannot resolve produce no badge. For example, two saved codes
            // of which one is unknown give a single badge, and an empty list leaves the container
            // empty.
            if(c!=null)
            {
                preferredCountryBadges
                        .with(
                                span(c.getDescription()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(),BSStyle.BS_MARGIN_LEFT_ONE)
                        );
            }
        }

        // The label and help element ids are the option id with "label" or "help" appended. The
        // help element is only added when getTooltipMsg is not null.
        return
                div(
                        label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption())
                                .withId(userOption.getOption() + "label")
                        , preferredCountryBadges
                        , addPreferredCountriesSelect()
                        , iff(userOption.getTooltipMsg() != null,
                        makeHelp(small(userOption.getTooltipMsg()))
                                .withId(userOption.getOption() + "help")
                                .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY))
                ).withClasses(BSMargin.margin(3),BSStyle.BS_MARGIN_TOP_TWO );

    }

    /**
     * Display Countries in select list that are available for selection
     */
    private ContainerTag addPreferredCountriesSelect()
    {
        // Fixed name shared by the select's id, its name and the onchange call.
        String selectName = "preferred_countries_select";

        //Get all available countries
        List<Country> countryList = new ArrayList<>();

        // EnumSet.allOf iterates in declaration order, so the options appear in Country enum
        // order.
        countryList.addAll(EnumSet.allOf(Country.class));

        // Saved country codes; options whose code is in this list are rendered as selected.
        List<String> selectedRegions = UserPreferences.getInstance().getPreferredCountries();
        ContainerTag select
                = select()
                        .withId(selectName)
                        .withName(selectName);

        // Each option shows the country description and submits the country code. The select
        // element's attributes are set inside the loop with the same values each time, and the
        // onchange call passes the select name and the badge container id.
        for (Country country: countryList)
        {
            select.with(addSelected(option(country.getDescription()).withValue(country.getCode()),selectedRegions.contains(country.getCode())))
                    .attr(Html.MULTIPLE, Html.MULTIPLE)
                    .attr(Html.ONCHANGE, constructGetSelectValuesFunctionCall(selectName, UserOption.PREFERRED_COUNTRIES.getOption()))
                    .attr("data-factory-value", "")
                    .withClass(BSStyle.BS_MARGIN_BOTTOM_TWO);
        }
        return select;
    }

    /**
     * Album artwork pane. The size, format and file-size inputs come first. Then come the front
     * and back cover blocks, where each checkbox has a script handler, and the controls under it
     * are built with that checkbox's current preference value and indented.
     */
    protected ContainerTag createMenuAlbumArtwork(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_ARTWORK_ID, false,
                div(div(this.addBSInputField(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true,true,false,true,null,null)
                        , this.addBSInputField(UserOption.ARTWORK_MIN_SIZE, String.valueOf(UserOption.ARTWORK_MIN_SIZE.getUserPref().getValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true,true,false,true,null,null)
                        , this.addBSCombo(UserOption.ARTWORK_IMAGE_FORMAT,false)
                        , this.addBSCombo(UserOption.ARTWORK_MAX_FILE_SIZE,false))
                ,div( this.addBSCheckbox(UserOption.IS_FIND_FRONT_COVER_ART, true, false, "albumartwork();"))
                ,div(this.addBSCombo(UserOption.COMBO_SAVE_ARTWORK_EMBED, false, UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue())
                        , this.addBSCombo(UserOption.COMBO_SAVE_ARTWORK_FS, false, UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(), getDisableSaveArtworkJs())
                        , this.addBSInputField(UserOption.SAVE_ARTWORK_FILENAME, String.valueOf(UserOption.SAVE_ARTWORK_FILENAME.getUserPref().getValue()), CssStyle.MEDIUM_INPUT_FIELD_CLASS, UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue(), false, false, true, true)).withClass(BSStyle.BS_MARGIN_LEFT_FOUR)
                ,div( this.addBSCheckbox(UserOption.IS_FIND_BACK_COVER_ART, true, false, "albumbackartwork();"))
                ,div(this.addBSCombo(UserOption.COMBO_SAVE_BACK_COVER_EMBED, false, UserOption.IS_FIND_BACK_COVER_ART.getBooleanValue())
                        , this.addBSCombo(UserOption.COMBO_SAVE_BACK_COVER_FS, false, UserOption.IS_FIND_BACK_COVER_ART.getBooleanValue(), getDisableSaveBackCoverFilenameJs())
                        , this.addBSInputField(UserOption.SAVE_BACK_COVER_FILENAME, String.valueOf(UserOption.SAVE_BACK_COVER_FILENAME.getUserPref().getValue()), CssStyle.MEDIUM_INPUT_FIELD_CLASS, UserOption.IS_FIND_BACK_COVER_ART.getBooleanValue(), false, false, true, true)).withClass(BSStyle.BS_MARGIN_LEFT_FOUR)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_ARTWORK_ID, HelpUrls.FIX_SONGS_ALBUM_ARTWORK)
                ));
    }

    /**
     * For a Standard licence the IS_ADD_ARTIST_ARTWORK preference is set to false before its
     * checkbox is built with false; otherwise the checkbox is built with true. Both branches
     * attach the artistartwork() handler.
     */
    public Tag addModifyArtistArtwork()
    {
        if(LicenseType.isStandard())
        {
            UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().setValue(false);
            // Java evaluates the div arguments in createMenuArtistArtwork from left to right, so
            // this reset runs before the sibling fields there read
            // IS_ADD_ARTIST_ARTWORK.getBooleanValue().
            return this.addBSCheckbox(UserOption.IS_ADD_ARTIST_ARTWORK, false, false, "artistartwork();");
        }
        else
        {
            return    this.addBSCheckbox(UserOption.IS_ADD_ARTIST_ARTWORK, true, false, "artistartwork();");
        }
    }

    /**
     * Artist artwork pane. Every field under the main checkbox is built with
     * IS_ADD_ARTIST_ARTWORK's current value. The folder input also needs
     * IS_SAVE_ALL_ARTIST_ARTWORK, so with add true and save-all false it is built with false.
     */
    protected ContainerTag createMenuArtistArtwork(String confirmation, String error)
    {
        // Button that opens the #folderModal dialog; it is passed as the last argument of the
        // folder input below.
        ContainerTag musicfolderButton
                = BSButton.makeModalButton("button_minimserver_artwork_folder_id",TextLabel.DIRECTORY_READBUTTON.getMsg(),"#folderModal",false);
        // Marks the SAVE_ALL_ARTIST_FOLDER option id as this button's target field.
        musicfolderButton.attr(Html.dataTargetField(),UserOption.SAVE_ALL_ARTIST_FOLDER.getOption());
        return BSNav.createTabPane(MENU_ARTIST_ARTWORK_ID, false,
                div(addModifyArtistArtwork()
                        ,div(
                                this.addBSInputField(UserOption.ARTIST_ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTIST_ARTWORK_MAX_SIZE.getUserPref().getValue()), CssStyle.SMALL_INPUT_FIELD_CLASS,UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(), false, true, true,true,false,true)
                                , this.addBSInputField(UserOption.ARTIST_ARTWORK_MIN_SIZE, String.valueOf(UserOption.ARTIST_ARTWORK_MIN_SIZE.getUserPref().getValue()), CssStyle.SMALL_INPUT_FIELD_CLASS,UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(), false, true, true,true,false,true)
                                , this.addMultiField(UserOption.ARTIST_ARTWORK_TYPE,UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(),false)

                                , this.addBSCombo(UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS, false, UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(), getDisableSaveAlbumArtistArtworkFilenameJs())
                                , this.addBSInputField(UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME, String.valueOf(UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getUserPref().getValue()), CssStyle.MEDIUM_INPUT_FIELD_CLASS, UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(), false, false, true, true)
                                ,this.addBSCheckbox(UserOption.IS_SAVE_ALL_ARTIST_ARTWORK, UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue(), false, getDisableAllArtistArtworkFolderJs())
                                , this.addBSInputField(UserOption.SAVE_ALL_ARTIST_FOLDER, UserOption.SAVE_ALL_ARTIST_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, UserOption.IS_ADD_ARTIST_ARTWORK.getBooleanValue() && UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getBooleanValue(), false, false,false,true,false,true,null,musicfolderButton)

                        ).withClass(BSStyle.BS_MARGIN_LEFT_FOUR), createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_ARTIST_ARTWORK_ID, HelpUrls.FIX_SONGS_OTHER_ARTWORK)
                ));
    }


    /**
     * Genre and grouping pane: each has a combo for the value, a combo for its source and a
     * maximum count rendered from the preference's int value. The greylist option comes after
     * them.
     */
    protected ContainerTag createMenuGenres(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_GENRES_ID, false,
                div(
                        this.addBSCombo(UserOption.COMBO_GENRE, false, true)
                        , this.addBSCombo(UserOption.COMBO_GENRE_FROM, false, true)
                        , this.addBSInputField(UserOption.GENRE_MAX, String.valueOf(UserOption.GENRE_MAX.getIntValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true,true,false,true)
                        , this.addBSCombo(UserOption.COMBO_GROUPING, false, true)
                        , this.addBSCombo(UserOption.COMBO_GROUPING_FROM, false, true)
                        , this.addBSInputField(UserOption.GROUPING_MAX, String.valueOf(UserOption.GROUPING_MAX.getIntValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true,true,false,true)
                        , this.addBSCheckbox(UserOption.IS_USE_GREYLIST)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_GENRES_ID,HelpUrls.FIX_SONGS_GENRES)
                ));
    }

    /**
     * Field format pane. The two multi-fields have modals of the same option in createModals.
     */
    protected ContainerTag createMenuFormat(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_FORMAT_ID, false,
                div(
                        this.addMultiField(UserOption.NEVER_MODIFY, true,false)
                        , this.addMultiField(UserOption.MODIFY_IF_EMPTY, true,false)
                        , this.addBSCheckbox(UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY)
                        , this.addBSCheckbox(UserOption.IS_USE_RECORDING_TITLE)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_FORMAT_ID,HelpUrls.FIX_SONGS_FORMAT)
                ));
    }

    /**
     * Artist naming pane; the maximum album artists count is rendered from the preference's int
     * value.
     */
    protected ContainerTag createMenuArtistFormat(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_ARTIST_FORMAT_ID, false,
                div(this.addBSCheckbox(UserOption.IS_TRANSLATE_FOREIGN_ARTISTS)
                        , this.addBSCheckbox(UserOption.IS_USE_ARTIST_NAME)
                        , this.addBSCheckbox(UserOption.IS_USE_ARTIST_NAME_FROM_RECORDING)
                        , this.addBSCheckbox(UserOption.IS_COMPLETE_ARTIST_METADATA)
                        , this.addBSCombo(UserOption.COMBO_FEATURED_ARTIST,false)
                        , this.addBSCombo(UserOption.COMBO_FEATURED_ALBUM_ARTIST,false)
                        , this.addBSInputField(UserOption.MAX_ALBUM_ARTISTS, String.valueOf(UserOption.MAX_ALBUM_ARTISTS.getIntValue()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true,true,false,true)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_ARTIST_FORMAT_ID,HelpUrls.FIX_SONGS_ARTIST_FORMAT)
                ));
    }

    /**
     * Album format pane, covering year handling, release title additions, the boxset flag and the
     * disc subtitle combo.
     */
    protected ContainerTag createMenuAlbumFormat(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_ALBUM_FORMAT_ID, false,
                div(this.addBSCheckbox(UserOption.IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR,true)
                        , this.addBSCheckbox(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS,true)
                        , this.addBSCheckbox(UserOption.IS_USE_RELEASE_GROUP_TITLE,true)
                        , this.addBSCheckbox(UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE,true)
                        , this.addBSCheckbox(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE,true)
                        , this.addBSCheckbox(UserOption.IS_ADD_HD_TO_RELEASE_TITLE)
                        , this.addBSCheckbox(UserOption.IS_SET_ROON_BOXSET, true)
                        , this.addBSCombo(UserOption.COMBO_DISC_SUB_TITLE_IN_TITLE, false,true)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_ALBUM_FORMAT_ID,HelpUrls.FIX_SONGS_ALBUM_FORMAT)
                ));
    }

    /**
     * Classical pane. The IS_APPLY_CLASSICAL checkbox carries the classical() handler, and the
     * indented controls under it are built with its current preference value; the two classical
     * multi-fields have modals in createModals.
     */
    protected ContainerTag createMenuClassical(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_CLASSICAL_ID, false,
                div(
                        this.addBSCombo(UserOption.COMBO_IDENTIFY_CLASSICAL,false,true)
                        , this.addBSCheckbox(UserOption.IS_APPLY_CLASSICAL,true,false, "classical();")
                        , div(
                        this.addBSCheckbox(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        ,this.addBSCheckbox(UserOption.IS_CLASSICAL_REMOVE_COMPOSER,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        ,this.addBSCombo(UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT,false,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        , this.addBSCombo(UserOption.COMBO_CLASSICAL_ARTIST,false,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        , this.addMultiField(UserOption.CLASSICAL_NEVER_MODIFY,UserOption.IS_APPLY_CLASSICAL.getBooleanValue(),false)
                        , this.addMultiField(UserOption.CLASSICAL_MODIFY_IF_EMPTY,UserOption.IS_APPLY_CLASSICAL.getBooleanValue(),false)
                ).withClass(BSStyle.BS_MARGIN_LEFT_FOUR)
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_CLASSICAL_ID,HelpUrls.FIX_SONGS_CLASSICAL)
                ));
    }

    /**
     * Advanced classical pane. Although it is a separate tab, every control here is still built
     * with IS_APPLY_CLASSICAL's current value from the classical pane.
     */
    protected ContainerTag createMenuClassicalAdvanced(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_CLASSICAL_ADVANCED_ID, false,
                div(
                        this.addBSCheckbox(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        ,this.addBSCheckbox(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        ,this.addBSCheckbox(UserOption.IS_ALWAYS_USE_ARTIST_TYPE,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        , this.addBSCombo(UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE, false,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        , this.addBSCombo(UserOption.COMBO_CLASSICAL_WORK_TO_GROUP, false,UserOption.IS_APPLY_CLASSICAL.getBooleanValue())
                        , createAlerts(confirmation, error, null,null)
                        , TabbedPage.createButtons(MENU_CLASSICAL_ADVANCED_ID,HelpUrls.FIX_SONGS_CLASSICAL)
                ));
    }

    /**
     * Save pane: number padding, three multi-fields with modals in createModals, and save, iTunes,
     * rescan and force-save checkboxes.
     */
    protected ContainerTag createMenuSave(String confirmation, String error)
    {
        return BSNav.createTabPane(MENU_SAVE_ID, false,
                div(this.addBSCombo(UserOption.COMBO_NUMBER_PADDING, false, true)
                        , this.addMultiField(UserOption.INCLUDE_RELATIONS_WITH_ATTR, true,false)
                        , this.addMultiField(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, true,false)
                        , this.addMultiField(UserOption.FIELDS_AS_MULTIVALUE, true,false)
                        , this.addBSCheckbox(UserOption.IS_SAVE_GENRE_AS_TEXT, true)
                        , this.addBSCheckbox(UserOption.IS_SAVE_ITUNES, true)
                        , this.addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER,true)
                        , this.addBSCheckbox(UserOption.IS_FORCE_SAVE,true)
                        , TabbedPage.createButtons(MENU_SAVE_ID,HelpUrls.FIX_SONGS_SAVE)
                ));
    }
}

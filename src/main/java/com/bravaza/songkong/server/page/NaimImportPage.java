/*
 * Builds the Naim Import options page over four tabs, Basic, Artwork, Format and Save, whose panes
 * share one form posting to the naim import route. createPage joins the tab header, that form and
 * three field-picker modals through the inherited createTabbedPage. Control states are seeded from
 * UserOption preferences and UserPreferences, and several artwork controls start enabled only when
 * finding front cover art is switched on. Small inline script calls wired into a checkbox and a
 * combo let the page enable or disable related inputs as the user changes them.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

import static j2html.TagCreator.*;

/**
 * Configure Naim Import page
 * <p>
 * Uses bootstrap, jtable format is as follows:
 * <p>
 * <xmp>
 * <nav>
 * <div class="nav nav-tabs" id="nav-tab" role="tablist">
 * <a class="nav-link active" id="nav-home-tab" data-toggle="tab" href="#nav-home" role="tab" aria-controls="nav-home" aria-selected="true">Home</a>
 * <a class="nav-link" id="nav-profile-tab" data-toggle="tab" href="#nav-profile" role="tab" aria-controls="nav-profile" aria-selected="false">Profile</a>
 * <a class="nav-link" id="nav-contact-tab" data-toggle="tab" href="#nav-contact" role="tab" aria-controls="nav-contact" aria-selected="false">Contact</a>
 * </div>
 * </nav>
 * <div class="tab-content" id="nav-tabContent">
 * <div class="tab-pane fade show active" id="nav-home" role="tabpanel" aria-labelledby="nav-home-tab">...</div>
 * <div class="tab-pane fade" id="nav-profile" role="tabpanel" aria-labelledby="nav-profile-tab">...</div>
 * <div class="tab-pane fade" id="nav-contact" role="tabpanel" aria-labelledby="nav-contact-tab">...</div>
 * </div>
 * </xmp>
 */
public class NaimImportPage extends AbstractModifySongsPage
{
    /**
     * Each MENU id names a tab pane and each TAB id the tab that shows it, and the two are passed
     * together when the tab is created.
     */
    private static final String MENU_BASIC_ID = "menu_basic";
    private static final String MENU_ARTWORK_ID = "menu_artwork";
    private static final String MENU_FORMAT_ID = "menu_format";
    private static final String MENU_SAVE_ID = "menu_save";
    private static final String TAB_BASIC_ID = "tab_basic";
    private static final String TAB_ARTWORK_ID = "tab_artwork";
    private static final String TAB_FORMAT_ID = "tab_format";
    private static final String TAB_SAVE_ID = "tab_save";
    public static final String START_BUTTON = "start";



    public NaimImportPage(List<Path> paths)
    {
        super(paths,new NaimImportTaskDetail());
    }

    protected ContainerTag createModals()
    {
        // Each modal is keyed by the same UserOption as a multi-field control: the first two match
        // controls on the Format tab and the last matches one on the Save tab.
        return div(
                new FieldsModalPage().addModal(UserOption.NEVER_MODIFY, true, false, false, false),
                new FieldsModalPage().addModal(UserOption.MODIFY_IF_EMPTY, true, false, false, false),
                new FieldsModalPage()
                        .addModal(UserOption.FIELDS_AS_MULTIVALUE
                                , false, false, true, false));
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_NAIM_IMPORT.getMsg());
    }

    protected ContainerTag createTabs()
    {
        // Basic is the default tab, which matches createMenuBasic being the only pane built with
        // the active flag set.
        return  BSNav.createTabHeader(       //Tab Header
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.MENU_ARTWORK, TAB_ARTWORK_ID, MENU_ARTWORK_ID),
                TabbedPage.createTab(TextLabel.MENU_FORMAT, TAB_FORMAT_ID, MENU_FORMAT_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
    }

    protected ContainerTag createTabContent(String error, String success)
    {
        // All four panes sit inside one form, so every tab's options are posted together.
        return form(
                BSNav.createTabContent(     //Tab Content
                        createMenuBasic(error, success),
                        createMenuAlbumArtwork(error, success),
                        createMenuFormat(error, success),
                        createMenuSave(error, success)
                )
        );

    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        ContainerTag contentDiv = createTabs();
        //Tab Content
        ContainerTag formDiv = createTabContent(error, success);
        return createTabbedPage(contentDiv, formDiv, createModals(), true);
    }


    @Override
    protected Tag getJavascript()
    {
        return div(
                scriptWithInlineFile("/javascript/naimimport.js"),
                scriptWithInlineFile("/javascript/multifields.js"));
    }


    /**
     * Builds the script call given to the filesystem artwork combo. It names the combo and the
     * filename input by their option keys and passes the NO choice by its ordinal; if NO were
     * declared first the call would end with 0, so reordering that enum changes the emitted
     * number.
     */
    public String getSaveArtworkHideJs()
    {
        return String.format("disableInput('%s', '%s', %s);",
                UserOption.COMBO_SAVE_ARTWORK_FS.getOption(),
                UserOption.SAVE_ARTWORK_FILENAME.getOption(),
                SaveArtworkToFilesystemOptions.NO.ordinal());

    }

    @Override
    public String getFormAction()
    {
        return "/naimimport.fix";

    }


    /**
     * Create Basic menu
     */
    private ContainerTag createMenuBasic(String error, String success)
    {
        FileMapping fileMapping = new FileMapping(paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        return BSNav.createTabPane(MENU_BASIC_ID, true,
                div(
                        addBSPreviewOption(UserOption.IS_PREVIEW, true),
                        addBSCheckbox(UserOption.IS_MODIFY_ARTWORK, true),
                        div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                        createAlerts(error, success, null, null),
                        TabbedPage.createButtons(MENU_BASIC_ID, HelpUrls.NAIM_IMPORT_BASIC)
                )
        );

    }

    private ContainerTag createMenuAlbumArtwork(String error, String success)
    {
        // Max size is read from the raw preference value while min size uses getIntValue, and both
        // are rendered as strings in small inputs. The cover-art checkbox carries an
        // albumartwork() call, and the two save combos and the filename field below it start
        // enabled only when IS_FIND_FRONT_COVER_ART is true. That preference value is cast to
        // Boolean, so it must hold one or a ClassCastException follows. The filesystem combo also
        // gets getSaveArtworkHideJs, and the group is indented with a left margin under the
        // checkbox.
        return BSNav.createTabPane(MENU_ARTWORK_ID, false,
                div(addBSInputField(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue()),
                        CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true, true, false, true, null, null),
                addBSInputField(UserOption.ARTWORK_MIN_SIZE, String.valueOf(UserOption.ARTWORK_MIN_SIZE.getIntValue()),
                        CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true, true, true, false, true, null, null),
                        addBSCheckbox(UserOption.IS_FIND_FRONT_COVER_ART, true, false, "albumartwork();"),
                        div(
                            addBSCombo(UserOption.COMBO_SAVE_ARTWORK_EMBED, false, (Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue()),
                            addBSCombo(UserOption.COMBO_SAVE_ARTWORK_FS, false, (Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(), getSaveArtworkHideJs()),
                            addBSInputField(UserOption.SAVE_ARTWORK_FILENAME,
                                    String.valueOf(UserPreferences.getInstance().getSaveArtworkFilename()),
                                    CssStyle.MEDIUM_INPUT_FIELD_CLASS, (Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),false,false))
                                .withClass(BSStyle.BS_MARGIN_LEFT_FOUR),
                        createAlerts(error, success, null, null),
                        TabbedPage.createButtons(MENU_ARTWORK_ID, HelpUrls.FIX_SONGS_ALBUM_ARTWORK))
        );
    }


    /**
     * Uses the two-argument overload with false when the checkbox is disabled and the one-argument
     * overload otherwise; this page only calls it with true.
     */
    public Tag addModifyAddHd(boolean isEnabled)
    {
        if (!isEnabled)
        {
            return addBSCheckbox(UserOption.IS_ADD_HD_TO_RELEASE_TITLE, false);
        }
        else
        {
            return addBSCheckbox(UserOption.IS_ADD_HD_TO_RELEASE_TITLE);
        }
    }


    /**
     * Create Format menu
     */
    private ContainerTag createMenuFormat(String error, String success)
    {
        // The never-modify and modify-if-empty multi-fields here open the first two modals built
        // in createModals.
        return BSNav.createTabPane(MENU_FORMAT_ID, false,
                        div(
                                addBSCheckbox(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS, true),
                                addBSCheckbox(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, true),
                                addModifyAddHd(true),
                                addMultiField(UserOption.NEVER_MODIFY,true,false),
                                addMultiField(UserOption.MODIFY_IF_EMPTY,true,false),
                                createAlerts(error, success, null, null),
                                TabbedPage.createButtons(MENU_FORMAT_ID, HelpUrls.NAIM_IMPORT_FORMAT)
                        )
        );
    }


    /**
     * Create Save page, with various save options
     */
    private ContainerTag createMenuSave(String error, String success)
    {
        // Number padding is offered as a combo, the multivalue field list opens the third modal,
        // and the remaining options are plain checkboxes.
        return BSNav.createTabPane(MENU_SAVE_ID, false,
                        div(
                                addBSCombo(UserOption.COMBO_NUMBER_PADDING,false,true),
                                addBSCheckbox(UserOption.IS_SAVE_GENRE_AS_TEXT, true),
                                addBSCheckbox(UserOption.IS_SAVE_ITUNES, true),
                                addMultiField(UserOption.FIELDS_AS_MULTIVALUE,true,false),
                                addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                                addBSCheckbox(UserOption.IS_FORCE_SAVE, true),
                                TabbedPage.createButtons(MENU_SAVE_ID, HelpUrls.NAIM_IMPORT_SAVE)
                        )
        );
    }

}

/*
 * Builds the options page for a MetaGrater task run over the given paths. The page has a Basic tab
 * with a preview option and the lists of fields and artwork fields to delete, and a Save tab with
 * rescan and force-save checkboxes. createPage assembles the tab header, the tab panes wrapped in
 * one form and the field-picker modals, and hands them to the inherited createTabbedPage. Option
 * values are keyed by UserOption, while the task detail supplies the page title and the folder
 * rule. When tabs are not shown, createNonTabbedOptionPageDiv wraps the options in a card instead.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

import static j2html.TagCreator.*;

/**
 * Configure MetaGrater Action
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
public class MetaGraterPage extends AbstractModifySongsPage
{
    /**
     * Each tab is created with a matching pair: the TAB id is what the pane's aria-labelledby
     * points to, and the MENU id is the pane the tab switches to.
     */
    private static final String TAB_BASIC_ID = "tab_basic";
    protected static final String TAB_SAVE_ID = "tab_save";

    private static final String MENU_BASIC_ID = "menu_basic";
    protected static final String MENU_SAVE_ID = "menu_save";
    public static final String START_BUTTON = "start";

    /**
     * A new MetaGraterTaskDetail is created for each page, so the header title and the folder rule
     * always come from that task type.
     */
    public MetaGraterPage(List<Path> paths)
    {
        super(paths, new MetaGraterTaskDetail());
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(taskDetail.getTitle());
    }

    protected ContainerTag createModals()
    {
        // Each modal is keyed by the same UserOption as one of the multi-field controls on the
        // Basic tab, so both field lists have a picker dialog.
        ContainerTag modals = div(
                new FieldsModalPage().addModal(UserOption.FIELDS_DELETE, false, false, false, false),
                new AllArtworkFieldsModalPage().addModal(UserOption.FIELDS_ARTWORK_DELETE));
        return modals;
    }


    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        ContainerTag contentDiv = createTabs();
        //Tab Content
        ContainerTag formDiv = createTabContent(error, success);
        return createTabbedPage(contentDiv, formDiv, createModals(), false);
    }

    /**
     * Create Tabs only required when using tabbed pane
     */
    protected ContainerTag createTabs()
    {
        // Basic is created as the default tab, which matches its pane being the only one built
        // with the active flag set.
        return BSNav.createTabHeader(       //Tab Header
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
    }

    protected ContainerTag createTabContent(String error, String success)
    {
        // Both panes sit inside a single form, so the options from every tab are submitted
        // together whichever tab is showing.
        return
                form(
                        BSNav.createTabContent(     //Tab Content
                                createMenuBasic(error, success, TAB_BASIC_ID),
                                createMenuSave(error, success, TAB_SAVE_ID)
                        )
                );
    }


    @Override
    protected Tag getJavascript()
    {
        return div(
                scriptWithInlineFile("/javascript/metagrater.js"),
                scriptWithInlineFile("/javascript/multifields.js"));
    }

    @Override
    public String getFormAction()
    {
        return "/metagrater.fix";
    }

    /**
     * Create div if tabs are not displayed because not required
     */
    @Override
    protected ContainerTag createNonTabbedOptionPageDiv(ContainerTag optionsContent)
    {
        // The card header shows the current profile and the selected paths, so the user sees what
        // the options apply to, and the form posts to getFormAction just as in the tabbed layout.
        return div(
                displayUpgradeMessage(false),
                BSCard.getCard(
                        BSCard.getCardHeader(
                                div(
                                        currentProfileLabel(),
                                        getBSSelectedPath(paths)
                                )
                        ),
                        BSCard.getCardBody(
                                div(
                                        TabbedPage.addFormAction(
                                                form(
                                                        optionsContent
                                                ), getFormAction())
                                )))
        );

    }

    /**
     * Create Basic menu
     */
    private ContainerTag createMenuBasic(String error, String success, String tabId)
    {
        FileMapping fileMapping = new FileMapping(paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        // Each pane ends with its own buttons and help link; only the Basic pane shows the error
        // and success alerts.
        return BSNav.createTabPane(MENU_BASIC_ID, true,
                div(
                        addBSPreviewOption(UserOption.IS_PREVIEW, false),
                        addMultiField(UserOption.FIELDS_DELETE,  true, false),
                        addMultiField(UserOption.FIELDS_ARTWORK_DELETE, true, false),
                        createAlerts(error, success, null, null),
                        TabbedPage.createButtons(MENU_BASIC_ID, HelpUrls.METAGRATER_BASIC)
                )
        ).attr("aria-labelledby", tabId);
    }

    /**
     * Create Save menu
     */
    private ContainerTag createMenuSave(String error, String success, String tabId)
    {
        return BSNav.createTabPane(MENU_SAVE_ID, false,
                div(
                        addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                        addBSCheckbox(UserOption.IS_FORCE_SAVE, true),
                        TabbedPage.createButtons(MENU_SAVE_ID, HelpUrls.METAGRATER_SAVE)
                )
        ).attr("aria-labelledby", tabId);
    }
}

/*
 * Builds the undo-changes options page for the selected paths. It is a two-tab form (basic and
 * save) with a fields modal, and its form action is /undochanges.fix. createPage passes the
 * results of createTabs, createTabContent and createModals to the parent's createTabbedPage. The
 * MENU_ and TAB_ constants pair each tab button with its pane. The checkbox for undoing only some
 * fields also controls the artwork checkbox, the undo fields option and the undoFieldsform
 * element. The script that does this comes from getDisableFields, which is both attached to that
 * checkbox and wrapped in a script tag by setDisabledInputValues.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

import static j2html.TagCreator.*;

public class UndoChangesPage extends AbstractModifySongsPage
{
    /**
     * These are pane ids; each must equal the menuId given to its tab button in createTabs so that
     * the tab reveals its pane.
     */
    protected final static String MENU_BASIC_ID = "menu_basic";

    protected static final String MENU_SAVE_ID = "menu_save";

    protected static final String TAB_BASIC_ID = "tab_basic";

    protected static final String TAB_SAVE_ID = "tab_save";

    public UndoChangesPage(List<Path> paths)
    {
        // Each page creates its own new UndoChangesTaskDetail, and createMenuBasic later reads it
        // through taskDetail.
        super(paths, new UndoChangesTaskDetail());
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_UNDO_CHANGES.getMsg());
    }

    protected ContainerTag createModals()
    {
        // The modal is built for UNDO_FIELDS, the same option that the multi-field in the basic
        // pane edits.
        ContainerTag modals
                = div(new FieldsModalPage()
                .addModal(UserOption.UNDO_FIELDS, false, false, false, false));

        return modals;
    }

    protected ContainerTag createTabs()
    {
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
    }

    protected ContainerTag createTabContent(String error, String success)
    {
        // Both panes sit inside one form, so submitting from either tab sends the inputs of both.
        return form(
                BSNav.createTabContent(
                        createMenuBasic(error, success),
                        createMenuSave(error, success)
                )
        );
    }

    public String createPage(String error, String success, String warning, String info)
    {
        // The warning and info arguments are not passed on, so only error and success can reach
        // the alerts.
        return createTabbedPage(createTabs(), createTabContent(error, success), createModals(), false);
    }

    public String getFormAction()
    {
        return "/undochanges.fix";
    }

    private ContainerTag getUndoLocation()
    {
        ContainerTag parent = addBSCombo(
                UserOption.COMBO_UNDO_LOCATION,
                false
                );


        return parent;
    }

    private ContainerTag createMenuBasic(String error, String success)
    {
        FileMapping fileMapping = new FileMapping(paths, false);
        // Base folders are set from the task detail's rule on whether a folder must contain valid
        // music files.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        String formId = MENU_BASIC_ID;

        // The basic pane is created as active (true), matching the default tab in createTabs; the
        // save pane is created with false.
        return BSNav.createTabPane(formId, true,
                div(
                        makeHelp(p(TextLabel.UNDO_HELP.getMsg())).withClasses(BSAlert.bsAlert(), BSAlert.bsAlertInfo()),
                        getUndoLocation(),
                        addBSCheckbox(UserOption.IS_UNDO_RENAME, true),
                        addBSCheckbox(UserOption.IS_UNDO_SOME_FIELDS, true,false, getDisableFields()),
                        addMultiField(UserOption.UNDO_FIELDS, true, true),
                        addBSCheckbox(UserOption.IS_UNDO_ARTWORK, true, true),
                        createAlerts(error, success, null, null),
                        TabbedPage.createButtons(formId, HelpUrls.UNDOFIXES_BASIC)
                )
        );
    }

    private ContainerTag createMenuSave(String error, String success)
    {
        String formId = MENU_SAVE_ID;

        return BSNav.createTabPane(formId, false,
                div(
                        addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                        TabbedPage.createButtons(formId, HelpUrls.UNDOFIXES_SAVE)
                )
        );
    }

    protected Tag getJavascript()
    {
        return div(
                scriptWithInlineFile("/javascript/undochanges.js")
               ,scriptWithInlineFile("/javascript/multifields.js")
        );
    }

    public ContainerTag setDisabledInputValues()
    {
        return script(rawHtml(getDisableFields()));
    }

    public String getDisableFields()
    {
        // Each call pairs the controlling checkbox with one target: the artwork checkbox, the undo
        // fields option and the undoFieldsform element. The three statements are joined into one
        // script string, separated only by their semicolons.
        return String.format("cbDisableInput('%s', '%s');", UserOption.IS_UNDO_SOME_FIELDS.getOption(), UserOption.IS_UNDO_ARTWORK.getOption())
                + String.format("cbDisableInput('%s', '%s');", UserOption.IS_UNDO_SOME_FIELDS.getOption(), UserOption.UNDO_FIELDS.getOption())
                + String.format("cbDisableInput('%s', '%s');", UserOption.IS_UNDO_SOME_FIELDS.getOption(), "undoFieldsform");
    }
}

/*
 * Builds the two-tab form for running user scripts over a list of song paths, and passes a
 * ScripterTaskDetail to the AbstractModifySongsPage base. createPage combines the tab headers with
 * a single form that wraps both tab panes. The basic pane holds the preview option, the overall
 * script text area, a select of saved scripts with add and validate buttons, and the field,
 * JavaScript and example lists from ScripterModal. The save pane holds three save checkboxes. The
 * buttons call functions in scripter.js with the modal id, the list id and the overall script id,
 * so those ids must match the script. The form posts to /scripter.fix.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSLabel;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import static com.bravaza.songkong.server.bootstrap.BSButton.makeSmallButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.wrapButton;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_SELECT;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormGroup;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormRowInlineDivWithNoBottomMargin;
import static com.bravaza.songkong.server.bootstrap.BSGrid.colMedium;
import static com.bravaza.songkong.server.bootstrap.BSGrid.colXSmall;
import static com.bravaza.songkong.server.bootstrap.BSMargin.marginBottom;
import static com.bravaza.songkong.server.bootstrap.BSStyle.BS_MARGIN_BOTTOM_TWO;
import static com.bravaza.songkong.server.bootstrap.BSStyle.BS_MARGIN_TOP_TWO;
import static j2html.TagCreator.div;
import static j2html.TagCreator.form;
import static j2html.TagCreator.option;
import static j2html.TagCreator.scriptWithInlineFile;
import static j2html.TagCreator.select;

/**
 * All the Javascripting Page
 */
public class ScripterPage extends AbstractModifySongsPage {
    /**
     * Menu ids name the tab panes and tab ids name the tab headers. Each header is tied to its
     * pane by passing both ids to TabbedPage, and createButtons receives the pane id.
     */
    private static final String MENU_BASIC_ID  = "menu_basic";
    private static final String MENU_SAVE_ID  = "menu_save";

    private static final String TAB_BASIC_ID  = "tab_basic";
    private static final String TAB_SAVE_ID  = "tab_save";


    public static final String EXAMPLE = "Example";
    /**
     * Used as the select's id, as the target of its label, and as the list id passed to the add
     * and validate handlers, so all three refer to the same element.
     */
    public static final String SCRIPTLIST = "scriptlist";

    public ScripterPage(List<Path> paths) {
        super(paths,new ScripterTaskDetail());
    }

    @Override
    protected Tag getHeader() {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.SCRIPTER.getMsg());
    }

    /**
     * Create tabs
     * @return
     */
    protected ContainerTag createTabs() {
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.SAVEBUTTON, TAB_SAVE_ID, MENU_SAVE_ID)
        );
    }

    /**
     * Create tabs content
     * @param error
     * @param success
     * @return
     */
    protected ContainerTag createTabContent(String error, String success) {
        // One form wraps both panes, so fields on either tab are submitted together.
        return form(
                BSNav.createTabContent(
                        createMenuBasic(error, success),
                        createMenuSave(error, success)
                )
        );
    }

    /**
     * Create Page
     * @param error
     * @param success
     * @param warning
     * @return
     */
    @Override
    public String createPage(String error,String success,String warning, String info) {
        // Only error and success are passed on, and only the basic tab shows them; warning and
        // info are not used by this page.
        return createTabbedPage(createTabs(),createTabContent(error,success),null, true);
    }

    @Override
    protected Tag getJavascript() {
        return scriptWithInlineFile("/javascript/scripter.js");
    }

    @Override
    public String getFormAction() {
        return "/scripter.fix";
    }

    /**
     * Tab
     * @return
     */
    private ContainerTag createMenuBasic(String error,String success) {
        // The same modal id and overall script preference name go to every list and button, so
        // each one works against the same dialog and target.
        ScripterModal sm = new ScripterModal();
        // The preference name of OVERALL_SCRIPT serves as the mask id handed to the script buttons
        // and to each ScripterModal list.
        String overallScriptId = UserOption.OVERALL_SCRIPT.getUserPref().getPreferencesName();
        String modalId = "editscriptmodal";
        return
                BSNav.createTabPane(
                        MENU_BASIC_ID,
                        true,
                        div(
                                addBSPreviewOption(UserOption.IS_PREVIEW,true),
                                addBSTextAreaField(UserOption.OVERALL_SCRIPT),
                                getScripts(modalId,overallScriptId),
                                BSLabel.getLabel(TextLabel.SCRIPTER_SCRIPT_FIELDS.getMsg(),"editScriptVarList"),
                                sm.getScriptFields(modalId,"editScriptVarList", overallScriptId),
                                sm.getMusicBrainzScriptFields(modalId,"editMaskVarMusicBainzList", overallScriptId),
                                sm.getDiscogsScriptFields(modalId,"editMaskVarDiscogsList", overallScriptId),
                                sm.getJavascriptList(modalId,"editScriptJavascriptList", overallScriptId),
                                sm.getExamples(modalId),
                                div().withClass(BS_MARGIN_TOP_TWO),
                                createAlerts(error,success,null,null),
                                TabbedPage.createButtons(MENU_BASIC_ID,HelpUrls.SCRIPTER)
                        )
                );
    }

    /**
     * Reads saved scripts by index from 0 upward until getScripts returns null. For example, if
     * indices 0 and 1 return paths and 2 returns null, the vector holds two masks. A null at index
     * 0 gives an empty vector, and a null at any index ends the read, so entries after it are not
     * loaded.
     */
    private Vector<FilenameMask> initListFromFile() {
        Vector<FilenameMask> masks = new Vector<FilenameMask>();
        for(int i=0;;i++) {
            String path = ScripterPreferences.getInstance().getScripts(i);
            if(path == null) {
                break;
            }
            masks.add(new FilenameMask(path));
        }

        return masks;
    }

    /**
     * Each saved script becomes an option whose value is the mask text and whose label is its
     * name, in the order read. With no saved scripts the select has no options.
     */
    private ContainerTag getScriptList() {
        Vector<FilenameMask> scriptList = initListFromFile();
        ContainerTag select = select();
        select.withClasses(BS_MARGIN_BOTTOM_TWO,BS_FORM_SELECT);
        for (FilenameMask next : scriptList) {
            //Add to list
            Tag option = option().withValue(next.getMask()).withText(
                    next.getName()
            );
            select.with(option);
        }
        return  select;
    }

    /**
     * Lays out a label and then one inline row of two equal-width groups. The first group holds
     * the script select and the second holds the add and validate buttons, and all of them share
     * the same ids.
     */
    public ContainerTag getScripts(String modalId,String maskId) {
        ContainerTag scripts =  makeFormGroup(marginBottom(0)
                , BSLabel.getLabel(TextLabel.SCRIPTER_SCRIPTS.getMsg(),SCRIPTLIST)
                ,makeFormRowInlineDivWithNoBottomMargin(
                        makeFormGroup(
                                String.format("%s %s %s", colXSmall(4), colMedium(5), marginBottom(0))
                                , getScriptList().withId(SCRIPTLIST))
                        ,makeFormGroup(
                                String.format("%s %s %s", colXSmall(4), colMedium(5), marginBottom(0))
                                ,getAddToOverallScriptButton(modalId,SCRIPTLIST,maskId)
                                ,getValidateOverallScriptButton(modalId,SCRIPTLIST,maskId)
                        )
                )
        );
        return scripts;

    }

    /**
     * Add current script to overall script
     * @param scriptFieldListId
     * @param maskId
     * @return
     */
    private ContainerTag getAddToOverallScriptButton(String modalId,String scriptFieldListId,String maskId) {
        return wrapButton(
                makeSmallButton(null
                        , TextLabel.SCRIPTER_ADD_TO_OVERALL_SCRIPT.getMsg()
                        ,false
                        , false
                        , String.format("addScriptToOverallScript('%s','%s', '%s');",modalId,scriptFieldListId,maskId)
                )
        );
    }

    /**
     * Validate overall script
     * @param scriptFieldListId
     * @param maskId
     * @return
     */
    private ContainerTag getValidateOverallScriptButton(String modalId,String scriptFieldListId,String maskId) {
        // Built the same way as the add button, with the same three quoted ids, but it calls
        // validateOverallScript instead.
        return wrapButton(
                makeSmallButton(null
                        , TextLabel.SCRIPTER_VALIDATE_OVERALL_SCRIPT.getMsg()
                        ,false
                        , false
                        , String.format("validateOverallScript('%s','%s', '%s');",modalId,scriptFieldListId,maskId)
                )
        );
    }

    /**
     * Save tab
     * @return
     */
    private ContainerTag createMenuSave(String error, String success) {
        // Passing false leaves this pane inactive until its tab is chosen. The error and success
        // arguments are not shown on this tab.
        return
            BSNav.createTabPane(
                MENU_SAVE_ID
                ,false
                , div(
                    addBSCheckbox(UserOption.IS_SAVE_GENRE_AS_TEXT, true),
                    addBSCheckbox(UserOption.IS_SAVE_ITUNES, true),
                    addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                    TabbedPage.createButtons(MENU_SAVE_ID,HelpUrls.SCRIPTER)
                )
            );
    }
}

/*
 * Renders the options form for deleting duplicate songs under the selected paths, using j2html and
 * Bootstrap helpers. createPage nests a start/cancel header, the folder modal, a card with three
 * tabs (basic, advanced, save) whose panes sit in one form submitted to getFormAction, and a
 * trailing script that calls disableInput for the move-to folder field. The advanced tab holds two
 * order lists, for deletion criteria and audio formats. Each list is made of hidden inputs plus an
 * order-state input, which orderInput wires to up and down buttons. Build failures are logged and
 * rethrown.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFlex;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Choose Options for Deleting Duplicate Files
 */
public class DeleteDuplicatesPage extends AbstractModifySongsPage
{
    /**
     * Ids of the three tab panes; createTabs pairs each with the TAB_ id of the same row, so a tab
     * header switches to the pane built by the matching createMenu method.
     */
    private static final String MENU_STANDARD    = "menu_standard";
    private static final String MENU_ADVANCED    = "menu_advanced";
    /**
     * Unlike the other pane and tab ids, the save ids are protected and so visible to subclasses.
     */
    protected static final String MENU_SAVE         = "menu_save";

    private static final String TAB_STANDARD     = "tab_standard";
    private static final String TAB_ADVANCED     = "tab_advanced";
    protected static final String TAB_SAVE          = "tab_save";

    public static final String START_BUTTON      = "start";

    /**
     * JavaScript call string handed to the delete-folders checkbox in the standard tab.
     */
    public static final String STANDARD_FUNCTION = "standard();";

    //Drag and Drop List used by the BootStrap Order Input
    public static final String PREFERRED_DELETION_CRITERIA_LIST   = "preferredDeletionCriteriaList";
    /**
     * Element id of the audio format order list; it is also written into the data-order-list
     * attribute of that list's order-state input, as PREFERRED_DELETION_CRITERIA_LIST is for the
     * criteria list.
     */
    public static final String PREFERRED_DELETION_AUDIOFORMAT_LIST   = "preferredAudioFormatList";


    /**
     * The superclass keeps the paths, and createPage shows them in the card header; each page
     * instance gets its own new DeleteDuplicatesTaskDetail.
     */
    public DeleteDuplicatesPage(List<Path> paths)
    {
        super( paths, new DeleteDuplicatesTaskDetail());
    }

    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected Tag getHeader()
    {
        // This header carries start and cancel controls, unlike the simple header of the progress
        // page.
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg());
    }

    /**
     * The basic tab is made with createDefaultTab, matching the standard pane being the only pane
     * created active.
     */
    protected ContainerTag createTabs()
    {
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC,TAB_STANDARD, MENU_STANDARD),
                TabbedPage.createTab(TextLabel.MENU_ADVANCED,TAB_ADVANCED,     MENU_ADVANCED),
                TabbedPage.createTab(TextLabel.SAVEBUTTON,  TAB_SAVE,        MENU_SAVE));
    }

    public String createPage(String error, String success, String warning, String info) {
        try {

            // The onsubmit handler passes checkMetadataOnlyMatch one single-quoted JavaScript
            // string made of three localized messages joined by ". ". Each apostrophe is escaped,
            // so a message containing Don't becomes Don\'t and cannot close the literal early. The
            // leading return lets a false result stop the submit.
            String page = HtmlSnippets.createPage(
                    getBody(
                            getHeader(),
                            selectFolderModal(),
                            getMain(
                                    displayUpgradeMessage(false),
                                    BSCard.getCard(
                                            BSCard.getCardHeader(
                                                    div(
                                                            currentProfileLabel(),
                                                            getBSSelectedPath(this.paths)
                                                    )
                                            ),
                                            BSCard.getCardBody(
                                                    div(
                                                            createTabs(),
                                                            TabbedPage.addFormAction(form(
                                                                    BSNav.createTabContent(
                                                                            createMenuStandard(error, success),
                                                                            createMenuAdvanced(error, success),
                                                                            createMenuSave(error, success)
                                                                    )
                                                            )
                                                                            .attr("onsubmit", "return checkMetadataOnlyMatch(this,'" +
                                                                                    TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA1.getMsg().replace("'", "\\'") +
                                                                                    ". " + TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA2.getMsg().replace("'", "\\'")
                                                                                    + ". " + TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA3.getMsg().replace("'", "\\'")  + "');"),
                                                                    getFormAction()
                                                            )
                                                    )
                                            ))
                                    ),
                                    getStandardFooter(),
                            setDisableInputValues())
            );
            return page;
        } catch (Exception ex){
            // The exception goes to the application log with its stack trace and to the
            // command-line log with its class and message, and is then rethrown so the caller
            // still sees the failure.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }
    }

    private String getDisableDuplicateActionFolder()
    {
        // Builds a disableInput call naming the duplicate action combo, the move-to folder field
        // and the ordinal of DUPLICATE_DELETE. The same string serves as the combo's script and in
        // setDisableInputValues. Because it sends the ordinal, reordering DuplicateAction changes
        // the number the script receives.
        return "disableInput('"+ UserOption.COMBO_DUPLICATE_ACTION.getOption() + "', '"+ UserOption.DELETE_DUP_ACTION_FOLDER.getOption() + "', " +  DuplicateAction.DUPLICATE_DELETE.ordinal() + ");";
    }

    public ContainerTag setDisableInputValues()
    {
        // Emitted after the footer, so the call made on combo changes also runs once as the page
        // loads, for the action selected at load time.
        return script(rawHtml(getDisableDuplicateActionFolder()));
    }


    public String getFormAction()
    {
        // Route the options form is submitted to; createPage hands it to TabbedPage.addFormAction
        // together with the form.
        return "/deleteduplicates.fix";
    }

    /**
     * Create the standard menu
     *
     * @return
     */
    private ContainerTag createMenuStandard(String error, String success)
    {
        // Opens the #folderModal that selectFolderModal adds in createPage; the data-target
        // attribute names the move-to folder field, tying this button to that input.
        ContainerTag moveDuplicatesButton = BSButton.makeModalButton("button_move_duplicates_folder_id", TextLabel.DIRECTORY_READBUTTON.getMsg(),"#folderModal", false);
        moveDuplicatesButton.attr(Html.dataTargetField(), UserOption.DELETE_DUP_ACTION_FOLDER.getOption());

        // The standard pane is the one created active. The combo is given
        // getDisableDuplicateActionFolder as its script. The delete-files textarea takes its
        // enabled state from the saved delete-folders preference, which must hold a non-null
        // Boolean because it is cast and unboxed.
        return BSNav.createTabPane(MENU_STANDARD, true,
            div(
                    addBSPreviewOption(UserOption.IS_PREVIEW, false),
                    addBSCheckbox(UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY, true),
                    addBSCheckbox(UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY, true),
                    addBSCombo(UserOption.COMBO_DUPLICATE_IF, true),
                    addBSCombo(UserOption.COMBO_DUPLICATE_ACTION, true, true, getDisableDuplicateActionFolder()),
                    addBSInputField(UserOption.DELETE_DUP_ACTION_FOLDER, UserOption.DELETE_DUP_ACTION_FOLDER.getTextValue(), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, true, false, false, false, false, true, null, moveDuplicatesButton),
                    addBSCheckbox(UserOption.IS_DUPLICATES_DELETE_FOLDERS, true, false, STANDARD_FUNCTION),
                    addDeleteFiles((Boolean) UserOption.IS_DUPLICATES_DELETE_FOLDERS.getUserPref().getValue()),
                    createAlerts(error, success, null, null),
                    TabbedPage.createButtons(MENU_STANDARD, HelpUrls.DELETE_DUPLICATES_BASIC),
                    getJavascript()
            )
        );
    }

    /**
     * Read the list of files that can be deleted along with a folder
     * @return
     */
    private String getDeleteFilesList()
    {
        try {
            // When the file is absent it is copied from the installation and checked again; a
            // second miss only records an error, and the read below still runs.
            if(!FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile().exists())
            {
                FolderCopying.copyDeleteFilesFileFromInstallation();
                if(!FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles.toFile().exists())
                {
                    Errors.addError("Delete File Does not Exist");
                }
            }

            // Reading a missing file throws; the catch turns that into an empty string, and the
            // bytes are otherwise decoded as UTF-8.
            byte[] encoded = Files.readAllBytes(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles);
            String text = new String(encoded, "UTF-8");
            return text;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // An empty string gives an empty textarea instead of failing the whole page.
            return "";
        }
    }

    public ContainerTag addDeleteFiles(boolean isEnabled)
    {
        // Name and id are both the DELETE_FILES_LIST option, so the text is submitted under that
        // key.
        ContainerTag input = textarea(getDeleteFilesList()).attr(Html.FORM, "Start").withName(UserOption.DELETE_FILES_LIST.getOption()).withId(UserOption.DELETE_FILES_LIST.getOption()).withClasses(new String[] { BSForm.BS_FORM_CONTROL, CssStyle.GENRE_GREY_LIST_CLASS});
        // Disabled when deleting folders is off; browsers do not submit disabled fields, so the
        // list is then left out of the form data.
        if(!isEnabled)
        {
            addDisabled(input, !isEnabled);
        }
        return input;
    }

    @Override
    protected Tag getJavascript()
    {
        // Replaces the superclass scripts with the folder-selection and duplicate-deletion scripts
        // inlined; only the standard pane includes them.
        return div(
            scriptWithInlineFile("/javascript/selectfolder.js"),
            scriptWithInlineFile("/javascript/deleteduplicates.js")
        );
    }
    /**
     * Create the advanced menu
     *
     * @return
     */
    private ContainerTag createMenuAdvanced(String error, String success)
    {
        // Created inactive; it holds the two order lists followed by the alerts and the help
        // buttons.
        return BSNav.createTabPane(MENU_ADVANCED, false,
                div(
                    addDeletionCriteria(),
                    addDeletionAudioFormat(),
                    createAlerts(error, success, null, null),
                    TabbedPage.createButtons(MENU_ADVANCED, HelpUrls.DELETE_DUPLICATES_ADVANCED)
                )
        );
    }

    /**
     * Generate the script for ordering inputs
     *
     * @param userOption
     * @param className
     *
     * @return
     */
    public ContainerTag orderInput(UserOption userOption, String className)
    {
        // Builds an orderInput call from the list found by the class name plus "list" and from the
        // elements whose ids are the option name plus "up", "down" and "Order". These names must
        // match the ul class and the ids set by the create methods; otherwise getElementById
        // returns null for the missing elements.
        return script(rawHtml(
                String.format("orderInput(document.querySelector('.%slist')," +
                        "document.getElementById('%sup'),document.getElementById('%sdown'),document.getElementById('%sOrder'));"
                        ,className
                        ,userOption.getOption()
                        ,userOption.getOption()
                        ,userOption.getOption())));
    }

    /**
     * Add Deletion Criteria Order
     */
    private ContainerTag addDeletionCriteria()
    {
        // Layout is a label row, then a flex row with the list beside its up and down buttons,
        // then the help text and the orderInput script. The script comes after the list and
        // buttons so those elements already exist when the browser runs it.
        return div(
                div(div(
                        label(UserOption.DELETE_CRITERIA.getLabelMsg())
                        .attr(Html.FOR, UserOption.DELETE_CRITERIA.getOption()))),
                div(div(createDeletionCriteria())
                    .withClasses(new String[] { CssStyle.DELETE_CRITERIA_CLASS, BSStyle.BS_MARGIN_LEFTRIGHT_TWO }),
                    div(createDeletionCriteriaButtons())
                    .withClasses(new String[] { CssStyle.DELETE_CRITERIA_CLASS }))
                .withClasses(new String[] { BSFlex.flexContainerXSmall(), BSFlex.flexAlignCenter() }),
                div(
                    div(
                        makeHelp(small(UserOption.DELETE_CRITERIA.getTooltipMsg()))
                        .withId(UserOption.DELETE_CRITERIA.getOption() + "help")
                        .withClasses(new String[] { BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY }),
                        orderInput(UserOption.DELETE_CRITERIA, CssStyle.DELETE_CRITERIA_CLASS))
                )
        ).withClass(BSMargin.margin(3));
    }

    /**
     * Create Deletion Criteria
     */
    private ContainerTag createDeletionCriteria()
    {
        // Must stay equal to DELETE_CRITERIA's option name plus "Order", the id that orderInput
        // looks up.
        String orderStateId                 =  "preferredDeletionCriteriaOrder";
        // Tracks the criteria already listed, so a name saved twice is shown only once.
        Set<String> criterias               = new HashSet<String>();
        ContainerTag criteriaList           =  ul().withId(PREFERRED_DELETION_CRITERIA_LIST)
                                                .withClass(CssStyle.DELETE_CRITERIA_CLASS + "list");
        StringBuilder currentValue          = new StringBuilder();
        StringBuilder factoryValue          = new StringBuilder();

        //Default Criteria Order
        for(int count = 0; count< DeletionCriteria.values().length; count++)
        {
            // Factory order takes one index per DeletionCriteria constant and skips indexes with
            // no default. On Unix it drops criteria not supported on Linux. valueOf throws if a
            // stored name matches no constant.
            String criteria = UserPreferences.getInstance().getDefaultPreferredDeletionCriteria(count);
            if (criteria != null)
            {
                DeletionCriteria deletionCriteria = DeletionCriteria.valueOf(criteria);
                if(!Platform.isUnix() || deletionCriteria.isLinuxSupported())
                {
                    appendValue(factoryValue, deletionCriteria.name());
                }
            }
        }

        //Currently saved order, each criteria only once
        for(int count = 0; count< DeletionCriteria.values().length; count++)
        {
            // In the saved order the first occurrence of a name is kept and later repeats are
            // skipped because add returns false. A name saved at indexes 0 and 2 is therefore
            // listed once, at its first position. Nulls are skipped without ending the loop, and
            // criteria absent from the saved order never appear in the list.
            String criteria = UserPreferences.getInstance().getPreferredDeletionCriteria(count);
            if (criteria != null && criterias.add(criteria))
            {
                DeletionCriteria deletionCriteria = DeletionCriteria.valueOf(criteria);
                if(!Platform.isUnix() || deletionCriteria.isLinuxSupported())
                {
                    appendValue(currentValue, deletionCriteria.name());
                    // Each entry carries its name as data-value and a hidden input named
                    // DELETE_CRITERIA, so the form submits the criteria as repeated values in list
                    // order.
                    criteriaList.with(li(deletionCriteria.getLabel().getMsg())
                            .attr("data-value", deletionCriteria.name())
                            .with(input().withType(Html.HIDDEN)
                                    .withName(UserOption.DELETE_CRITERIA.getOption()).withValue(deletionCriteria.name())));
                }
            }
        }
        // All three attributes hold comma-joined constant names built by appendValue; the factory
        // value differs from the others whenever the defaults and the saved order differ.
        return div(criteriaList,
                input()
            .withId(orderStateId)
            .withType(Html.HIDDEN)
            .withValue(currentValue.toString())   //Cache State
            .attr("data-factory-value", factoryValue.toString())    //Initial State when reset button pressed
            .attr("data-loaded-value", currentValue.toString())     //Last State saved
            .attr("data-order-list", PREFERRED_DELETION_CRITERIA_LIST));
    }

    /**
     * The first value is appended bare and each later one follows a comma, so two values give
     * first,second with no leading or trailing separator.
     */
    private void appendValue(StringBuilder builder, String value)
    {
        if(builder.length() > 0)
        {
            builder.append(',');
        }
        builder.append(value);
    }

    /**
     * Create Deletion Criteria Buttons
     */
    private ContainerTag createDeletionCriteriaButtons()
    {
        // Ids are the option name plus "up" and "down", the ids orderInput looks up. The type
        // button keeps a click from submitting the surrounding form, since a button inside a form
        // submits by default.
        return div(
            div(
                button(TextLabel.UPBUTTON.getMsg())
                .withId(UserOption.DELETE_CRITERIA.getOption() + "up")
                .withType(Html.BUTTON)
                .withClasses(new String[] { CssStyle.SIDE_TEXT_BUTTON, BSButton.bsButton(), BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_BOTTOM_TWO })
            )
            .withClass(BSStyle.BS_MARGIN_BOTTOM_TWO)
            ,
            div(
                button(TextLabel.DOWNBUTTON.getMsg())
                .withId(UserOption.DELETE_CRITERIA.getOption() + "down")
                .withType(Html.BUTTON)
                .withClasses(new String[] { CssStyle.SIDE_TEXT_BUTTON, BSButton.bsButton(), BSButton.bsButtonSecondary() })
            )
        );
    }

    /**
     * Add Audio format order
     */
    private ContainerTag addDeletionAudioFormat()
    {
        // Same layout as addDeletionCriteria, applied to the audio format list.
        return div(
                div(div(
                        label(UserOption.DELETE_AUDIOFORMAT.getLabelMsg())
                                .attr(Html.FOR, UserOption.DELETE_AUDIOFORMAT.getOption()))),
                div(div(createDeletionAudioFormat())
                        .withClasses(new String[] { CssStyle.DELETE_AUDIOFORMAT_CLASS, BSStyle.BS_MARGIN_LEFTRIGHT_TWO }),
                        div(createDeletionAudioFormatButtons())
                                .withClasses(new String[] { CssStyle.DELETE_AUDIOFORMAT_CLASS }))
                        .withClasses(new String[] { BSFlex.flexContainerXSmall(), BSFlex.flexAlignCenter() }),
                div(
                        div(
                                makeHelp(small(UserOption.DELETE_AUDIOFORMAT.getTooltipMsg()))
                                        .withId(UserOption.DELETE_AUDIOFORMAT.getOption() + "help")
                                        .withClasses(new String[] { BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY }),
                                orderInput(UserOption.DELETE_AUDIOFORMAT, CssStyle.DELETE_AUDIOFORMAT_CLASS))
                )
        ).withClass(BSMargin.margin(3));
    }

    /**
     * Create Deletion Audio Format order
     */
    private ContainerTag createDeletionAudioFormat()
    {
        // Derived the same way orderInput builds its lookup, so the two stay matched.
        String orderStateId                 =  UserOption.DELETE_AUDIOFORMAT.getOption() + "Order";
        Set<String> formats                 = new HashSet<String>();
        ContainerTag audioFormatList        =  ul().withId(PREFERRED_DELETION_AUDIOFORMAT_LIST)
                .withClass(CssStyle.DELETE_AUDIOFORMAT_CLASS + "list");
        StringBuilder currentValue          = new StringBuilder();
        StringBuilder factoryValue          = new StringBuilder();

        //Default Audio Format Order
        for(int count = 0; count< AudioFormat.values().length -1; count++)
        {
            // Factory order is every AudioFormat in declaration order except the last constant,
            // since both loops stop at length - 1.
            AudioFormat audioFormat = AudioFormat.values()[count];
            appendValue(factoryValue, audioFormat.getFileSuffix());
        }

        //Currently saved order, each format only once
        for(int count = 0; count< AudioFormat.values().length -1; count++)
        {
            // Unlike the criteria loop, the first null ends the saved order, so entries after a
            // gap are never read. Repeated suffixes are listed once, and each suffix is mapped
            // back through getFormatForSuffix before it is shown and submitted.
            String format = UserPreferences.getInstance().getDeletePreferredAudioFormat(count);
            if (format == null)
            {
                break;
            }
            if (formats.add(format))
            {
                AudioFormat audioFormat = AudioFormat.getFormatForSuffix(format);
                String suffix = audioFormat.getFileSuffix();

                appendValue(currentValue, suffix);
                // The visible text is the suffix itself, and the hidden input named
                // DELETE_AUDIOFORMAT submits the suffixes in list order.
                audioFormatList
                        .with(li(audioFormat.getFileSuffix())
                                .attr("data-value", suffix)
                                .with(input().withType(Html.HIDDEN)
                                .withName(UserOption.DELETE_AUDIOFORMAT.getOption()).withValue(suffix)));
            }
        }
        return div(audioFormatList,
                input()
                        .withId(orderStateId)
                        .withType(Html.HIDDEN)
                        .withValue(currentValue.toString())   //Cache State
                        .attr("data-factory-value", factoryValue.toString())    //Initial State when reset button pressed
                        .attr("data-loaded-value", currentValue.toString())     //Last State saved
                        .attr("data-order-list", PREFERRED_DELETION_AUDIOFORMAT_LIST)
        );
    }

    /**
     * Create Deletion Audio Format Buttons
     */
    private ContainerTag createDeletionAudioFormatButtons()
    {
        // Same buttons as the criteria list, with ids built from DELETE_AUDIOFORMAT for
        // orderInput.
        return div(
                div(
                        button(TextLabel.UPBUTTON.getMsg())
                                .withId(UserOption.DELETE_AUDIOFORMAT.getOption() + "up")
                                .withType(Html.BUTTON)
                                .withClasses(new String[] { CssStyle.SIDE_TEXT_BUTTON, BSButton.bsButton(), BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_BOTTOM_TWO })
                )
                        .withClass(BSStyle.BS_MARGIN_BOTTOM_TWO)
                ,
                div(
                        button(TextLabel.DOWNBUTTON.getMsg())
                                .withId(UserOption.DELETE_AUDIOFORMAT.getOption() + "down")
                                .withType(Html.BUTTON)
                                .withClasses(new String[] { CssStyle.SIDE_TEXT_BUTTON, BSButton.bsButton(), BSButton.bsButtonSecondary() })
                )
        );
    }

    /**
     * Create the options for saving changes
     *
     * @return
     */
    private ContainerTag createMenuSave(String error, String success)
    {
        // The save pane holds only the MinimServer rescan checkbox and the help buttons; it
        // receives error and success but shows no alerts.
        return BSNav.createTabPane(MENU_SAVE, false,
                div(
                 addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER, true),
                 TabbedPage.createButtons(MENU_SAVE, HelpUrls.DELETE_DUPLICATES_SAVE)
                )
        );
    }
}

/*
 * Builds the HTML settings form for an automatic text-editing task: capitalizing, find and
 * replace, and trimming of selected song fields. createPage hands createTabbedPage three parts:
 * the tab header, one form holding four tab panes, and a block of modals for word lists and field
 * selection. Each capitalizer exception pairs a checkbox with a word-list input. The
 * cbDisableInput script strings built by disableLowercase, disableUppercase and disableKeep are
 * used twice: they are attached to those checkboxes, and setDisabledInputValues emits them again
 * in a script tag.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

/**
 * Page for the auto-edit task; the form layout and submission target are set here, while the
 * shared form-building helpers (addBSCheckbox, addBSInputField, addMultiField, createTabbedPage)
 * and the paths and taskDetail fields come from AbstractModifySongsPage.
 */
public class AutoEditPage extends AbstractModifySongsPage
{

    //Tabs=Convenient way of launching specific tab
    private static final String MENU_BASIC_ID = "menu_basic";
    /**
     * Each MENU id is used both as the id of a tab pane in BSNav.createTabPane and as the third
     * argument of TabbedPage.createTab, so a tab and its pane must use the same constant.
     */
    protected static final String MENU_CAPITALIZER_ID = "menu_capitalizer";
    protected static final String MENU_FIND_ID = "menu_find";
    protected static final String MENU_TRIM_ID = "menu_trim";

    //Panels - Only one can be selected at any one time  - basic configuration, details of lowercase and uppercase words to keep
    private static final String TAB_BASIC_ID = "tab_basic";
    /**
     * TAB ids are the second argument of TabbedPage.createTab and are not used by the panes
     * themselves.
     */
    protected static final String TAB_CAPITALIZER_ID = "tab_capitalizer";
    protected static final String TAB_FIND_ID = "tab_find";
    protected static final String TAB_TRIM_ID = "tab_trim";


    public static final String START_BUTTON = "start";

    /**
     * Every page gets a new AutoEditTaskDetail; its title feeds getHeader and its folder rule
     * feeds createMenuBasic.
     */
    public AutoEditPage(List<Path> paths)
    {
        super(paths, new AutoEditTaskDetail());
    }

    @Override
    protected Tag getHeader()
    {
        // The header text comes from the task detail's title rather than a fixed label.
        return BSNavbarHelper.createStartCancelHeader(taskDetail.getTitle());
    }


    /**
     *
     * @return page
     */
    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        // error and success reach the panes as action and status; warning and info are not passed
        // on by this override.
        return createTabbedPage(createTabs(),
                                createTabContent(error, success),
                                createModals(),
                                true);
    }



    /**
     * Create Modals for fields and words used for capitalizer
     *
     * @return Div containing Modals
     */
    protected ContainerTag createModals()
    {
        // Each word-list modal is keyed by the same UserOption as the free-text field in the
        // capitalizer tab; addFreeTextListField builds its button target from that option's
        // preference name plus FreeTextMultiSelectModal.MODAL.
        FreeTextMultiSelectModal lowercaseWordList   = new FreeTextMultiSelectModal(UserOption.CAPITALIZER_LOWERCASE);
        FreeTextMultiSelectModal uppercaseWordList   = new FreeTextMultiSelectModal(UserOption.CAPITALIZER_UPPERCASE);
        FreeTextMultiSelectModal keepasWordList      = new FreeTextMultiSelectModal(UserOption.CAPITALIZER_KEEP);

        return TagCreator.div(
                lowercaseWordList.getDiv(),
                uppercaseWordList.getDiv(),
                keepasWordList.getDiv(),
                new FieldsModalPage().addModal(UserOption.FIELDS_CAPITALIZER, false, false, false, false),
                new FieldsModalPage().addModal(UserOption.FIELDS_FIND_AND_REPLACE, false, false, false, false),
                new FieldsModalPage().addModal(UserOption.FIELDS_TRIM, false, false, false, false)
        );
    }


    /**
     * Create Tabs
     *
     * @return tab header
     */
    protected ContainerTag createTabs()
    {
        // Basic is created with createDefaultTab and the other three with createTab, matching the
        // basic pane being the only one created with the active flag true.
        return BSNav.createTabHeader(
                TabbedPage.createDefaultTab(TextLabel.MENU_BASIC, TAB_BASIC_ID, MENU_BASIC_ID),
                TabbedPage.createTab(TextLabel.CAPITALIZER_TITLE, TAB_CAPITALIZER_ID, MENU_CAPITALIZER_ID),
                TabbedPage.createTab(TextLabel.FIND_AND_REPLACE_TITLE, TAB_FIND_ID, MENU_FIND_ID),
                TabbedPage.createTab(TextLabel.TRIM_TITLE, TAB_TRIM_ID, MENU_TRIM_ID)
                );
    }

    /**
     * Create Tab Content
     *
     * @return form containing the tab panes
     */
    protected ContainerTag createTabContent(String action, String status)
    {
        // All four panes sit inside a single form element, so inputs on every tab belong to the
        // same form.
        return TagCreator.form(
                BSNav.createTabContent(
                        createMenuBasic(action, status),
                        createMenuCapitalizer(action, status),
                        createMenuFindReplace(action, status),
                        createMenuTrim(action, status)
                )
        );
    }

    /**
     * Add javascript
     *
     * @return
     */
    @Override
    protected Tag getJavascript()
    {
        // Both scripts are inlined into the page rather than linked, so the page needs no separate
        // request to load them.
        return TagCreator.div(
                TagCreator.scriptWithInlineFile("/javascript/autoedit.js"),
                TagCreator.scriptWithInlineFile("/javascript/multifields.js")
        );
    }

    @Override
    public String getFormAction()
    {
        // Form action for this task; BandcampPage returns its own path, so each page posts to a
        // separate endpoint.
        return "/autoedit.fix";
    }


    @Override
    protected boolean isMakePreviewModeOptional()
    {
        // Preview is optional for a premium, pro or Melco licence that has not been reverted, or
        // for Melco Lite; a reverted pro licence, for example, gives false.
        return (LicenseType.isPremiumOrProOrMelco() && !LicenseType.isLicenseReverted()) || LicenseType.isMelcoLite();
    }

    /**
     * Create Basic Panel
     *
     * @return
     */
    private ContainerTag createMenuBasic(String action, String status)
    {
        // configureBaseFolders applies the task detail's rule on whether a folder must contain
        // valid music files.
        FileMapping fileMapping = new FileMapping(paths, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        // The true flag marks this pane as the one shown first; it holds the preview option and
        // one checkbox per edit operation.
        return BSNav.createTabPane(MENU_BASIC_ID,
                true,
                TagCreator.div(
                        //Preview
                        addBSPreviewOption(UserOption.IS_PREVIEW, true),
                        //Autoedit
                        addBSCheckbox(UserOption.IS_CAPITALIZER, true),
                        addBSCheckbox(UserOption.IS_FIND_AND_REPLACE, true),
                        addBSCheckbox(UserOption.IS_TRIM, true),
                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_BASIC_ID, HelpUrls.AUTOEDIT_BASIC)
                )
        );
    }


    /**
     * Create Capitalizer Panel
     *
     * @return
     */
    private ContainerTag createMenuCapitalizer(String action, String status)
    {
        // Each exception checkbox receives its own disable script, so that script is tied to the
        // checkbox when the page is built and is not only run once.
        return BSNav.createTabPane(MENU_CAPITALIZER_ID,
                false,
                TagCreator.div(
                        //Which fields to capitalize
                        addMultiField(UserOption.FIELDS_CAPITALIZER, true, false),

                        //How to handle the capitalization
                        addBSCombo(UserOption.COMBO_CAPITALIZE,false),
                        addCheckboxAndFreeTextField(UserOption.IS_CAPITALIZER_LOWERCASE,
                                                    UserOption.CAPITALIZER_LOWERCASE,
                        //Exceptions
                                                    disableLowercase()),
                        addCheckboxAndFreeTextField(UserOption.IS_CAPITALIZER_UPPERCASE,
                                                    UserOption.CAPITALIZER_UPPERCASE,
                                                    disableUppercase()),
                        addCheckboxAndFreeTextField(UserOption.IS_CAPITALIZER_KEEP,
                                                    UserOption.CAPITALIZER_KEEP,
                                                    disableKeep()),

                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_CAPITALIZER_ID, HelpUrls.AUTOEDIT_CAPITALIZER)
                )
        );
    }


    /**
     * Add Checkbox and a field with a button that opens up a modal allowing user to add words via a ComboBox
     *  @param booleanUserOption
     * @param userOption
     */
    private ContainerTag addCheckboxAndFreeTextField(UserOption booleanUserOption,
                                                        UserOption userOption,
                                                        String additionalJScriptXecution)
    {
        // The extra script is handed to the checkbox helper together with fixed flags; the list
        // field follows directly below it in the same div.
        return TagCreator.div(
                addBSCheckbox(booleanUserOption, true, false, additionalJScriptXecution, null, false, true),
                addFreeTextListField(userOption)
        );
    }

    /**
     * Add a label with a button opening the word list modal, the input field and the current words as badges
     *
     * @param listOption
     */
    private ContainerTag addFreeTextListField(UserOption listOption)
    {

        // Ids are derived from the preference name: for a name "words" the button id is
        // "wordsButton" and its target is "#words" followed by FreeTextMultiSelectModal.MODAL; the
        // label and badge container use "wordslabel" and "wordsSpan".
        ContainerTag button =  BSButton.makeModalButton(listOption.getUserPref().getPreferencesName() + "Button",
                TextLabel.UPDATEBUTTON.getMsg(),
                "#" + listOption.getUserPref().getPreferencesName() + FreeTextMultiSelectModal.MODAL,
                true);


        // The label takes 6 columns on extra-small screens and 2 on small ones; the button span
        // takes the remaining width of the row, and the whole block gets bottom margin 3.
        ContainerTag span = TagCreator.div(
              //Add the disabled label and button configuration
              BSGrid.row(
                      TagCreator.label(listOption.getLabelMsg())
                              .withClasses(BSGrid.colXSmall(6), BSGrid.colSmall(2))
                              .withId(listOption.getUserPref().getPreferencesName() + "label"),
                      TagCreator.span(button).withClasses(BSGrid.colXSmall())
              ),
              //Put the existing value in and associate with a special class for this size of field
              addBSInputField(listOption,
                      String.valueOf(listOption.getUserPref().getValue()),
                      CssStyle.VERY_LARGE_INPUT_FIELD_CLASS,
                      true,
                      false,
                      false,
                      true,
                      false,
                      true,
                      true,
                      null,
                      null),
              addBadgedList(listOption)
        ).withClass(BSMargin.margin("b", 3));

        return span;
    }

    /**
     * Add the current comma separated words as badges
     *
     * @param userOption
     */
    private ContainerTag addBadgedList(UserOption userOption)
    {
        // The cast requires the option's preference to be a TextUserPreference; any other
        // preference type throws ClassCastException here.
        TextUserPreference textPref = ((TextUserPreference) userOption.getUserPref());
        // String.split drops trailing empty parts but keeps others: "a,b" gives two badges, "a,,b"
        // gives an empty middle badge, and an empty value gives one empty badge; spaces after
        // commas are kept, so "a, b" gives "a" and " b".
        String[] fields = textPref.getValue().split(",");
        // The container id is the preference name plus "Span", so the badges can be found by that
        // id in the page.
        ContainerTag span = TagCreator.div().withId(userOption.getUserPref().getPreferencesName()+"Span");
        for(String nextField:fields)
        {
            span.with(
                    TagCreator.span(nextField)
                            .withClasses(BSBadge.bsBadge(),BSBadge.bsBadgeWarning(),BSStyle.BS_MARGIN_LEFT_ONE)
            );
        }
        return span;
    }

    /**
     * Create Find and Replace Panel
     *
     * @return
     */
    private ContainerTag createMenuFindReplace(String action, String status)
    {
        // The find and replace inputs are seeded with their current preference values via
        // String.valueOf; the match-as combo and match-case checkbox sit between them.
        return BSNav.createTabPane(MENU_FIND_ID,
                false,
                TagCreator.div(
                        //Where to replace
                        addMultiField(UserOption.FIELDS_FIND_AND_REPLACE, true, false),
                        //What
                        addBSInputField(UserOption.FIND, String.valueOf(UserOption.FIND.getUserPref().getValue()),CssStyle.VERY_LARGE_INPUT_FIELD_CLASS),
                        addBSCombo(UserOption.COMBO_FIND_AND_REPLACE_MATCH_AS, false),
                        addBSCheckbox(UserOption.IS_MATCH_CASE, true),
                        addBSInputField(UserOption.REPLACE, String.valueOf(UserOption.REPLACE.getUserPref().getValue()),CssStyle.VERY_LARGE_INPUT_FIELD_CLASS),

                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_FIND_ID, HelpUrls.AUTOEDIT_FIND_AND_REPLACE)
                )
        );
    }

    /**
     * Create Trim Panel
     *
     * @return
     */
    private ContainerTag createMenuTrim(String action, String status)
    {
        // Three independent checkboxes choose whether to trim the start, the end or doubled
        // characters in the fields chosen above.
        return BSNav.createTabPane(MENU_TRIM_ID,
                false,
                TagCreator.div(
                        //What to trim
                        addMultiField(UserOption.FIELDS_TRIM, true, false),
                        //Which parts to trim
                        addBSCheckbox(UserOption.IS_TRIM_START, true),
                        addBSCheckbox(UserOption.IS_TRIM_END, true),
                        addBSCheckbox(UserOption.IS_TRIM_DOUBLE, true),

                        //Buttons for next steps
                        TabbedPage.createButtons(MENU_TRIM_ID, HelpUrls.AUTOEDIT_TRIM)
                )
        );
    }

    /**
     * Any Upgrade messages to be displayed
     * @return
     */
    @Override
    protected ContainerTag displayUpgradeMessage(boolean isLicenseRequested)
    {
        // The order of checks matters: Melco Lite is tested before isLite, and a reverted licence
        // is tested before isStandard, so a reverted standard licence gets the updates message;
        // any licence matching none of these gets an empty div.
        if(LicenseType.isMelcoLite())
        {
            return TagCreator.div();
        }
        else if(LicenseType.isLite())
        {
            return
                    BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_LITE_LICENSE.getMsg(),"https://www.shop.example/app/buy.jsp");
        }
        else if (LicenseType.isLicenseReverted())
        {
            return
                    BSAlert.getDangerAlertLink(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg(),"https://www.shop.example/app/buy_updates.jsp");
        }
        else if(LicenseType.isStandard())
        {
            return
                    BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_FULL_LICENSE.getMsg(),"https://www.shop.example/app/buy.jsp");
        }
        return TagCreator.div();
    }


    /**
     * Set Disabled input fields based on default configuration
     */
    @Override
    public ContainerTag setDisabledInputValues()
    {
        // rawHtml inserts the script text without escaping, so the quotes built by the disable
        // helpers reach the browser unchanged.
        return TagCreator.script(
                TagCreator.rawHtml(getDisableFields())
        );
    }

    public String getDisableFields()
    {
        // Each part ends in a semicolon, so simple concatenation yields three valid JavaScript
        // statements.
        return disableLowercase()+disableUppercase()+disableKeep();
    }

    private String disableLowercase()
    {
        // Produces cbDisableInput('<checkbox option>', '<list option>'); both option names are
        // placed inside single quotes, so they must not contain a quote themselves.
        return String.format("cbDisableInput('%s', '%s');",
                             UserOption.IS_CAPITALIZER_LOWERCASE.getOption(),
                             UserOption.CAPITALIZER_LOWERCASE.getOption()
        );
    }

    private String disableUppercase()
    {
        // Same pattern as disableLowercase, pairing the uppercase checkbox with its word list.
        return String.format("cbDisableInput('%s', '%s');",
                             UserOption.IS_CAPITALIZER_UPPERCASE.getOption(),
                             UserOption.CAPITALIZER_UPPERCASE.getOption()
        );
    }

    private String disableKeep()
    {
        // Same pattern again, pairing the keep-as-is checkbox with its word list.
        return String.format("cbDisableInput('%s', '%s');",
                             UserOption.IS_CAPITALIZER_KEEP.getOption(),
                             UserOption.CAPITALIZER_KEEP.getOption()
        );
    }
}

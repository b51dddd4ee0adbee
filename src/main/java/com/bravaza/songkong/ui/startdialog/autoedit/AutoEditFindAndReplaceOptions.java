/*
 * Builds the Auto Edit find-and-replace page: the fields to search, the text to find and its
 * replacement, a match-as combo and a match-case checkbox, each created from its UserOption key.
 * The constructor registers all five widgets with the panel and its help, then lays them out with
 * GroupLayout on an inner panel wrapped by the base class.
 */
package com.bravaza.songkong.ui.startdialog.autoedit;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Contains Auto Edit Find And Replace Option Panel
 *
 * Options are:-
 *
 * Fields to apply Find and Replace too
 * Is Find case sensitive
 * Find
 * Replace With
 * Match as a (Character, Word, Expression)
 *
 */
class AutoEditFindAndReplaceOptions extends OptionsPanel
{

    /**
     * Passed as the size argument to both the find and the replace text fields, so the two are
     * built alike.
     */
    public static final int PATTERN_COLUMN_SIZE = 30;

    private TextFieldAndHelp find;
    private TextFieldAndHelp replace;
    private ComboAndHelp matchAs;
    private CheckboxAndHelp isMatchCaseCheckbox;
    private SizeConstrainedDialog sfsd;
    private MultiFieldSelect fields;

    public AutoEditFindAndReplaceOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {

        super(taskDetail);
        this.sfsd  = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Initialise Components
        find = new TextFieldAndHelp(PATTERN_COLUMN_SIZE,UserOption.FIND);
        replace = new TextFieldAndHelp(PATTERN_COLUMN_SIZE,UserOption.REPLACE);
        fields = new MultiFieldSelect(sfsd,UserOption.FIELDS_FIND_AND_REPLACE,TextLabel.UPDATEBUTTON.getMsg(),false);
        matchAs = new ComboAndHelp(UserOption.COMBO_FIND_AND_REPLACE_MATCH_AS,false);
        isMatchCaseCheckbox = new CheckboxAndHelp(UserOption.IS_MATCH_CASE);

        this.addOptionComponents(fields,isMatchCaseCheckbox,matchAs,find,replace);

        //Create Help
        this.addElementToHelp(fields);
        this.addElementToHelp(isMatchCaseCheckbox);
        this.addElementToHelp(matchAs);
        this.addElementToHelp(find);
        this.addElementToHelp(replace);


        //Add Components
        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }


    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,isMatchCaseCheckbox));
        // Every widget appears in the help group, but only matchAs, find and replace in the
        // field-and-label group, since the checkbox and the field selector have their own builders
        // on the neighbouring lines.
        hpMaster.addGroup(addHorizontalHelp(layout,fields,isMatchCaseCheckbox,matchAs,find,replace));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,matchAs,find,replace));
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout,fields));
        hpMaster.addGroup(addIndentedHorizontal(layout,fields.getFieldsDisplay()));

        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();

        // Initialise component add - fields
        addToMainVerticalRelated(layout, vs1, fields.getFieldsLabel(), fields.getFieldsButton());
        // The field selector is added part by part, label with button, then display, then help
        // label, while the other options go in through the overload that takes the whole widget.
        addToMainVertical(vs1, fields.getFieldsDisplay());
        addToMainVertical(vs1, fields.getHelpLabel());

        // Screen order is find, match as, match case, then replace, so the matching settings sit
        // between the two text fields.
        addToMainVertical(layout, vs1, find);
        addToMainVertical(layout, vs1, matchAs);
        addToMainVertical(layout, vs1, isMatchCaseCheckbox);
        addToMainVertical(layout, vs1, replace);

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    @Override
    public String getInfoHelpUrl()
    {
        // Returns the find-and-replace help address for this page.
        return HelpUrls.AUTOEDIT_FIND_AND_REPLACE.getUrl();
    }
}

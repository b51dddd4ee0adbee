/*
 * Builds the Auto Edit trim page: the fields to trim and three trim checkboxes (start, end,
 * double), each built from its UserOption key. The constructor registers them with the panel and
 * its help, then places them with GroupLayout on an inner panel that the base class wraps.
 */
package com.bravaza.songkong.ui.startdialog.autoedit;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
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
 * Contains Auto Edit Trim Option Panel
 *
 * Options are:-
 *
 * Fields to Trim
 * Trim Whitespace at start
 * Trim Whitespace at end
 * Trim Whitespace double
 *
 */
class AutoEditTrimOptions extends OptionsPanel
{
    private MultiFieldSelect fields;
    private CheckboxAndHelp isTrimWhitespaceAtStart;
    private CheckboxAndHelp isTrimWhitespaceAtEnd;
    private CheckboxAndHelp isTrimDoubleWhitespace;

    private SizeConstrainedDialog sfsd;


    public AutoEditTrimOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
       super(taskDetail);

       this.sfsd  = sfsd;

       JPanel innerPanel = new JPanel();

       GroupLayout layout = new GroupLayout(innerPanel);
       innerPanel.setLayout(layout);

       //Initialise Components
       fields = new MultiFieldSelect(sfsd,UserOption.FIELDS_TRIM,TextLabel.UPDATEBUTTON.getMsg(),false);
       isTrimWhitespaceAtStart = new CheckboxAndHelp(UserOption.IS_TRIM_START);
       isTrimWhitespaceAtEnd = new CheckboxAndHelp(UserOption.IS_TRIM_END);
       isTrimDoubleWhitespace = new CheckboxAndHelp(UserOption.IS_TRIM_DOUBLE);

        this.addOptionComponents(fields,isTrimWhitespaceAtStart,isTrimWhitespaceAtEnd,isTrimDoubleWhitespace);

        //Create Help
        this.addElementToHelp(fields);
        this.addElementToHelp(isTrimWhitespaceAtStart);
        this.addElementToHelp(isTrimWhitespaceAtEnd);
        this.addElementToHelp(isTrimDoubleWhitespace);

       //Add Components
       addHorizontal(layout);
       addVertical(layout);

       super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        // The selector pieces, checkboxes and help labels each get their own group inside one
        // parallel group, so these groups overlap horizontally and only the sequence in
        // addVertical separates their rows.
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout,fields));
        hpMaster.addGroup(addIndentedHorizontal(layout,fields.getFieldsDisplay()));
        hpMaster.addGroup(addHorizontalCheckbox(layout,isTrimWhitespaceAtStart,isTrimWhitespaceAtEnd,isTrimDoubleWhitespace));
        hpMaster.addGroup(addHorizontalHelp(layout,fields,isTrimWhitespaceAtStart,isTrimWhitespaceAtEnd,isTrimDoubleWhitespace));

        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // The selector's label and button go in together, then its display and help label as rows
        // of their own, before the checkboxes; each part must also appear in addHorizontal or
        // GroupLayout rejects the layout.
        vs1.addContainerGap();
        addToMainVerticalRelated(layout, vs1, fields.getFieldsLabel(), fields.getFieldsButton());
        addToMainVertical(vs1, fields.getFieldsDisplay());
        addToMainVertical(vs1, fields.getHelpLabel());

        //Initialise component add
        addToMainVertical(layout, vs1, isTrimWhitespaceAtStart);
        addToMainVertical(layout, vs1, isTrimWhitespaceAtEnd);
        addToMainVertical(layout, vs1, isTrimDoubleWhitespace);

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    @Override
    public String getInfoHelpUrl()
    {
        // Returns the trim help address for this page.
        return HelpUrls.AUTOEDIT_TRIM.getUrl();
    }

}

/*
 * Builds the Auto Edit capitalizer page: a choice of fields to capitalize, a capitalization style
 * combo, and three word lists (lowercase, uppercase, keep as is), each switched on by its own
 * checkbox. The constructor creates the widgets from UserOption keys, greys out any list whose
 * checkbox starts unticked, then attaches a FieldsItemListener to each checkbox so later ticks and
 * unticks enable or disable that list. All widgets are then registered with the panel, help is
 * built from the field selector, combo and checkboxes, and a GroupLayout places them on an inner
 * panel that the base class wraps.
 */
package com.bravaza.songkong.ui.startdialog.autoedit;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.FreeTextMultiSelect;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Contains Auto Edit Capitaliser Option Panel
 *
 * Options are:-
 *
 * Fields to Capitalize
 * Make Lowercase - Set words listed to lowercase
 * Make Uppercase - Set words listed to uppercase
 * Make Keep As Is - Dont capitalize words listed
 */
class AutoEditCapitalizerOptions extends OptionsPanel
{
    private ComboAndHelp capitalizer;
    private SizeConstrainedDialog sfsd;
    private MultiFieldSelect fields;
    private CheckboxAndHelp isMakeLowercase;
    /**
     * Built as a FreeTextMultiSelect but held as a MultiFieldSelect, which is enough because only
     * the label, button and display accessors are used here; the same holds for uppercaseList and
     * keepList.
     */
    private MultiFieldSelect lowercaseList;
    private CheckboxAndHelp isMakeUppercase;
    private MultiFieldSelect uppercaseList;
    private CheckboxAndHelp isMakeKeepAsIs;
    private MultiFieldSelect keepList;

    public AutoEditCapitalizerOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd  = sfsd;

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Initialise Components
        fields  =new MultiFieldSelect(sfsd, UserOption.FIELDS_CAPITALIZER, TextLabel.UPDATEBUTTON.getMsg(), false);
        capitalizer = new ComboAndHelp(UserOption.COMBO_CAPITALIZE,false);

        isMakeLowercase = new CheckboxAndHelp(UserOption.IS_CAPITALIZER_LOWERCASE);
        lowercaseList = new FreeTextMultiSelect(sfsd,UserOption.CAPITALIZER_LOWERCASE,TextLabel.UPDATEBUTTON.getMsg());

        isMakeUppercase = new CheckboxAndHelp(UserOption.IS_CAPITALIZER_UPPERCASE);
        uppercaseList = new FreeTextMultiSelect(sfsd,UserOption.CAPITALIZER_UPPERCASE,TextLabel.UPDATEBUTTON.getMsg());

        isMakeKeepAsIs = new CheckboxAndHelp(UserOption.IS_CAPITALIZER_KEEP);
        keepList = new FreeTextMultiSelect(sfsd,UserOption.CAPITALIZER_KEEP,TextLabel.UPDATEBUTTON.getMsg());

        // The starting state comes from each list's checkbox.
        // The display, button and label are all disabled here when the checkbox is not selected.
        if(isMakeLowercase.getCheckbox().isSelected()==false)
        {
            lowercaseList.getFieldsDisplay().setEnabled(false);
            lowercaseList.getFieldsButton().setEnabled(false);
            lowercaseList.getFieldsLabel().setEnabled(false);
        }

        if(isMakeUppercase.getCheckbox().isSelected()==false)
        {
            uppercaseList.getFieldsDisplay().setEnabled(false);
            uppercaseList.getFieldsButton().setEnabled(false);
            uppercaseList.getFieldsLabel().setEnabled(false);
        }

        if(isMakeKeepAsIs.getCheckbox().isSelected()==false)
        {
            keepList.getFieldsDisplay().setEnabled(false);
            keepList.getFieldsButton().setEnabled(false);
            keepList.getFieldsLabel().setEnabled(false);
        }

        // The listeners are attached after the initial pass, and Swing does not call a newly added
        // ItemListener for the current state, which is why the pass above is needed; without it a
        // list could stay usable under an unticked box until that box was first toggled.
        isMakeLowercase.getCheckbox().addItemListener(new FieldsItemListener(isMakeLowercase,lowercaseList));
        isMakeUppercase.getCheckbox().addItemListener(new FieldsItemListener(isMakeUppercase,uppercaseList));
        isMakeKeepAsIs.getCheckbox().addItemListener(new FieldsItemListener(isMakeKeepAsIs,keepList));

        this.addOptionComponents(fields,capitalizer,
                                 isMakeLowercase,lowercaseList,
                                 isMakeUppercase,uppercaseList,
                                 isMakeKeepAsIs,keepList);

        //Create Help
        this.addElementToHelp(fields);
        // Only the field selector, combo and checkboxes get help entries; each word list's help
        // row in addVertical is its checkbox's help label.
        this.addElementToHelp(capitalizer);
        this.addElementToHelp(isMakeLowercase);
        this.addElementToHelp(isMakeUppercase);
        this.addElementToHelp(isMakeKeepAsIs);

        //Add Components
        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);

    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        // Members of a parallel group are not positioned by their order, so listing uppercase
        // before lowercase here changes nothing on screen; row order comes from addVertical.
        hpMaster.addGroup(addHorizontalHelp(layout,fields,capitalizer,isMakeUppercase,isMakeLowercase,isMakeKeepAsIs));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,capitalizer));
        hpMaster.addGroup(addHorizontalCheckbox(layout,isMakeLowercase,isMakeUppercase,isMakeKeepAsIs));

        // The four labels form one group and the four buttons another, joined by
        // addHorizontalPairs, so each list's label and button share columns with those of the
        // field selector.
        hpMaster.addGroup(
            addHorizontalPairs(
                layout,
                addHorizontal
                    (
                        layout,
                        fields.getFieldsLabel(),
                        lowercaseList.getFieldsLabel(),
                        uppercaseList.getFieldsLabel(),
                        keepList.getFieldsLabel()
                    ),


                addHorizontal
                    (
                        layout,
                        fields.getFieldsButton(),
                        lowercaseList.getFieldsButton(),
                        uppercaseList.getFieldsButton(),
                        keepList.getFieldsButton()
                    )
            )
        );

        // All four displays, including the field selector's, go into the single group built by
        // addIndentedHorizontal.
        hpMaster.addGroup(
            addIndentedHorizontal
                (
                    layout,
                    fields.getFieldsDisplay(),
                    lowercaseList.getFieldsDisplay(),
                    uppercaseList.getFieldsDisplay(),
                    keepList.getFieldsDisplay()
                )
            );

        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // Container gaps frame the rows at top and bottom, and each component placed in
        // addHorizontal must appear once in this sequence, as GroupLayout requires.
        vs1.addContainerGap();
        //FieldsSelect
        addToMainVerticalRelated(layout, vs1, fields.getFieldsLabel(), fields.getFieldsButton());
        addToMainVertical(vs1, fields.getFieldsDisplay());
        addToMainVertical(vs1, fields.getHelpLabel());
        //Capitalizer
        addToMainVertical(layout, vs1, capitalizer);

        //Lowercase
        addToMainVerticalRelated(layout, vs1, isMakeLowercase.getCheckbox());
        // Each word list repeats one pattern: its checkbox, its label with its button, its
        // display, then the checkbox's help label last, so the help sits below the list it
        // describes.
        addToMainVerticalRelated(layout, vs1, lowercaseList.getFieldsLabel(), lowercaseList.getFieldsButton());
        addToMainVerticalRelated(layout, vs1, lowercaseList.getFieldsDisplay());
        addToMainVertical(vs1, isMakeLowercase.getHelpLabel());

        //Uppercase
        addToMainVerticalRelated(layout, vs1, isMakeUppercase.getCheckbox());
        addToMainVerticalRelated(layout, vs1, uppercaseList.getFieldsLabel(), uppercaseList.getFieldsButton());
        addToMainVerticalRelated(layout, vs1, uppercaseList.getFieldsDisplay());
        addToMainVertical(vs1, isMakeUppercase.getHelpLabel());

        //Keep As Is
        addToMainVerticalRelated(layout, vs1, isMakeKeepAsIs.getCheckbox());
        addToMainVerticalRelated(layout, vs1, keepList.getFieldsLabel(), keepList.getFieldsButton());
        addToMainVerticalRelated(layout, vs1, keepList.getFieldsDisplay());
        addToMainVertical(vs1, isMakeKeepAsIs.getHelpLabel());

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }


    /**
     * Keeps one word list's label, button and display enabled exactly when the paired checkbox is
     * ticked; as a non-static inner class each instance also holds a reference to the enclosing
     * panel.
     */
    class FieldsItemListener implements ItemListener
    {
        private MultiFieldSelect mfs;
        private CheckboxAndHelp isEnabled;

        public FieldsItemListener(CheckboxAndHelp isEnabled,MultiFieldSelect  mfs)
        {
            this.isEnabled  =isEnabled;
            this.mfs        =mfs;
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The checkbox is read directly rather than the event's state change, giving the right
            // result for both select and deselect events; for example unticking the uppercase
            // checkbox disables the uppercase list's display, button and label.
            if (isEnabled.getCheckbox().isSelected())
            {
                mfs.getFieldsDisplay().setEnabled(true);
                mfs.getFieldsButton().setEnabled(true);
                mfs.getFieldsLabel().setEnabled(true);
            }
            else
            {
                mfs.getFieldsDisplay().setEnabled(false);
                mfs.getFieldsButton().setEnabled(false);
                mfs.getFieldsLabel().setEnabled(false);
            }
        }
    }

    @Override
    public String getInfoHelpUrl()
    {
       // Returns the capitalizer help address for this page.
       return HelpUrls.AUTOEDIT_CAPITALIZER.getUrl();
    }

}

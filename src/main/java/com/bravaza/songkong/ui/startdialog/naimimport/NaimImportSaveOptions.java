/*
 * Builds the Save tab of the Naim import dialog. It reuses components that StartDialogSaveOptions
 * exposes as inherited fields: number padding, a multi-value field selector and four checkboxes.
 * The inherited builder calls run first, before any of those fields are read. The components are
 * then registered, help is added, and they are placed in a GroupLayout on both axes before the
 * inner panel is wrapped.
 */
package com.bravaza.songkong.ui.startdialog.naimimport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Naim Save Options
 */
public class NaimImportSaveOptions extends StartDialogSaveOptions
{

    public NaimImportSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(sfsd, taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // These inherited calls come before addOptionComponents and the layout methods, which read
        // the matching inherited fields.
        numberPadding();
        addFieldsAsMultiValue();
        saveGenresAsText();
        saveItunes();
        rescanMinimServer();
        forceSave();

        // Registers six components. fieldAsMultiValue is the only one without a matching
        // addElementToHelp call.
        addOptionComponents(numberPadding, fieldAsMultiValue,isSaveGenresAsText, isSaveItunes,isRescanMinimServer, isForceSave );

        addElementToHelp(numberPadding);
        addElementToHelp(isSaveGenresAsText);
        addElementToHelp(isSaveItunes);
        addElementToHelp(isRescanMinimServer);
        addElementToHelp(isForceSave);

        addHorizontal(layout);
        addVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    	/**
	 * Must explicitly perform select all into correct group.
	 * @param layout
	 */
	private void addHorizontal(GroupLayout layout)
	{
		//Horizontal
		GroupLayout.ParallelGroup hpMaster =layout.createParallelGroup();

        // numberPadding is laid out as a field with its label rather than a checkbox, but it still
        // joins the four checkboxes in the help column.
        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveGenresAsText, isSaveItunes, isRescanMinimServer, isForceSave));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, numberPadding));
        hpMaster.addGroup(addHorizontalHelp(layout, isRescanMinimServer, numberPadding, isSaveGenresAsText, isSaveItunes, isForceSave));
        // The multi-field selector's label and button form one row, and its display is indented
        // beneath them. The vertical group repeats this same split.
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout, fieldAsMultiValue));
        hpMaster.addGroup(addIndentedHorizontal(layout,fieldAsMultiValue.getFieldsDisplay()));
		layout.setHorizontalGroup(hpMaster);
	}

    /**
     * Must explicitly perform select all into correct group
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vsMaster =layout.createSequentialGroup();
        vsMaster.addContainerGap();
        // Sets the vertical order: number padding, the multi-value label and button row, its
        // display, then the four checkboxes.
        addToMainVertical(layout, vsMaster, numberPadding);
        addToMainVerticalRelated(layout, vsMaster, fieldAsMultiValue.getFieldsLabel(), fieldAsMultiValue.getFieldsButton());
        addToMainVertical(vsMaster, fieldAsMultiValue.getFieldsDisplay());
        addToMainVertical(layout, vsMaster, isSaveGenresAsText);
        addToMainVertical(layout, vsMaster, isSaveItunes);
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        addToMainVertical(layout, vsMaster, isForceSave);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Get the help url
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Tells the base panel which help page belongs to this tab.
        return HelpUrls.NAIM_IMPORT_SAVE.getUrl();
    }
}

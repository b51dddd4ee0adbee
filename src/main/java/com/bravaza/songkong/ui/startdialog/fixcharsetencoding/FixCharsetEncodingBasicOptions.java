/*
 * Builds the basic options panel for the charset-fixing task: a charset combo, two override
 * checkboxes and a multi-field selector, each tied to a user option. The constructor creates these
 * widgets, applies any preview-only restrictions, and registers them with the parent panel and its
 * help. It lays them out with GroupLayout and wraps the inner panel only when doLayout is true.
 * addHorizontal and addVertical store their groups in protected fields, so a subclass that passes
 * doLayout false can build the layout itself later. saveChanges writes the preview flag and then
 * each widget back to its option.
 */
package com.bravaza.songkong.ui.startdialog.fixcharsetencoding;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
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
 *  Fix Tag encoding within Music Files
 */
public class FixCharsetEncodingBasicOptions extends OptionsPanel
{
    protected JPanel innerPanel = new JPanel();

    /**
     * The layout is bound to innerPanel here and installed on it in the constructor, so the groups
     * built below only take effect on that panel.
     */
    protected GroupLayout layout = new GroupLayout(innerPanel);
    protected GroupLayout.ParallelGroup hpMaster;
    protected GroupLayout.SequentialGroup vsMaster;
    protected GroupLayout.ParallelGroup hpHelp;

    private ComboAndHelp charset;
    private CheckboxAndHelp isOverrideCharsetInfo;
    private CheckboxAndHelp isOverrideCharsetId3;
    private MultiFieldSelect fields;

    /**
     * sfsd is passed only to the multi-field selector, and taskDetail only to the parent panel.
     */
    public FixCharsetEncodingBasicOptions(SizeConstrainedDialog sfsd,boolean doLayout, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        innerPanel.setLayout(layout);
        
        charset = new ComboAndHelp(UserOption.CHARSET, false);
        isOverrideCharsetInfo = new CheckboxAndHelp(UserOption.IS_OVERRIDE_CHARSET_FOR_INFO);
        isOverrideCharsetId3 = new CheckboxAndHelp(UserOption.IS_OVERRIDE_CHARSET_FOR_ID3);
        fields = new MultiFieldSelect(sfsd,
                UserOption.FIELDS_FIX_CHARSET,
                TextLabel.UPDATEBUTTON.getMsg(),false);

        //Apply any restrictions needed for Preview Only
        checkPreviewRestrictions();

        addOptionComponents(
                charset,
                isOverrideCharsetId3,
                isOverrideCharsetInfo,
                fields);

        //Help set up
        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(charset);
        addElementToHelp(isOverrideCharsetInfo);
        addElementToHelp(isOverrideCharsetId3);


        // With doLayout false, no groups are built and innerPanel is never wrapped, so the caller
        // must do both.
        if(doLayout) {
            addHorizontal(layout);
            addVertical(layout);
            super.wrapContentsPanel(innerPanel);
        }

    }

    
    protected void addHorizontal(GroupLayout layout)
    {
        hpMaster = layout.createParallelGroup();
        // The preview checkbox and both override checkboxes share one horizontal group, and the
        // field selector's display is indented under its label and button.
        hpMaster.addGroup(addHorizontalCheckbox(layout,isPreviewOnlyCheckbox,isOverrideCharsetInfo,isOverrideCharsetId3));
        hpMaster.addGroup(addHorizontalMultiFieldSelect(layout,fields));
        hpMaster.addGroup(addIndentedHorizontal(layout,fields.getFieldsDisplay()));

        // hpHelp is kept in a field, so the help column stays reachable after layout.
        hpHelp = addHorizontalHelp(layout,isPreviewOnlyCheckbox,charset,isOverrideCharsetInfo,isOverrideCharsetId3);
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, charset));
        hpMaster.addGroup(hpHelp);
        layout.setHorizontalGroup(hpMaster);
    }

    protected void addVertical(GroupLayout layout)
    {
        vsMaster = layout.createSequentialGroup();

        // vsWrapper puts a container gap above and below vsMaster, which keeps the rows clear of
        // the panel edges.
        GroupLayout.SequentialGroup vsWrapper = layout.createSequentialGroup();

        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);

        addToMainVertical(layout, vsMaster, charset);
        addToMainVertical(layout, vsMaster, isOverrideCharsetInfo);
        addToMainVertical(layout, vsMaster, isOverrideCharsetId3);

        // The fields label and its button share one row, and the display follows on its own row
        // below them.
        addToMainVerticalRelated(layout, vsMaster, fields.getFieldsLabel(),fields.getFieldsButton());
        addToMainVertical(vsMaster, fields.getFieldsDisplay());

        vsWrapper.addContainerGap();
        vsWrapper.addGroup(vsMaster);
        vsWrapper.addContainerGap();
        layout.setVerticalGroup(vsWrapper);
    }


    /**
     * Save Changes
     *
     * @return
     */
    @Override
    public boolean saveChanges()
    {
        // The preview flag is saved first and then each option, and the result is always true, so
        // this panel never stops a save.
        savePreview();
        charset.saveChanges();
        isOverrideCharsetInfo.saveChanges();
        isOverrideCharsetId3.saveChanges();
        fields.saveChanges();
        return true;
    }

    /**
     * @return help url
     */
    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_CHARSET_BASIC.getUrl();
    }
}

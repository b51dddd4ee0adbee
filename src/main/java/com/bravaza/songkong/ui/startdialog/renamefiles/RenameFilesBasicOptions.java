/*
 * Builds the basic rename-files options page. It holds option widgets for moving folder contents,
 * Windows-compatible names, a Windows path-length choice and a maximum path length. It also shows
 * one row per distinct folder of the FileMapping, with read-only base and sub folder fields and
 * left and right buttons. The constructor fills four index-aligned lists (base field, sub field,
 * left button, right button) with one entry per folder row. addHorizontal then appends the header
 * labels to the end of each list, and addVertical lays out the header row first and the folder
 * rows after it, so addHorizontal must run first. saveChanges validates the max-path setting,
 * stores the options, then rebuilds the FileMapping's base-folder mappings from each row's
 * base-folder text.
 */
package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Basic options for renaming files
 */
public class RenameFilesBasicOptions extends OptionsPanel
{
    /**
     * Passed as the first argument to IntTextFieldAndHelp when the maximum path length field is
     * built.
     */
    public static final int MAX_LENGTH_FIELD_WIDTH = 5;

    /**
     * Supplies the distinct folders shown as rows, and receives the chosen base folders in
     * saveChanges.
     */
    protected FileMapping     fileMapping;

    /**
     * Laid out only on Windows, but saved on every platform.
     */
    private ComboAndHelp windowsFilePathLimit;
    /**
     * Laid out only when not on Windows, but saved on every platform.
     */
    private CheckboxAndHelp isSetWindowsCompatibleName;
    private CheckboxAndHelp isSetMaxFilePathLength;

    /**
     * Enabled only while isSetMaxFilePathLength is ticked, through EnableSetFilePathLengthAction.
     */
    private IntTextFieldAndHelp maxFilePathLength;

    private JLabel baseFolderLabel;
    private JLabel subFolderLabel;

    private StandaloneHelpLabel baseFolderHelp;
    private StandaloneHelpLabel subFolderHelp;

    /**
     * Empty header labels above the two button columns, so the header row has a cell in each of
     * the four columns.
     */
    private JLabel shiftLeftLabel;
    private JLabel shiftRightLabel;

    /**
     * One entry per folder row, in the same order as the first entries of baseFolders; saveChanges
     * pairs them by index.
     */
    private List<Path> distinctFolders = new ArrayList<>();

    /**
     * Entry i of each of these four lists holds one part of folder row i. After addHorizontal,
     * each list also ends with its header label, so the header is the last entry.
     */
    private List<JComponent> baseFolders = new ArrayList<>();
    private List<JComponent> subFolders = new ArrayList<>();
    private List<JComponent> pushFolderLefts = new ArrayList<>();
    private List<JComponent> pushFolderRights = new ArrayList<>();

    ComboAndHelp moveFolderContents;



    public FileMapping getFileMapping()
    {
        return fileMapping;
    }

    public RenameFilesBasicOptions(FileMapping fileMapping, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        this.fileMapping = fileMapping;

        JPanel innerPanel    = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);


        checkPreviewRestrictions();

        moveFolderContents             = new ComboAndHelp(UserOption.COMBO_MOVE_FOLDER_CONTENTS, false);

        isSetWindowsCompatibleName     = new CheckboxAndHelp(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES);

        windowsFilePathLimit = new ComboAndHelp(UserOption.COMBO_WINDOWS_FILE_LENGTH, false);

        isSetMaxFilePathLength         = new CheckboxAndHelp(UserOption.IS_SET_MAX_PATH_LENGTH);
        maxFilePathLength              = new IntTextFieldAndHelp(MAX_LENGTH_FIELD_WIDTH, UserOption.MAX_PATH_LENGTH);

        baseFolderHelp                 = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.BASEFOLDER_TOOLTIP.getMsg()));
        subFolderHelp                  = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SUBFOLDER_TOOLTIP.getMsg()));

        baseFolderLabel                = new JLabel(TextLabel.BASEFOLDER.getMsg());
        subFolderLabel                 = new JLabel(TextLabel.SUBFOLDER.getMsg());

        shiftLeftLabel                 = new JLabel("");
        shiftRightLabel                = new JLabel("");


        // Each DistinctBaseSubFolder becomes one row, so the number of rows equals the size of
        // this list.
        List<DistinctBaseSubFolder> dbsfs = DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);

        for(DistinctBaseSubFolder next:dbsfs)
        {
            makeGuiForBaseSubFolder(next);
        }



        // Calling the listener once with a null event sets the field's initial enabled state from
        // the checkbox's stored value before any user change.
        EnableSetFilePathLengthAction esf = new EnableSetFilePathLengthAction();
        esf.itemStateChanged(null);
        isSetMaxFilePathLength.getCheckbox().addItemListener(esf);

        //Add checkbox Options
        this.addOptionComponents(moveFolderContents, isSetWindowsCompatibleName, isSetMaxFilePathLength, windowsFilePathLimit, maxFilePathLength);

        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(moveFolderContents);
        addElementToHelp(isSetWindowsCompatibleName);
        addElementToHelp(windowsFilePathLimit);
        addElementToHelp(maxFilePathLength);
        addElementToHelp(baseFolderHelp);
        addElementToHelp(subFolderHelp);



        // addHorizontal must run before addVertical because it appends the header labels that
        // addVertical's row loop relies on being last.
        addHorizontal(layout);
        addVertical(layout);

        //Add because if more than 5 folders need a scrollpane for this page only
        if(baseFolders.size() > 5)
        {
            // Reached when baseFolders, which now also holds the header label, has more than 5
            // entries. For example, 5 folders give 6 entries and use this scroll pane, while 4
            // folders give 5 and do not.
            JScrollPane scrollpane       = new JScrollPane(innerPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            super.wrapContentsPanel(scrollpane);
        }
        else
        {
            super.wrapContentsPanel(innerPanel);
        }
    }



    private void addHorizontal(GroupLayout layout)
    {
        ParallelGroup hpMaster = layout.createParallelGroup();

        // GroupLayout needs every component in both the horizontal and the vertical group, so
        // these platform branches must place the same components as addVertical. On Windows that
        // is windowsFilePathLimit, elsewhere isSetWindowsCompatibleName.
        if(Platform.isWindows())
        {
            hpMaster.addGroup(addHorizontalCheckbox(layout, isPreviewOnlyCheckbox, isSetMaxFilePathLength));

            SequentialGroup hsIndent = layout.createSequentialGroup();
            // The 30-pixel gap indents the max length field under its checkbox.
            hsIndent.addGap(30);
            hsIndent.addGroup(addHorizontalFieldAndLabel(layout, maxFilePathLength));
            hpMaster.addGroup(hsIndent);
            hpMaster.addGroup(addHorizontalFieldAndLabel(layout, moveFolderContents, windowsFilePathLimit));

        }
        else
        {
            hpMaster.addGroup(addHorizontalCheckbox(layout, isPreviewOnlyCheckbox, isSetMaxFilePathLength, isSetWindowsCompatibleName));

            SequentialGroup hsIndent = layout.createSequentialGroup();
            hsIndent.addGap(30);
            hsIndent.addGroup(addHorizontalFieldAndLabel(layout, maxFilePathLength));
            hpMaster.addGroup(hsIndent);
            hpMaster.addGroup(addHorizontalFieldAndLabel(layout, moveFolderContents));
        }

        if(Platform.isWindows())
        {
            hpMaster.addGroup(addHorizontalHelp(layout, isPreviewOnlyCheckbox, moveFolderContents, windowsFilePathLimit, maxFilePathLength, baseFolderHelp, subFolderHelp));
        }
        else
        {
            hpMaster.addGroup(addHorizontalHelp(layout, isPreviewOnlyCheckbox, isSetWindowsCompatibleName, moveFolderContents, maxFilePathLength, baseFolderHelp, subFolderHelp));
        }
            // Headers are appended after the folder rows, making them the last entry of each list.
            // addVertical lays them out first, and its row loop stops one short to skip them.
            // Calling addHorizontal again would append them a second time.
            baseFolders.add(baseFolderLabel);
            subFolders.add(subFolderLabel);
            pushFolderLefts.add(shiftLeftLabel);
            pushFolderRights.add(shiftRightLabel);
            hpMaster.addGroup(addHorizontalListOfLists(layout, baseFolders, subFolders, pushFolderLefts, pushFolderRights));


        layout.setHorizontalGroup(hpMaster);
    }


    private void addVertical(GroupLayout layout)
    {
        SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);
        
        addToMainVertical(layout, vsMaster, moveFolderContents);

        if (!Platform.isWindows())
        {
            addToMainVertical(layout, vsMaster, isSetWindowsCompatibleName);
        }
        else
        {
            addToMainVertical(layout, vsMaster, windowsFilePathLimit);
        }

        addToMainVerticalRelated(layout, vsMaster, isSetMaxFilePathLength.getCheckbox());
        addToMainVertical(layout, vsMaster, maxFilePathLength);


        //Foldertable
        addToMainVertical(layout, vsMaster, baseFolderLabel, subFolderLabel, shiftLeftLabel, shiftRightLabel);

        //Vertical padding
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        //Folder Rows (the last entries are the header labels, already added above)
        for(int i=0; i<(baseFolders.size()-1); i++)
        {
            // Entry i of all four lists shares one vertical row, for i from 0 to the number of
            // folders minus one.
            addToMainVerticalRelated(layout, vsMaster, baseFolders.get(i), subFolders.get(i), pushFolderLefts.get(i), pushFolderRights.get(i));
        }

        //Add Help Labels
        addToMainVerticalRelated(layout, vsMaster, baseFolderHelp.getHelpLabel());
        addToMainVerticalRelated(layout, vsMaster, subFolderHelp.getHelpLabel());

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);

    }

    private void makeGuiForBaseSubFolder(DistinctBaseSubFolder next)
    {
        // The fields are not editable by the user, so their text changes only in code, such as the
        // ShiftToBase and ShiftToSub listeners attached to the two buttons below.
        JTextField baseFolder        = new JTextField(next.getBase());
        JTextField subFolder           = new JTextField(next.getSub());
        baseFolder.setEditable(false);
        subFolder.setEditable(false);


        //Shift left
        JButton pushFolderLeft = new JButton(Icons.LEFT_GREY.getIconSmall());
        pushFolderLeft.addActionListener(new ShiftToBase(baseFolder, subFolder));

        //Shift Right
        JButton pushFolderRight = new JButton(Icons.RIGHT_GREY.getIconSmall());
        pushFolderRight.addActionListener(new ShiftToSub(baseFolder, subFolder));

        //Add to main lists
        distinctFolders.add(next.getDistinctFolder());

        baseFolders.add(baseFolder);
        subFolders.add(subFolder);
        pushFolderLefts.add(pushFolderLeft);
        pushFolderRights.add(pushFolderRight);
    }


    /**
     * @return false if there is a problem with options
     */
    @Override
    public boolean saveChanges()
    {
        // Rejects a ticked max-path checkbox with an empty length before anything is saved, so a
        // failed check leaves the preferences and the mappings unchanged.
        if(  isSetMaxFilePathLength.getCheckbox().isSelected() &&
                Strings.isNullOrEmpty(maxFilePathLength.getTextField().getText()))
        {
            ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(), InfoMessage.MSG_NO_MAX_FILE_PATH_SET.getMsg());
            return false;
        }

        savePreview();

        //Save to preferences store
        moveFolderContents.saveChanges();

        isSetWindowsCompatibleName.saveChanges();

        //Store to preferences store
        isSetMaxFilePathLength.saveChanges();
        windowsFilePathLimit.saveChanges();
        maxFilePathLength.saveChanges();

        //Clear existing mappings
        fileMapping.getPathToBaseMapping().clear();
        // Together with the clear above, this empties both directions of the mapping, so only the
        // folders set by the loop below remain.
        fileMapping.getBaseToPathMapping().clear();

        //Now add settings from dialog
        for(int i=0;i<distinctFolders.size();i++)
        {
            // The cast holds because the first distinctFolders.size() entries of baseFolders are
            // the text fields made in makeGuiForBaseSubFolder. The header label sits after them
            // and is never reached.
            fileMapping.setBaseFolder(distinctFolders.get(i), Paths.get(((JTextField) baseFolders.get(i)).getText()));
        }
        return true;
    }

    class EnableSetFilePathLengthAction implements ItemListener
    {
        public EnableSetFilePathLengthAction()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // The event argument is ignored and the checkbox is read directly, which lets the
            // constructor call this with null.
            if(isSetMaxFilePathLength.getCheckbox().isSelected())
            {
                maxFilePathLength.enable();
            }
            else
            {
                maxFilePathLength.disable();
            }
        }
    }


    @Override
    public String getInfoHelpUrl() {
        return HelpUrls.RENAME_FILES_BASIC.getUrl();
    }

}

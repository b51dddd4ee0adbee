/*
 * Options panel for the edit-songs task with two settings: maximum artwork size and whether to
 * rescan MinimServer. Building it switches user preferences to the first profile of the edit-songs
 * task, creates both controls, registers them for help and lays them out with GroupLayout.
 * saveChanges checks and stores both settings, then writes preferences at once.
 * restoreFactoryDefaults only resets the controls, so stored values stay until the next save.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.StartDialogSaveOptions;

import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditSongsOptions extends StartDialogSaveOptions
{
    /**
     * Five-column integer field bound to the ARTWORK_MAX_SIZE option.
     */
    private IntTextFieldAndHelp maxImageSize;

    /**
     * Overridden to bind the checkbox to IS_RESCAN_MINIMSERVER. The constructor calls it before
     * the checkbox is registered and laid out.
     */
    @Override
    protected void rescanMinimServer()
    {
        this.isRescanMinimServer = new CheckboxAndHelp(UserOption.IS_RESCAN_MINIMSERVER);
    }

    public EditSongsOptions(SizeConstrainedDialog sfsd)
    {
        super(sfsd,null);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Switch to first profile
        Vector<Profile> profiles = new EditSongsTaskDetail().getProfiles().findProfiles();
        // With no profiles the current profile stays active. The switch is done before either
        // control is created.
        if (profiles.size() > 0)
        {
            Profile firstProfile = profiles.get(0);
            UserPreferences.switchProfiles(firstProfile);
        }

        this.maxImageSize = new IntTextFieldAndHelp(5, UserOption.ARTWORK_MAX_SIZE);
        rescanMinimServer();

        this.addElementToHelp(this.maxImageSize);
        this.addElementToHelp(this.isRescanMinimServer);
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        // One parallel group aligns field, checkbox and help at the same horizontal position.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout,maxImageSize));
        hpMaster.addGroup(addHorizontalCheckbox(layout, isRescanMinimServer));
        //Help
        hpMaster.addGroup(addHorizontalHelp(layout,maxImageSize,isRescanMinimServer));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        // Vertical order is field then checkbox, with container gaps above and below.
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, maxImageSize);
        addToMainVertical(layout, vsMaster, isRescanMinimServer);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Restore factory defaults
     */
    @Override
    public void restoreFactoryDefaults()
    {
        // Only the text field changes; the default is not stored until saveChanges runs.
        maxImageSize.getTextField().setText(String.valueOf(IntegerUserPreference.MAX_IMAGE_SIZE.getDefaultValue()));
        isRescanMinimServer.restoreFactoryDefault();
    }

    @Override
    public boolean saveChanges()
    {
        try
        {
            //The field can only contain numbers so this should parse, but this check is to cover if the user
            //has left it blank.
            if (Strings.isNullOrEmpty(maxImageSize.getTextField().getText()))
            {
                // A blank field shows a message and returns false without storing either setting.
                JOptionPane.showMessageDialog(
                        SongKong.mainWindow.frame,
                        InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
                return false;
            }
            // The raw text is handed to the preference as it stands.
            IntegerUserPreference.MAX_IMAGE_SIZE.setValue(maxImageSize.getTextField().getText());
            this.isRescanMinimServer.saveChanges();

            //Save User preferences immediately
            UserPreferences.getInstance().saveSettingsAndIgnoreException();

            return true;
        }
        catch (Exception ex)
        {
            // Any exception is printed and reported as a failed save. The image size may already
            // have been stored by then.
            ex.printStackTrace();
            return false;
        }
    }

}

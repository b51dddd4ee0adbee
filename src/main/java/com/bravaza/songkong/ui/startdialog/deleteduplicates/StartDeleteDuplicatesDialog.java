/*
 * Shows the modal start dialog for the delete duplicates task, with standard, advanced and save
 * tabs. Pressing Start runs GoAction, which saves each tab, warns when the duplicate-if choice
 * conflicts with the license type, and persists the preferences. It then closes the dialog, opens
 * a progress dialog, builds a FileMapping from the main window's folder field and starts a
 * DeleteDuplicatesWorker. The dialog's own actionPerformed only resets the cursor and closes it.
 */
package com.bravaza.songkong.ui.startdialog.deleteduplicates;

import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.swingstartcontroller.DeleteDuplicatesWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class StartDeleteDuplicatesDialog extends AbstractStartDialog implements ActionListener
{

    /**
     * Create and Display Modal Dialog
     *
     * @param taskDetail Extra methods for different start dialogs, to avoid having
     *                   multiple start dialogs
     * @throws SongKongException
     */
    public StartDeleteDuplicatesDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail, null);
        setupDialog();
    }


    /**
     * Setup the Initial dialog values and state
     */
    protected final void setupDialog() throws SongKongException
    {
        // A LinkedHashMap keeps the put order below (standard, advanced, save) when the map is
        // iterated.
        Map<String, OptionsPanel> panels = new LinkedHashMap<>();
        DeleteDuplicatesBasicOptions basicOptions = new DeleteDuplicatesBasicOptions(this.taskDetail);
        DeleteDuplicatesAdvancedOptions advancedOptions = new DeleteDuplicatesAdvancedOptions(this.taskDetail);
        DeleteDuplicatesSaveOptions saveOptions = new DeleteDuplicatesSaveOptions(this, this.taskDetail);

        panels.put(TextLabel.MENU_STANDARD.getMsg(), basicOptions);
        panels.put(TextLabel.MENU_ADVANCED.getMsg(), advancedOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(), saveOptions);
        super.setupDialog(panels, false, true);
    }

    /**
     * Close the dialog
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        BusyCursor.setReady();
        dispose();
    }

    /**
     * The Start button listener
     */
    class GoAction implements ActionListener
    {

        public GoAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            //Save the modified settings entered through the dialog
            for (int i = 0; i < StartDeleteDuplicatesDialog.this.tabbedPanel.getTabCount(); i++)
            {
                OptionsPanel next = (OptionsPanel) StartDeleteDuplicatesDialog.this.tabbedPanel.getComponentAt(i);
                boolean result = next.saveChanges();
                if (result == false)
                {
                    return;
                }
            }

            if (LicenseType.isLite()||LicenseType.isLicenseReverted())
            {
            	//The duplicate if dropdown option  has been set to something not allowed in lite edition
                if(!Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()].isMetadataOnly())
                {                           		
	            	String[] list = new String[3];
	                list[0]= TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA1.getMsg();
	                list[1]= TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA2.getMsg();
	                list[2]= TextLabel.DELETE_DUPLICATES_MUST_USE_METADATA3.getMsg();
	                int result=JOptionPane.showConfirmDialog(SongKong.getMessageFrame(),list,TextLabel.DELETE_DUPLICATES_WARNING.getMsg(),JOptionPane.YES_NO_OPTION);
	                if(result == JOptionPane.YES_OPTION)
	            	{
	            		SongKong.stopTask();
	            		return;
	            	}
            	}
            }
            else
            {
	            //The duplicate if dropdown option  has been set to metadata only which means there will be files
	            //moved/deleted warn
	            if(Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()].isMetadataOnly())
	            {                           		
	            	String[] list = new String[3];
	                list[0]= TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA1.getMsg();
	                list[1]= TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA2.getMsg();
	                list[2]= TextLabel.DELETE_DUPLICATES_STILL_USING_METADATA3.getMsg();
	                int result=JOptionPane.showConfirmDialog(SongKong.getMessageFrame(),list,TextLabel.DELETE_DUPLICATES_WARNING.getMsg(),JOptionPane.YES_NO_OPTION);
	                // Only an explicit No stops the task. Yes or closing the dialog, which returns
	                // -1, goes on with the start.
	                if(result == JOptionPane.NO_OPTION)
	            	{
	            		SongKong.stopTask();
	            		return;
	            	}
	            }
            }
            // Preferences are persisted only after every tab has saved and the warnings have been
            // passed, and the counters are reset before the progress dialog appears.
            UserPreferences.getInstance().saveSettingsAndIgnoreException();
            Counters.resetCounters();
            dispose();

            // The progress dialog is created and shown first, and it is given the worker before
            // execute, so the dialog already holds the worker when the worker begins running.
            SongKong.mainWindow.dialog = new AbstractPauseContinueProgressDialog(SongKong.mainWindow.frame, false, true, true,new DeleteDuplicatesTaskDetail());
            SongKong.mainWindow.dialog.setVisible(true);

            // The folder comes from the main window's folder field at the moment Start is pressed,
            // and the result is kept in the inherited fileMapping field.
            fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),taskDetail.isFolderMustHaveValidMusicFiles());
            fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

            //Run the task
            DeleteDuplicatesWorker fix = new DeleteDuplicatesWorker(true,fileMapping);
            SongKong.mainWindow.dialog.setSwingWorker(fix);
            fix.execute();
        }
    }

    /**
     * @return listener for start button
     */
    @Override
    protected ActionListener getGoListener()
    {
        // Each call returns a new GoAction, which reads the dialog's tabs through the enclosing
        // instance.
        return (new StartDeleteDuplicatesDialog.GoAction());
    }
}

package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.util.Platform;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Event Code for folder selection button
 */
public class SelectFolderListener implements ActionListener
{
    /**
     * Read for the starting folder and overwritten only when the user confirms a choice.
     */
    private JTextField entry = null;

    public SelectFolderListener (JTextField entry)
    {
        this.entry = entry;
    }

    /**
     * Picks macOS's native FileDialog or Swing's JFileChooser. Either way the field is left
     * unchanged on cancel.
     */
    public final void  actionPerformed(ActionEvent e)
    {
        //For OS X use the native FileDialog in directory mode
        if(Platform.isOSX())
        {
            // Makes the AWT FileDialog pick folders instead of files. It must be set before the
            // dialog is shown.
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            FileDialog                      chooser = new FileDialog(SongKong.mainWindow.frame);

            //If first time not set, otherwise set to existing currently selected folder
            if(!entry.getText().isEmpty())
            {
                File currentlySelectedFolder = new File(entry.getText());
                // A stale or mistyped path is ignored, so the dialog opens at its default
                // location.
                if(currentlySelectedFolder.exists())
                {
                    chooser.setDirectory(currentlySelectedFolder.getPath());
                }
            }

            // Make sure that the dialog is nicely positioned
            SizeConstrainedDialog.centreDisplay(chooser);

            //Open Dialog, this returns when dialog is closed
            chooser.setVisible(true);
            // In folder mode the file part is the chosen folder's name and the directory part is
            // its parent. For example, "/Users/a/Music/" and "Rock" join to "/Users/a/Music/Rock".
            String fileSelected = chooser.getFile();
            String folderSelected = chooser.getDirectory();
            //Nothing selected if the dialog was cancelled
            File folder         = fileSelected != null ? new File(folderSelected,fileSelected) : null;
            // Restored so later FileDialogs in the application go back to picking files.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
            if(folder!=null)
            {
                entry.setText(folder.getPath());
            }
        }
        else
        {
            JFileChooser                    chooser = new JFileChooser();

            //Use Platform Specific UI
            chooser.updateUI();
            chooser.setLocale(Locale.getDefault());
            // Only folders can be selected, so the result is always a folder path.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            //If first time not set, otherwise set to existing currently selected folder
            if(!entry.getText().isEmpty())
            {
                File currentlySelectedFolder = new File(entry.getText());
                if(currentlySelectedFolder.exists())
                {
                    chooser.setCurrentDirectory(currentlySelectedFolder);
                }
            }

            //Open Dialog, this blocks until dialog is closed
            int returnVal = chooser.showOpenDialog(SongKong.mainWindow.frame);
            // Cancel or error returns another value and leaves the text as it was.
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                entry.setText(chooser.getSelectedFile().getPath());
            }
        }
    }
}

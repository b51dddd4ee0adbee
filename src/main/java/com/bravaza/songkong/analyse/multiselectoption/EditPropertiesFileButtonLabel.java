package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.TextFileDialog;
import com.bravaza.songkong.ui.startdialog.preferences.TextFileRepresentingPropertiesFileDialog;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

/**
 * Open edit file dialogue for a properties file
 */
public class EditPropertiesFileButtonLabel extends EditFileButtonLabel
{
    public EditPropertiesFileButtonLabel(Path path, String title, String description, SizeConstrainedDialog sfsd)
    {
        // The superclass constructor already adds this as the button's listener, so the override
        // below receives the clicks.
        super(path,title,description,sfsd);
    }

    /**
     * Opens a properties file rather than just a text file
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // Takes the same arguments as the parent, but builds the properties-file dialog subclass
        // instead.
        TextFileDialog propertiesDialog = new TextFileRepresentingPropertiesFileDialog(sfsd,path,title,description);
        propertiesDialog.setVisible(true);
    }
}

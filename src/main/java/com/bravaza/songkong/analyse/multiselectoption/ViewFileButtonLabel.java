package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.TextFileDialog;
import com.bravaza.songkong.ui.startdialog.preferences.ViewOnlyTextFileDialog;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

/**
 * View an existing File
 */
public class ViewFileButtonLabel extends EditFileButtonLabel
{
    /**
     * @param path        of the file
     * @param title       of the Help dialog
     * @param description of the Help dialog
     * @param sfsd        the dialog to display the dialog under
     */
    public ViewFileButtonLabel(Path path, String title, String description, SizeConstrainedDialog sfsd)
    {
        super(path, title, description, sfsd);
        // Relabels the button created by EditFileButtonLabel, which also holds path, title,
        // description and sfsd.
        button.setLabel(TextLabel.VIEW_DETAILS_BUTTON.getMsg());
    }

    /**
     * Replaces the inherited click handling so a read-only dialog opens; a new dialog is built on
     * each click.
     */
    public void actionPerformed(ActionEvent e)
    {
        TextFileDialog propertiesDialog = new ViewOnlyTextFileDialog(sfsd, path, title, description);
        propertiesDialog.setVisible(true);
    }
}

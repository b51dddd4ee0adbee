/*
 * Action listener that does the reverse of ShiftToBase, moving the last element of the base folder
 * to the front of the sub folder. For example, base "/music/Rock" with sub "Abba" becomes base
 * "/music" with sub "Rock/Abba". Text that cannot be parsed as a path is logged and both fields
 * stay unchanged.
 */
package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.google.common.base.Strings;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import javax.swing.JTextField;

public class ShiftToSub implements ActionListener
{
    private JTextField baseFolder;
    private JTextField subFolder;

    public ShiftToSub(JTextField baseFolder,JTextField subFolder)
    {
        this.baseFolder = baseFolder;
        this.subFolder = subFolder;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Path baseFolderFile = Paths.get(baseFolder.getText());
            Path subFolderFile = Paths.get(subFolder.getText());

            // A bare root such as "/" has no name elements, so nothing is moved.
            if(baseFolderFile.getNameCount()>0)
            {
                Path newSubFolder = baseFolderFile.subpath(baseFolderFile.getNameCount() - 1, baseFolderFile.getNameCount()).resolve(subFolderFile);
                Path newBaseFolder = baseFolderFile.getParent();

                // getParent is null for a single relative element such as "music", which leaves
                // the base field empty.
                baseFolder.setText(newBaseFolder == null ? "" : Strings.nullToEmpty(newBaseFolder.toString()));
                baseFolder.setCaretPosition(0);

                subFolder.setText(Strings.nullToEmpty(newSubFolder.toString()));
                subFolder.setCaretPosition(0);
            }
        }
        catch(InvalidPathException ipe)
        {
            MainWindow.logger.log(Level.SEVERE, ipe.getMessage(), ipe);
        }
    }
}

/*
 * Action listener for a pair of base-folder and sub-folder text fields that moves the first
 * element of the sub folder onto the end of the base folder. For example, base "/music" with sub
 * "Rock/Abba" becomes base "/music/Rock" with sub "Abba", and sub "Rock" alone leaves sub empty.
 * Text that cannot be parsed as a path is logged and both fields stay unchanged.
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

public class ShiftToBase implements ActionListener
{
    private JTextField baseFolder;
    private JTextField subFolder;

    public ShiftToBase(JTextField baseFolder,JTextField subFolder)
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

            // An empty sub folder parses to one empty name, which resolves to the base unchanged.
            Path newBaseFolder = baseFolderFile.resolve(subFolderFile.getName(0));
            if (subFolderFile.getNameCount() > 1)
            {
                Path newSubFolder = subFolderFile.subpath(1, subFolderFile.getNameCount());
                baseFolder.setText(Strings.nullToEmpty(newBaseFolder.toString()));
                subFolder.setText(Strings.nullToEmpty(newSubFolder.toString()));
                // Carets go back to 0 so the start of each path is visible.
                baseFolder.setCaretPosition(0);
                subFolder.setCaretPosition(0);
            }
            else
            {
                baseFolder.setText(Strings.nullToEmpty(newBaseFolder.toString()));
                subFolder.setText("");
                baseFolder.setCaretPosition(0);
                subFolder.setCaretPosition(0);
            }
        }
        catch(InvalidPathException ipe)
        {
            MainWindow.logger.log(Level.SEVERE, ipe.getMessage(), ipe);
        }
    }
}

/*
 * Menu action that builds and shows a new preferences dialog each time it fires.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.preferences.PreferencesDialog;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Action shows preferences dialog
 */
public class PreferencesAction extends AbstractAction
{
    public PreferencesAction()
    {
        super(TextLabel.MENU_PREFERENCES.getMsg());
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // If the dialog's constructor throws SongKongException, nothing is shown and the error
            // is only logged.
            JDialog dialog = new PreferencesDialog();
            // pack sizes the dialog to its contents before it is made visible.
            dialog.pack();
            dialog.setVisible(true);
        }
        catch (SongKongException ske)
        {
            MainWindow.logger.log(Level.SEVERE, ske.getMessage(), ske);
        }

    }
}

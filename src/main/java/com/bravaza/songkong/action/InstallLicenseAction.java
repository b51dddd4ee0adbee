/*
 * Menu action that opens a new install-license dialog each time it fires.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.InstallLicenseDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class InstallLicenseAction extends AbstractAction
{
    public InstallLicenseAction()
    {
        super(TextLabel.MENU_INSTALLFULLLICENSE.getMsg());
    }

    public void actionPerformed(ActionEvent e)
    {
        JDialog dialog = new InstallLicenseDialog();
        // Calling pack before setVisible shows the dialog at its preferred size.
        dialog.pack();
        dialog.setVisible(true);
    }
}

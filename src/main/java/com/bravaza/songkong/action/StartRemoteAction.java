/*
 * Switches the application into remote-controlled mode. actionPerformed calls enableRemote, which
 * configures the web endpoints and updates the main window every time. The index page is rebuilt
 * and a local browser opened only while SongKong.songKong reports that remote has not yet been
 * launched.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Random;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Start in remote controlled mode
 *
 */
public class StartRemoteAction extends AbstractAction
{

    public StartRemoteAction()
    {
        super(TextLabel.REMOTE_START.getMsg());
        putValue(Action.SHORT_DESCRIPTION, TextLabel.REMOTE_START_TOOLTIP.getMsg());
        // Uses the same menu-key plus R shortcut as StopRemoteAction.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        enableRemote();
    }


    public void enableRemote()
    {
        (new CmdRemote()).configureWebEndPoints();
        SongKong.mainWindow.remoteModeEnabled();
        // The launched flag is set only after the browser opens without error, so a failure leaves
        // it false and a later call tries again.
        if(!SongKong.songKong.isRemoteLaunched())
        {
            try
            {
                StartPage.recreateIndexPage();
                // A random integer is appended as the query string, so each opened URL differs.
                LaunchBrowser.openURL("http://localhost:4567?"+(new Random()).nextInt());
                SongKong.songKong.setRemoteLaunched(true);
            }
            catch(Exception ex)
            {
                // The failure is only logged; no dialog is shown.
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            }
        }
    }
}

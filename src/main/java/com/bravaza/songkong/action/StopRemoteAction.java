/*
 * Leaves remote-controlled mode. stopRemote unconfigures the web endpoints and updates the main
 * window. It then calls the appearance hook for changes made from the web UI and reinitialises the
 * recent-files list from its file.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.preferences.AppearanceOptions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class StopRemoteAction extends AbstractAction
{
    public StopRemoteAction()
    {
        super(TextLabel.REMOTE_STOP.getMsg());
        putValue(SHORT_DESCRIPTION, TextLabel.REMOTE_STOP_TOOLTIP.getMsg());
        // Shares the menu-key plus R shortcut with StartRemoteAction.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        stopRemote();
    }

    /**
     * The endpoints are unconfigured first, and the appearance and recent-file refreshes run after
     * the window has left remote mode.
     */
    public void stopRemote()
    {
        (new CmdRemote()).unconfigureWebEndPoints();
        SongKong.mainWindow.remoteModeDisabled();
        AppearanceOptions.appearanceModifiedFromWebUI();
        OpenRecentAction.getInstance().initListFromFile();
    }
}

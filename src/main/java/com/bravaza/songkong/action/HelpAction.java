/*
 * Menu action that shows help. On macOS it opens the system help viewer; elsewhere it opens the
 * bundled web help page from the install folder in a browser.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Displays Help
 */
public class HelpAction extends AbstractAction
{
    /**
     * This is appended straight onto the install folder's URI string, with no separator added
     * here.
     */
    public static final String WEBHELP = "webhelp/index_frames.html";

    public HelpAction()
    {
        super(TextLabel.MENU_HELP.getMsg());
    }

    /**
     * Does the action
     *
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        if (Platform.isOSX())
        {
            Desktop.getDesktop().openHelpViewer();
        }
        else
        {
            // A failure to launch the browser is ignored, with no log and no message.
            try
            {
                LaunchBrowser.openURL(FolderCopying.getInstallWindowsAppPath().toUri() + WEBHELP);
            }
            catch (IOException ignore)
            {

            }
        }
    }
}

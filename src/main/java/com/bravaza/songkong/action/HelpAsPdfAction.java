/*
 * Opens the bundled help PDF in the browser. On macOS its URL is built from the application
 * bundle's Contents folder, and on other platforms from the install folder. Any IOException is
 * logged rather than shown to the user.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;

/**
 * Displays Help
 */
public class HelpAsPdfAction extends AbstractAction
{

    public static final String HELP_AS_PDF = "help.pdf";

    public HelpAsPdfAction()
    {
        super(TextLabel.MENU_HELP_AS_PDF.getMsg());
    }

    /**
     * Does the action
     *
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        try
        {

            if (Platform.isOSX())
            {
                // On macOS the PDF is looked for inside the bundle's Contents directory.
                File dir = new File(OSXExtensions.getApplicationBundleLocation(), "Contents");
                // File.toURI ends the URI with a slash when the directory exists, so the file name
                // can be appended directly.
                String installDirURI = dir.toURI().toString();
                LaunchBrowser.openURL(installDirURI + HELP_AS_PDF);
            }
            else
            {
                LaunchBrowser.openURL(FolderCopying.getInstallWindowsAppPath().toUri() + HELP_AS_PDF);
            }
        }
        catch (IOException ioe)
        {
            // nullToEmpty keeps a null exception message from reaching the logger.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
        }
    }
}

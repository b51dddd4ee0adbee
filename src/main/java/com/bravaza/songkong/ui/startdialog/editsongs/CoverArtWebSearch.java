/*
 * Action listener that opens the URL given at construction in the system browser when fired. An
 * IOException from the launch is logged as severe rather than thrown.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;

public class CoverArtWebSearch implements ActionListener
{

    /**
     * Kept exactly as passed in and handed unchanged to LaunchBrowser.openURL.
     */
    String url;

    public CoverArtWebSearch(String query)
    {
        this.url = query;
    }

    /**
     * Launch the url
     *
     * @param event
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            LaunchBrowser.openURL(url);
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}

package com.bravaza.songkong.util;

import com.bravaza.songkong.ui.MainWindow;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page or a local file url in the user's browser
 */
public class LaunchBrowser
{
    private LaunchBrowser()
    {
    }

    /**
     * Open the url with the desktop's browser, or the platform's open command where the desktop
     * cannot browse
     *
     * @param url web or file url
     * @throws IOException if the url is malformed or no browser could be started
     */
    public static void openURL(String url) throws IOException
    {
        MainWindow.logger.info("Opening browser at:" + url);
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        }
        catch (URISyntaxException use)
        {
            throw new IOException("Invalid url:" + url, use);
        }

        String[] command;
        if (Platform.isWindows())
        {
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
        }
        else if (Platform.isOSX())
        {
            command = new String[]{"open", url};
        }
        else
        {
            command = new String[]{"xdg-open", url};
        }
        new ProcessBuilder(command).start();
    }
}

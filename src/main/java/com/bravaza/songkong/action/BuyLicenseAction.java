/*
 * Menu action that opens the purchase page in the system browser. If the browser cannot be
 * launched, the error is logged and the user sees no dialog.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;

/**
 * Buy the SongKong License
 */
public class BuyLicenseAction extends AbstractAction
{
    public static final String BUY_URL = "https://www.songshop.example/songkong/buy.jsp";

    public static final String BUY_MELCO_URL = "https://www.songshop.example/songkongformelco/buy.jsp";

    public static final String VERSION_UPDATES_URL = "https://www.songshop.example/songkong/buy_updates.jsp";

    public BuyLicenseAction()
    {
        super(TextLabel.ABOUT_BUY_LICENSE.getMsg());
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            LaunchBrowser.openURL(BUY_URL);
        }
        catch (IOException ioe)
        {
            // Guava's nullToEmpty turns a null exception message into an empty string, so the log
            // record always has non-null text.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
        }
    }
}

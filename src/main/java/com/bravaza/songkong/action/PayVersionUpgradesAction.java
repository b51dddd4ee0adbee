/*
 * Menu action that opens the page for buying version upgrades in the user's browser.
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
 * Buy Upgrades
 */
public class PayVersionUpgradesAction extends AbstractAction
{
    /**
     * Of these three addresses, this action opens only VERSION_UPDATES_URL.
     */
    public static final String BUY_URL = "https://www.vendor.example/app/buy.jsp";
    public static final String BUY_MELCO_URL = "https://www.vendor.example/partnerapp/buy.jsp";
    public static final String VERSION_UPDATES_URL = "https://www.vendor.example/app/buy_updates.jsp";

    public PayVersionUpgradesAction()
    {
        super(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg());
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
            LaunchBrowser.openURL(VERSION_UPDATES_URL);
        }
        catch (IOException ioe)
        {
            // A failed launch is only logged, with a null message turned into an empty string; the
            // user sees no dialog.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
        }
    }
}

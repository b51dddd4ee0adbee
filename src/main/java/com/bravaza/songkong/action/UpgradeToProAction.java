/*
 * Menu action that opens a payment page in the browser so the user can buy the upgrade; a failure
 * to launch the browser is logged rather than shown.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;

public class UpgradeToProAction extends AbstractAction
{
    public UpgradeToProAction()
    {
        super(InfoMessage.MSG_UPGRADE_PRO.getMsg());
    }

    /**
     * Go straight to the Paypal page for payment for upgrade to pro
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            LaunchBrowser.openURL("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID");
        }
        catch(IOException ioe)
        {
            // getMessage may return null, so nullToEmpty keeps the log text non-null, while the
            // exception itself still goes into the log record.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
        }
    }

}

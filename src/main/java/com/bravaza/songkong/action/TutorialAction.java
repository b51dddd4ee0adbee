/*
 * Menu action, labelled with the help menu text, that opens the tutorial web page in the user's
 * browser when triggered.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class TutorialAction extends AbstractAction
{
    public TutorialAction()
    {
        super(TextLabel.MENU_HELP.getMsg());
    }

    /**
     * Launch Browser and open Tutorial for using Songkong
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // If the browser cannot be launched, the error is swallowed, so the user sees no message
        // and nothing is logged.
        try
        {
            LaunchBrowser.openURL("https://www.vendor.example/app/tutorial.jsp");
        }
        catch(IOException e1)
        {
            //Ignore
        }
    }
}

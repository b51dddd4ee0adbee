package com.bravaza.songkong.action;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Display Forum
 */
public class ForumAction extends AbstractAction
{
    public ForumAction()
    {
        super(InfoMessage.MSG_FORUM_TITLE.getMsg());
    }

    /**
     * Does the action
     *
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        // On every platform the forum page opens in the browser; a failure to
        // launch the browser is silently ignored.
        try
        {
            LaunchBrowser.openURL("https://forum.example/c/app/24");
        }
        catch (IOException ignore)
        {

        }
    }
}

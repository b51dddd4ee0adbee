/*
 * Menu action that empties the lookup caches on the event thread, using the same text for its
 * label and tooltip.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.text.TextLabel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class EmptyCacheAction extends AbstractAction
{
    public EmptyCacheAction()
    {
        super(TextLabel.MENU_EMPTY_CACHE.getMsg());
        putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_EMPTY_CACHE.getMsg());
    }

    /**
     * Reset Ehcaches
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        EhCaching.resetCache();
    }
}

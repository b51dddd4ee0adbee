package com.bravaza.songkong.ui.guielement;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the start dialogs, one tab for each options panel. Tabs stay on one row and
 * scroll, as there may be more than fit the dialog width.
 */
public class TabbedPane extends JTabbedPane
{
    public TabbedPane()
    {
        super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    }
}

/*
 * Shows messages in the shared popup with the information icon and, when console writing is on,
 * logs them at INFO.
 */
package com.bravaza.songkong.ui;

import java.util.List;

import javax.swing.JOptionPane;

public class InfoMessagePopupDisplayer extends AbstractMessagePopupDisplayer
{

    public InfoMessagePopupDisplayer(final String msg, final String title)
    {
        super(msg, title);
    }

    public InfoMessagePopupDisplayer(List newMessages, final String title)
    {
        super(newMessages, title);
    }

    @Override
    public final void display()
    {
        displayDialog(JOptionPane.INFORMATION_MESSAGE);
    }
}

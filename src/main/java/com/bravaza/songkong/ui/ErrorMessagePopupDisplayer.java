/*
 * Shows messages in the shared popup with the error icon and, when console writing is on, logs
 * them at SEVERE.
 */
package com.bravaza.songkong.ui;

import java.util.List;

import javax.swing.JOptionPane;

public class ErrorMessagePopupDisplayer extends AbstractMessagePopupDisplayer
{
    public ErrorMessagePopupDisplayer(final String msg, final String title)
    {
        super(msg, title);
    }

    public ErrorMessagePopupDisplayer(List newMessages, final String title)
    {
        super(newMessages, title);
    }

    @Override
    public final void display()
    {
        displayDialog(JOptionPane.ERROR_MESSAGE);
    }
}

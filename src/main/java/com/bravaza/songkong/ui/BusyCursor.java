/*
 * Switches the main window between two states. The busy state puts the wait cursor on the menu
 * bar, root pane, content pane and frame, and disables the window. The ready state restores the
 * default cursor and re-enables the window. Both methods do nothing when there is no main window
 * or frame, and each setBusy call should be followed by a setReady call.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.cmdline.SongKong;

import java.awt.Cursor;

public class BusyCursor
{

    public static void setBusy()
    {
        if(SongKong.mainWindow != null && SongKong.mainWindow.frame != null)
        {
            SongKong.mainWindow.frame.getJMenuBar().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SongKong.mainWindow.frame.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SongKong.mainWindow.frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SongKong.mainWindow.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SongKong.mainWindow.disable();
        }
    }

    public static void setReady()
    {
        if(SongKong.mainWindow != null && SongKong.mainWindow.frame != null)
        {
            SongKong.mainWindow.frame.getJMenuBar().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SongKong.mainWindow.frame.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SongKong.mainWindow.frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SongKong.mainWindow.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SongKong.mainWindow.enable();
        }
    }
}

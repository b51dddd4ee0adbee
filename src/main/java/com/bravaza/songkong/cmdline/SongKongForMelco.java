/*
 * Starts a SongKong variant whose isMelco answers true. main puts an instance of it into the
 * inherited static songKong, then calls init and finish(args) in that order; any exception is
 * logged at SEVERE and rethrown.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.ui.MainWindow;

import java.util.logging.Level;

public class SongKongForMelco extends SongKong
{
    public boolean isMelco()
    {
        return true;
    }

    private static void start(String[] args) throws Exception
    {
        songKong = new SongKongForMelco();
    }

    public static void main(String[] args) throws Exception
    {
        try
        {
            start(args);
            songKong.init();
            songKong.finish(args);
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(), e);
            throw e;
        }
    }
}

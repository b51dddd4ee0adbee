package com.bravaza.songkong.cmdline;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * Starts the program the way SongKong.main does, up to the licence check, in a fresh data folder,
 * and then runs what main runs behind a passed check (database and cache checks), so that a test
 * can go on with CmdLineDecoder.start, the web routes or the main window as the program joins them.
 */
public final class ProgramStart
{
    private ProgramStart()
    {
    }

    /**
     * Once per test JVM: a new user.home, SongKong.init() (first-time copy from install/), then the
     * database and cache checks of the licensed branch.
     */
    public static synchronized void behindLicenceCheck() throws Exception
    {
        if (SongKong.songKong != null)
        {
            return;
        }
        File home = Files.createTempDirectory("songkong-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.launcher.path", new File("install").getAbsolutePath());
        SongKong.songKong = new SongKong();
        SongKong.songKong.init();
        SongKongDatabase.checkDatabaseCmdLine(false);
        Method checkCache = SongKong.class.getDeclaredMethod("checkCache");
        checkCache.setAccessible(true);
        checkCache.invoke(null);
    }
}

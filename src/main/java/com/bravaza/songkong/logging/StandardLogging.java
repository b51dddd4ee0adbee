package com.bravaza.songkong.logging;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The loggers of the program and the two log files they write to: the debug log, which takes the
 * program, process and tag library loggers, and the user log of messages meant for the user.
 * The files are opened when this class is first used.
 */
public final class StandardLogging
{
    /** Title of the debug log when viewed */
    public static final String SONGKONG_DEBUG_LOG = "songkong_debug0-0.log";

    /** Title of the user log when viewed */
    public static final String SONGKONG_USER_LOG = "songkong_user0-0.log";

    public static final Logger debugLogger = Logger.getLogger("com.bravaza");
    public static final Logger userInfoLogger = Logger.getLogger(MainWindow.class.getName());
    /** Progress of the task pipeline, written to the debug log through its parent */
    public static final Logger processLogger = Logger.getLogger("com.bravaza.process");
    public static final Logger ioLogger = Logger.getLogger("org.jaudiotagger");
    public static final Logger hibernateLogger = Logger.getLogger("org.hibernate");
    public static final Logger c3p0Logger = Logger.getLogger("com.mchange.v2.c3p0");
    public static final Logger c3p0PooledConnectionLogger = Logger.getLogger("com.mchange.v2.resourcepool");

    /** First generation of the debug log */
    public static final File debugLogFile = new File(Platform.getPlatformLogFolder(), SONGKONG_DEBUG_LOG);

    /** First generation of the user log */
    public static final File userLogFile = new File(Platform.getPlatformLogFolder(), SONGKONG_USER_LOG);

    private static final int LOG_SIZE_IN_BYTES = 5000000;

    private static final int LOG_COUNT = 10;

    static
    {
        try
        {
            String folder = Platform.getPlatformLogFolderInLogfileFormat();
            FileHandler debugHandler = new FileHandler(folder + "songkong_debug%u-%g.log", LOG_SIZE_IN_BYTES, LOG_COUNT, true);
            debugHandler.setFormatter(new LogFormatter());
            debugHandler.setLevel(Level.FINEST);
            for (Logger next : new Logger[]{debugLogger, ioLogger, hibernateLogger, c3p0Logger, c3p0PooledConnectionLogger})
            {
                next.setUseParentHandlers(false);
                next.addHandler(debugHandler);
            }

            FileHandler userHandler = new FileHandler(folder + "songkong_user%u-%g.log", LOG_SIZE_IN_BYTES, LOG_COUNT, true);
            userHandler.setFormatter(new LogFormatter());
            userHandler.setLevel(Level.FINEST);
            userInfoLogger.setUseParentHandlers(false);
            userInfoLogger.setLevel(Level.FINEST);
            userInfoLogger.addHandler(userHandler);
            hibernateLogger.setLevel(Level.WARNING);
            c3p0Logger.setLevel(Level.WARNING);
            c3p0PooledConnectionLogger.setLevel(Level.WARNING);
            new StandardLoggingUpdater().configureLoggerLevels();
        }
        catch (IOException | RuntimeException ex)
        {
            System.err.println("Unable to open log files:" + ex.getMessage());
        }
    }

    private StandardLogging()
    {
    }

    /**
     * Opens the log files, the first call does the work
     */
    public static void init()
    {
    }
}

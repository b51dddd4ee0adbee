/*
 * Sets up java.util.logging for the application from the stored preferences. The constructor sets
 * levels on the "org.jaudiotagger" logger and MainWindow.logger, and gives both a shared rotating
 * debug file. It adds console output only outside command-line mode and off Unix. It then gives
 * MainWindow.userInfoLogger its own rotating file and the "cmdline" logger a console handler.
 * setIsCmdLine must be called before construction for it to affect the console handlers.
 */
package com.bravaza.songkong.logging;

import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use preferences to configure logs
 */
public final class LogProperties
{
    /** size in bytes */
    public static int LOG_SIZE_IN_BYTES = 5000000;
    /**
     * Read only by the constructor, so changing it later has no effect on handlers already
     * attached.
     */
    private static boolean isCmdLine = false;

    public static void setIsCmdLine(boolean isCmdLine)
    {
        LogProperties.isCmdLine = isCmdLine;
    }

    public LogProperties()
    {
        try
        {
            Logger jaudioLogger = Logger.getLogger("org.jaudiotagger");
            // The preference is an int, and Level.parse accepts its decimal text, so a stored 800
            // parses to INFO.
            jaudioLogger.setLevel(Level.parse(String.valueOf(GeneralPreferences.getInstance().getIoDebugLevel())));
            jaudioLogger.setUseParentHandlers(false);

            MainWindow.logger.setLevel(Level.parse(String.valueOf(GeneralPreferences.getInstance().getDebugLevel())));
            MainWindow.logger.setUseParentHandlers(false);
            String logFileName = Platform.getPlatformLogFolderInLogfileFormat() + "songkong_debug%u-%g.log";
            // Rotates through 10 generations (%g 0 to 9) of about LOG_SIZE_IN_BYTES each; %u keeps
            // concurrent processes apart, and true appends to an existing file.
            FileHandler fe = new FileHandler(logFileName, LOG_SIZE_IN_BYTES, 10, true);
            fe.setFormatter(new LogFormatter());
            // Handlers accept everything, so the logger levels set above are the only filter.
            fe.setLevel(Level.FINEST);

            ConsoleHandler ch = new ConsoleHandler();
            ch.setFormatter(new LogFormatter());
            ch.setLevel(Level.FINEST);

            MainWindow.logger.addHandler(fe);
            jaudioLogger.addHandler(fe);
            // Console output goes only to the GUI on non-Unix platforms; on the command line the
            // "cmdline" logger below writes to the console instead.
            if(isCmdLine==false && !Platform.isUnix())
            {
                MainWindow.logger.addHandler(ch);
                jaudioLogger.addHandler(ch);
            }

            MainWindow.userInfoLogger.setUseParentHandlers(false);
            MainWindow.userInfoLogger.setLevel(Level.FINEST);
            String userLogFileName = Platform.getPlatformLogFolderInLogfileFormat() + "songkong_user%u-%g.log";
            // Caught separately so that a failure here is logged through the debug file and setup
            // still reaches the cmdline logger.
            try
            {
                FileHandler userFe = new FileHandler(userLogFileName, LOG_SIZE_IN_BYTES, 10, true);
                userFe.setFormatter(new LogFormatter());
                userFe.setLevel(Level.FINEST);
                MainWindow.userInfoLogger.addHandler(userFe);
            }
            catch (IOException userIoe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to open user log file", userIoe);
            }

            Logger cmdlineLogger = Logger.getLogger("cmdline");
            cmdlineLogger.setUseParentHandlers(false);
            ConsoleHandler cmdLineHandler = new ConsoleHandler();
            cmdLineHandler.setLevel(Level.FINEST);
            cmdLineHandler.setFormatter(new CmdLineFormatter());
            cmdlineLogger.addHandler(cmdLineHandler);


            // Prints the patterns, so %u and %g appear unexpanded.
            System.out.println("debuglogfile is:"+logFileName);
            System.out.println("userlogfile is:"+userLogFileName);
        }
        catch (IOException ioe)
        {
            // An IOException from the debug FileHandler skips every setup step after it, including
            // the cmdline logger.
            System.err.println("Unable to open log file:" + ioe.getMessage());
        }

    }



}

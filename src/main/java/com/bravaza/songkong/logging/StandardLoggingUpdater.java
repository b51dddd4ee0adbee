package com.bravaza.songkong.logging;

import com.bravaza.songkong.preferences.GeneralPreferences;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

/**
 * Configures the levels and handlers of the Standard Logging
 *
 */
public final class StandardLoggingUpdater
{

    public void configureLoggerLevels()
    {
        // Level.parse accepts a level name or an integer value. A preference value it does not
        // recognize throws IllegalArgumentException.
        StandardLogging.ioLogger.setLevel(Level.parse(String.valueOf(GeneralPreferences.getInstance().getIoDebugLevel())));
        StandardLogging.debugLogger.setLevel(Level.parse(String.valueOf(GeneralPreferences.getInstance().getDebugLevel())));
    }

    /**
     * Adds a console handler to the main loggers so their output is also written to the console.
     */
    public void enableConsoleOutput()
    {
        System.out.println("ConsoleOutput");
        ConsoleHandler ch = new ConsoleHandler();
        ch.setFormatter(new LogFormatter());
        // The handler passes everything, so what is printed is governed by each logger's own
        // level. Calling this twice adds a second handler and duplicates output.
        ch.setLevel(Level.FINEST);
        StandardLogging.c3p0Logger.addHandler(ch);

        StandardLogging.c3p0PooledConnectionLogger.addHandler(ch);
        StandardLogging.hibernateLogger.addHandler(ch);
        StandardLogging.ioLogger.addHandler(ch);
        StandardLogging.debugLogger.addHandler(ch);
    }

}

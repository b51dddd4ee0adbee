package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.ui.MainWindow;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

/**
 * Used for logging output from tasks to cmdline
 * <p>
 * This can be used in either as jar or within the gui app
 */
public class CmdLogger {
    //Used for formatting the timestamp prefixed to cmdline output
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * Log message to info log
     *
     * @param message
     */
    public static void log(Object message) {
        // Without a main window, output goes to stdout. When config.isN1() holds, each line gets a
        // "dd/MM/yyyy HH:mm:ss:" prefix.
        if (SongKong.mainWindow == null) {
            if (SongKong.songKong.config.isN1()) {
                System.out.println(LocalDateTime.now().format(formatter) + ":" + message);
            } else {
                System.out.println(message);
            }
        }
        //GUI
        else {
            // Logged at severe, the same as writeToBothLogs, so it shows in the log window.
            MainWindow.logger.severe(message.toString());
        }
    }

    /**
     * Log error message
     *
     * @param message
     */
    public static void logError(Object message) {
        // With a main window nothing is written.
        if (SongKong.mainWindow == null) {
            if (SongKong.songKong.config.isN1()) {
                System.err.println(LocalDateTime.now().format(formatter) + ":" + message);
            } else {
                System.err.println(message);
            }
        }
    }

    /**
     * Output progress message
     *
     * @param message
     */
    public static void refreshStatus(Object message) {
        if (SongKong.mainWindow == null) {
            if (SongKong.songKong.config.isN1()) {
                // The "\r" with no newline returns to the start of the line, so the next status
                // overwrites this one. In GUI mode nothing is printed.
                System.out.print(message + "\r");
            } else {
                System.out.print(message + "\r");
            }
        }
    }

    /**
     * Writes log info into both log for users(user info) and log for debugging (system info)
     *
     * @param msg
     */
    public static void writeToBothLogs(SongGroup songGroup, String msg) {
        // The first frame whose class is not CmdLogger is the caller, so logp records the caller's
        // class and method rather than CmdLogger's. A null caller falls back to plain severe.
        StackTraceElement caller = StackWalker.getInstance().walk(frames -> frames
                .filter(frame -> !frame.getClassName().equals(CmdLogger.class.getName()))
                .findFirst()
                .map(StackWalker.StackFrame::toStackTraceElement)
                .orElse(null));

        //Set to severe else wont be displayed in log window
        if (caller != null) {
            // Each line is prefixed with the group key, giving "key:msg".
            MainWindow.logger.logp(Level.SEVERE, caller.getClassName(), caller.getMethodName(), songGroup.getKey() + ":" + msg);
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + msg);
        } else {
            MainWindow.logger.severe(songGroup.getKey() + ":" + msg);
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + msg);
        }
    }

    /**
     * Writes log info into both log for users(user info) and log for debugging (system info)
     *
     * @param msg
     */
    public static void writeToBothLogs(String msg) {
        // Caller lookup as in the SongGroup overload, with no key prefix.
        StackTraceElement caller = StackWalker.getInstance().walk(frames -> frames
                .filter(frame -> !frame.getClassName().equals(CmdLogger.class.getName()))
                .findFirst()
                .map(StackWalker.StackFrame::toStackTraceElement)
                .orElse(null));

        //Set to severe else wont be displayed in log window
        if (caller != null) {
            MainWindow.logger.logp(Level.SEVERE, caller.getClassName(), caller.getMethodName(), msg);
            MainWindow.userInfoLogger.severe(msg);
        } else {
            MainWindow.logger.severe(msg);
            MainWindow.userInfoLogger.severe(msg);
        }
    }
}

/*
 * Collects timestamped SongKongError entries for errors, warnings, info and success messages in
 * one static, insertion-ordered set shared across the process, which callers read through getFiles
 * and empty with reset. Most error and warning methods first log the text (with the throwable or
 * stack frames when given) to the MainWindow loggers, then add an entry only if there is no main
 * window, no task monitor, or the user has not cancelled. The info and success methods,
 * addWarning(SongKongError) and addMessages add without that cancellation check. Each stored entry
 * is built from the current local time in medium localized format plus the message text.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Store all the errors that occurred during a seaech
 */
public class Errors
{
    /**
     * Duplicates are judged by SongKongError's equals and hashCode, so an entry equal to one
     * already stored is not added twice; nulls are dropped by the subclass below.
     */
    private static Set<SongKongError> errors = new AddCheckTreeSet<SongKongError>();

    /**
     * Returns the live shared set rather than a copy, so anything a caller adds or removes through
     * it is seen by every other user of Errors.
     */
    public static Set<SongKongError> getFiles()
    {
        return errors;
    }

    public static void addError(String msg)
    {
        // Goes straight to addErrorWithoutStackTrace, so the log line carries no throwable and
        // uses that method's prefix.
        addErrorWithoutStackTrace(msg);
    }

    /**
     * With a null msg the log gets just "Adding Error" plus the throwable, and the stored text
     * falls back to "Unknown Error:" followed by the first stack frame, or plain "Unknown Error"
     * when t is null or has no frames.
     */
    public static void addError(String msg, Throwable t)
    {
        if (msg == null)
        {
            MainWindow.logger.log(Level.SEVERE, "Adding Error", t);
            MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Error", t);
        }
        else
        {
            MainWindow.logger.log(Level.SEVERE, "Adding Error:" + msg, t);
            MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Error:" + msg, t);
        }

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            if (msg == null)
            {
                // The null and length checks guard getStackTrace()[0], which is the innermost
                // frame, the point where the throwable was created.
                if ((t != null) && (t.getStackTrace() != null) && t.getStackTrace().length > 0)
                {
                    getFiles().add(new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                            FormatStyle.MEDIUM).format(LocalDateTime.now()), "Unknown Error:" + t.getStackTrace()[0]));
                }
                else
                {
                    getFiles().add(new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                            FormatStyle.MEDIUM).format(LocalDateTime.now()), "Unknown Error"));
                }
            } else
            {
                getFiles().add(new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.MEDIUM).format(LocalDateTime.now()), msg));
            }
        }
    }

    /**
     * Add error
     * @param error
     * @param t
     */
    public static void addError(SongKongError error, Throwable t)
    {
        // Only the first message is logged; the error is still stored even when it has no
        // messages, but error itself must be non-null because getMsgs is called on it.
        if(error.getMsgs() != null && error.getMsgs().size() != 0)
        {
            MainWindow.logger.log(Level.SEVERE, "Adding Error:" + error.getMsgs().get(0), t);
            MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Error:" + error.getMsgs().get(0), t);
        }
        else
        {
            MainWindow.logger.log(Level.SEVERE, "Adding Error", t);
            MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Error", t);
        }

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            getFiles().add(error);
        }
    }

    /**
     * Sets the warning flag and stores the entry regardless of cancellation, and writes nothing to
     * the logs.
     */
    public static void addWarning(SongKongError warning)
    {
        warning.setWarning(true);
        getFiles().add(warning);
    }

    /**
     * Uses the one-argument SongKongError constructor, so no date stamp is supplied, and stores it
     * even after cancellation.
     */
    public static void addInfo(String msg)
    {
        SongKongError info = new SongKongError(msg);
        info.setInfo(true);
        getFiles().add(info);
    }

    public static void addSuccess(String msg)
    {
        SongKongError success = new SongKongError(msg);
        success.setSuccess(true);
        getFiles().add(success);
    }

    /**
     * This message will appear to the user in the output table
     *
     * @param msg
     */
    public static void addWarning(String msg)
    {
        // When not cancelled the warning is stored with a "Warning:" prefix and nothing is logged;
        // once cancelled it is only logged, at SEVERE level.
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            if (msg == null)
            {
                SongKongError warning = new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.MEDIUM).format(LocalDateTime.now()), "Unknown Warning");
                warning.setWarning(true);
                getFiles().add(warning);
            } else
            {
                SongKongError warning = new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.MEDIUM).format(LocalDateTime.now()), "Warning:" + msg);
                warning.setWarning(true);
                getFiles().add(warning);
            }
        }
        else
        {
            if (msg == null)
            {
                MainWindow.logger.log(Level.SEVERE, "Adding Warning");
                MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Warning");
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, "Adding Warning:" + msg);
                MainWindow.userInfoLogger.log(Level.SEVERE, "Adding Warning:" + msg);
            }
        }
    }

    /**
     * Logs without a throwable, so a null msg shows as "addErrorWithoutStackTrace:null" in the
     * log.
     */
    public static void addErrorWithoutStackTrace(String msg)
    {
        MainWindow.logger.log(Level.SEVERE, "addErrorWithoutStackTrace:" + msg);

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            getFiles().add(new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                FormatStyle.MEDIUM).format(LocalDateTime.now()), msg));
        }
    }

    public static void addErrorWithoutStackTrace(List<String> msgs)
    {
        // msgs.get(0) requires a non-empty list; an empty one throws IndexOutOfBoundsException
        // before anything is stored.
        MainWindow.logger.log(Level.SEVERE, "addErrorWithoutStackTrace:" + msgs.get(0));

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            String dateStamp = DateTimeFormatter.ofLocalizedDateTime(
                    FormatStyle.MEDIUM).format(LocalDateTime.now());
            SongKongError error = new SongKongError(dateStamp, msgs);
            getFiles().add(error);
        }
    }

    public static void addWarningWithoutStackTrace(List<String> msgs)
    {
        // Logs with the same SEVERE "addErrorWithoutStackTrace:" prefix as the error variant, so
        // the log line alone does not mark it as a warning; the stored entry does via setWarning.
        MainWindow.logger.log(Level.SEVERE, "addErrorWithoutStackTrace:" + msgs.get(0));

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            String dateStamp = DateTimeFormatter.ofLocalizedDateTime(
                    FormatStyle.MEDIUM).format(LocalDateTime.now());
            SongKongError error = new SongKongError(dateStamp, msgs);
            error.setWarning(true);
            getFiles().add(error);
        }
    }

    /**
     * Stores a date-stamped info entry even after the user has cancelled.
     */
    public static void addInfo(List<String> msgs)
    {
        String dateStamp = DateTimeFormatter.ofLocalizedDateTime(
                FormatStyle.MEDIUM).format(LocalDateTime.now());
        SongKongError info = new SongKongError(dateStamp, msgs);
        info.setInfo(true);
        getFiles().add(info);
    }

    /**
     * Each frame goes onto its own line of the log message only; the stored entry holds just msg,
     * and a null stackTrace array throws in the loop.
     */
    public static void addError(String msg, StackTraceElement[] stackTrace)
    {
        StringBuilder sb = new StringBuilder();
        for(StackTraceElement st: stackTrace)
        {
            sb.append("\n" + st.toString());
        }
        MainWindow.logger.log(Level.SEVERE, "Adding Error:" + msg + sb);

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            getFiles().add(new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                FormatStyle.MEDIUM).format(LocalDateTime.now()), msg));
        }
    }

    /**
     * Same as the error form above, but the stored entry is flagged as a warning.
     */
    public static void addWarning(String msg, StackTraceElement[] stackTrace)
    {
        StringBuilder sb = new StringBuilder();
        for(StackTraceElement st: stackTrace)
        {
            sb.append("\n" + st.toString());
        }
        MainWindow.logger.log(Level.SEVERE, "Adding Warning:" + msg + sb);

        //We don't display errors once cancelled
        if(SongKong.mainWindow == null || SongKong.taskMonitor == null || !SongKong.taskMonitor.isUserCancelled())
        {
            SongKongError error = new SongKongError(DateTimeFormatter.ofLocalizedDateTime(
                    FormatStyle.MEDIUM).format(LocalDateTime.now()), msg);
            error.setWarning(true);
            getFiles().add(error);
        }
    }

    /**
     * Clear all messages
     */
    public static void reset()
    {
        // Empties the shared set, affecting every holder of the reference returned by getFiles.
        errors.clear();
    }

    /**
     * Insertion ordered set that silently ignores null values
     *
     * @param <E>
     */
    private static class AddCheckTreeSet<E> extends LinkedHashSet<E>
    {
        public AddCheckTreeSet() {
            super();
        }

        /**
         * Returning false for null lets callers add unchecked values; LinkedHashSet's inherited
         * addAll calls this add per element, so nulls passed to addMessages are dropped too.
         */
        @Override
        public boolean add(E e) {
            if(e==null)
            {
                return false;
            }
            return super.add(e);
        }
    }

    /**
     * Add info to list
     * @param info
     */
    public static void addInfo(SongKongError info)
    {
        // Flags and stores the entry with no cancellation check; a null info throws on setInfo.
        info.setInfo(true);
        getFiles().add(info);
    }

    /**
     * Synchronized on the Errors class; each member of msgs passes through the null-dropping add,
     * and entries equal to ones already stored are not added again.
     */
    public synchronized static void addMessages(Set<SongKongError> msgs)
    {
        getFiles().addAll(msgs);
    }
}

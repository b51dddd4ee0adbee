/*
 * Turns failures raised while a task runs into outcomes that depend on how the program was
 * started. With no main window and no remote config it logs and exits with status 1. With a main
 * window it pauses or cancels the task and shows a Swing dialog or popup. In remote mode it queues
 * a remote error message and pauses or stops the task. The handlers share static state on
 * SongKong.taskMonitor, chiefly the global-message flag, which lets only the first serious error
 * reach the user until it is cleared. handleOutOfMemory can only hand memory back if
 * setReservedMemory ran earlier.
 */
package com.bravaza.songkong.exception;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.action.EhCaching;
import com.bravaza.songkong.action.EmptyDatabaseAction;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.hibernate.HibernateException;
import org.hibernate.exception.GenericJDBCException;

/**
 * Handle Specific Exceptions
 */
public class ExceptionHandling {

    /**
     * Block allocated by setReservedMemory and dropped by freeMemory; 1024*1024*10 = 10,485,760
     * bytes stay reachable until the first OutOfMemoryError is handled.
     */
    private static byte[] emergencyMemory;

    /**
     * Compared with equals against the whole HibernateException message, so a message with any
     * extra text is not treated as corruption.
     */
    public final static String HIBERNATE_DATABASE_CORRUPT = "Unable to access lob stream";
    /**
     * Substring matched against the SQLException message in handleDatabaseException, tested only
     * after the corruption and closed-database texts fail to match.
     */
    public final static String DB_OUT_OF_MEMORY_ERROR = "Out of memory";
    /**
     * Substring matched in handleDatabaseException; a hit cancels the task but leaves the database
     * contents in place.
     */
    public final static String DB_HAS_BEEN_CLOSED = "The database has been closed";
    /**
     * Substring matched first in handleDatabaseException; of the JDBC cases, only this one empties
     * the database after cancelling.
     */
    public final static String DB_FILE_CORRUPTED = "File corrupted while reading record: \"wrong checksum\"";
    /**
     * Matched with contains against the IOException message, so surrounding text such as a file
     * path still matches.
     */
    public final static String LINUX_NO_FILE_DESCRIPTORS_AVAILABLE_MSG = "No file descriptors available";
    /**
     * Matched with equals, so the IOException message must be exactly this text.
     */
    public final static String LINUX_THERE_IS_NOT_ENOUGH_SPACE_ON_THE_DISK_MSG = "There is not enough space on the disk";

    /**
     * Reserves 10Mbytes of memory so available for recovery if we ever get outofmemoryerror
     */
    public static void setReservedMemory() {
        //Reserve 10Mb for future use to enable recovery when we eventually encounter an OutofMemoryError
        emergencyMemory = new byte[1024*1024*10];
    }

    /**
     * Unable to access Acoustid. From the command line SongKong exits, in the GUI the user is asked whether to
     * continue or cancel the task, when running remotely the task is paused.
     */
    public static void handleAcoustidNetworkRetriesExceeded(NetworkRetriesExceededException ne) {
        // Command line mode is no window and not remote. System.exit(1) ends the JVM here, so the
        // checks below run only in GUI or remote mode.
        if(SongKong.mainWindow==null && !SongKong.songKong.config.isRemote()) {
            CmdLogger.log(InfoMessage.MSG_EXITING_BECAUSE_OF_NO_NETWORK.getMsg());
            System.exit(1);
        }
        // GUI mode. showConfirmDialog is modal and blocks this calling thread until the user
        // answers, while the task stays paused.
        if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()) {
            //Pause the task so not adding more messages whilst waiting for user to hit OK or CANCEL
            SongKong.pauseTask();

            List<String>messages = new ArrayList<String>();
            messages.add(InfoMessage.MSG_NO_INTERNET.getMsg());
            messages.add(InfoMessage.MSG_NO_INTERNET_2.getMsg());
            // The global-message flag works as a latch: only a call that finds it false records
            // the error and shows the dialog, while later calls just pause the task again.
            if(!SongKong.taskMonitor.isGlobalMessage()) {
                SongKong.taskMonitor.setGlobalMessage(true);
                Errors.addError(MessageTitle.PROBLEM_SUBMITTING_ACOUSTID.getMsg() + " " + ne.getMessage());
                Counters.getErrors().increment();
                // Passing an array makes the dialog show each message on its own line.
                int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), messages.toArray(),
                                                                                  MessageTitle.PROBLEM_SUBMITTING_ACOUSTID.getMsg(),
                                                                                  JOptionPane.OK_CANCEL_OPTION);
                // OK clears the latch and resumes, so a later network failure can ask again. Any
                // other result, including closing the dialog, cancels the task and leaves the flag
                // set, which silences later handlers that check it.
                if (result == JOptionPane.OK_OPTION)
                {
                    SongKong.taskMonitor.setGlobalMessage(false);
                    SongKong.continueTask();
                }
                else
                {
                    SongKong.mainWindow.dialog.cancelTask();
                    // The popup is queued on the event dispatch thread, so it appears after
                    // cancelTask has been called.
                    SwingUtilities.invokeLater(
                            new ErrorMessagePopupDisplayer(ne.getMessage(),
                                                           MessageTitle.PROBLEM_SUBMITTING_ACOUSTID.getMsg()));
                }
            }
        }
        else if(SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isGlobalMessage()){
            // In remote mode the error is recorded, the remote client is told to restart the task,
            // and the task is paused. The flag is not set here, so every further call repeats
            // these steps while it stays false.
            Errors.addError(MessageTitle.PROBLEM_SUBMITTING_ACOUSTID.getMsg() + " " + ne.getMessage());
            Counters.getErrors().increment();
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_NO_INTERNET.getMsg() + " " + InfoMessage.MSG_RESTART_TASK_REMOTE.getMsg());
            SongKong.pauseTask();
        }
    }

    /**
     * Unable to access MusicBrainz. From the command line SongKong exits, in the GUI the user is asked whether to
     * continue or cancel the task, when running remotely the task is paused.
     */
    public static void handleAlbunackNetworkRetriesExceeded(Exception ne) {
        // The exception class and the open connection count are logged before any mode check, so
        // this diagnostic is written even when a command line run exits.
        MainWindow.logger.severe("-----------------------" +  String.valueOf(ne.getClass()));
        MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());

        //Cmd line
        if(SongKong.mainWindow==null && !SongKong.songKong.config.isRemote()) {
            // Command line run: exit with status 1, as in handleAcoustidNetworkRetriesExceeded.
            CmdLogger.log(InfoMessage.MSG_EXITING_BECAUSE_OF_NO_NETWORK.getMsg());
            System.exit(1);
        }
        // Same flow as handleAcoustidNetworkRetriesExceeded, but with the MusicBrainz titles, and
        // the cancel popup shows a please-wait text rather than the exception message.
        if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()) {

            //Pause the task so not adding more messages whilst waiting for user to hit OK or CANCEL
            SongKong.pauseTask();

            List<String> messages = new ArrayList<String>();
            messages.add(InfoMessage.MSG_NO_INTERNET.getMsg());
            messages.add(InfoMessage.MSG_NO_INTERNET_2.getMsg());
            //Add message to screen
            if (!SongKong.taskMonitor.isGlobalMessage()) {
                SongKong.taskMonitor.setGlobalMessage(true);
                Errors.addError(MessageTitle.PROBLEM_ACCESSING_MUSICBRAINZ.getMsg() + " " + ne.getMessage());
                Counters.getErrors().increment();
                int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), messages.toArray(), MessageTitle.PROBLEM_ACCESSING_MUSICBRAINZ.getMsg(), JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    SongKong.taskMonitor.setGlobalMessage(false);
                    SongKong.continueTask();
                }
                else {
                    SongKong.mainWindow.dialog.cancelTask();
                    SwingUtilities.invokeLater( new ErrorMessagePopupDisplayer(InfoMessage.MSG_TASK_CANCELLED_PLEASE_WAIT.getMsg(),MessageTitle.PROBLEM_ACCESSING_MUSICBRAINZ.getMsg()));

                }
            }
        }
        else if(SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isGlobalMessage()){
            // The remote branch mirrors the AcoustID handler, with the MusicBrainz title in the
            // recorded error.
            Errors.addError(MessageTitle.PROBLEM_ACCESSING_MUSICBRAINZ.getMsg() + " " + ne.getMessage());
            Counters.getErrors().increment();
            SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_NO_INTERNET.getMsg() + " " + InfoMessage.MSG_RESTART_TASK_REMOTE.getMsg());
            SongKong.pauseTask();
        }
    }

    /**
     * We have run out of memory.
     *
     * The first time this happens the reserved memory is released so we have a chance of continuing to run, if it
     * happens again after that the task is cancelled (or stopped when running remotely).
     *
     * @param songGroup Song Group we were processing, might not have one at this stage
     */
    public static void handleOutOfMemory(OutOfMemoryError ome,SongGroup songGroup) {
        //Cmd line
        if(SongKong.mainWindow==null && !SongKong.songKong.config.isRemote()) {
            // On the command line no recovery is tried; the process exits with status 1.
            CmdLogger.log(InfoMessage.MSG_OUT_OF_MEMORY.getMsg());
            System.exit(1);
        }
        if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()) {

            // Two stages driven by the heap-error flag. On the first error the flag is false, so
            // the reserve is released, the flag is set and a warning is logged. A later error with
            // the flag set cancels the task once. After both flags are set, further calls do
            // nothing.
            if (!SongKong.taskMonitor.isHeapMemoryError()) {
                freeMemory();
                // songGroup is null when memory ran out outside group processing; the group's
                // short key is then left out of both log lines.
                if (songGroup != null) {
                    MainWindow.userInfoLogger.log(Level.WARNING, songGroup.getShortKey() + "Warning memory was low so cancelling processing for this group and trying to allocate more memory:" + ome.getMessage());
                    MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "Warning memory was low so cancelling processing for this group and trying to allocate more memory:" + ome.getMessage(), ome);
                } else {
                    MainWindow.userInfoLogger.log(Level.WARNING,  "Warning memory was low so cancelling processing for this group and trying to allocate more memory:" + ome.getMessage());
                    MainWindow.logger.log(Level.SEVERE,  "Warning memory was low so cancelling processing for this group and trying to allocate more memory:" + ome.getMessage(), ome);
                }

            } else if (!SongKong.taskMonitor.isGlobalMessage()) {
                SongKong.taskMonitor.setGlobalMessage(true);
                Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(ome.getMessage()));
                MainWindow.logger.log(Level.SEVERE, "Cancelling because of OutOfMemoryError:" + ome.getMessage(), ome);
                // The text from ClassHistogramUtil.getTopHistogram is logged after the stack
                // trace.
                MainWindow.logger.log(Level.SEVERE, ClassHistogramUtil.getTopHistogram());

                if(!SongKong.songKong.config.isRemote()){
                    SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(ome.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                }

                // cancelTask runs straight after the popup is queued; the popup itself appears
                // later on the event dispatch thread.
                SongKong.mainWindow.dialog.cancelTask();
            }
        }
        else if(SongKong.songKong.config.isRemote()){
            // Remote mode has the same two stages but logs nothing on the first. The second
            // records and counts an error, notifies the remote client and stops the task rather
            // than cancelling it.
            if (!SongKong.taskMonitor.isHeapMemoryError()) {
                freeMemory();
            } else if (!SongKong.taskMonitor.isGlobalMessage()) {
                SongKong.taskMonitor.setGlobalMessage(true);
                Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(ome.getMessage()));
                MainWindow.logger.log(Level.SEVERE, "Cancelling because of OutOfMemoryError:" + ome.getMessage(), ome);
                SongKong.songKong.addRemoteErrorMsg("Cancelling because of OutOfMemoryError:" + ome.getMessage());
                Counters.getErrors().increment();
                SongKong.stopTask();
            }
        }
    }

    /**
     * Try and cleardown memory
     */
    private static void freeMemory() {
        //Release the reserved memory in order to continue executing
        emergencyMemory = null;
        // Collect twice and read the heap after each pass, so the log shows usage once after the
        // reserve is dropped and again after finalizers have run.
        System.gc();
        System.runFinalization();

        // Get current size of heap in bytes
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        // Sizes are logged in megabytes: 536,870,912 used bytes / 1024 / 1024 logs 512.
        MainWindow.logger.severe(InfoMessage.MSG_MEMORY_USAGE.getMsg(memBean.getHeapMemoryUsage().getUsed() / 1024 / 1024, memBean.getHeapMemoryUsage().getMax() / 1024 / 1024));

        System.gc();
        System.runFinalization();

        // Get current size of heap in bytes
        memBean = ManagementFactory.getMemoryMXBean();
        MainWindow.logger.severe(InfoMessage.MSG_MEMORY_USAGE.getMsg(memBean.getHeapMemoryUsage().getUsed() / 1024 / 1024, memBean.getHeapMemoryUsage().getMax() / 1024 / 1024));

        // Setting the flag is what sends the next OutOfMemoryError down the cancel path in
        // handleOutOfMemory. This method does not reallocate the reserve.
        SongKong.taskMonitor.setHeapMemoryError(true);
    }

    /**
     * Handle database exceptions
     */
    public static void handleHibernateException(HibernateException he) {
        // Acts only in GUI mode while the user has not cancelled and no global message is showing.
        // In any other non-remote case the exception is dropped.
        if (SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isUserCancelled() && !SongKong.taskMonitor.isGlobalMessage()) {
            // Only an exact match counts as corruption. Corruption stops the task and then empties
            // the database.
            if (HIBERNATE_DATABASE_CORRUPT.equals(he.getMessage())) {
                if (!SongKong.taskMonitor.isGlobalMessage()) {
                    MainWindow.logger.log(Level.SEVERE, "Task stopped because database corrupt:" + he.getMessage(), he);
                    MainWindow.userInfoLogger.log(Level.SEVERE, "Task stopped because database corrupt:" + he.getMessage(), he);
                    SongKong.taskMonitor.setGlobalMessage(true);
                    Errors.addError(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_CORRUPTED.getMsg());
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);

                    if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()){
                        SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_CORRUPTED.getMsg(), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                        // The task is cancelled before EmptyDatabaseAction runs. runAndWait is
                        // called on this thread, and any failure is only logged, so the task stays
                        // cancelled either way.
                        SongKong.mainWindow.dialog.cancelTask();
                        try {
                            EmptyDatabaseAction action = new EmptyDatabaseAction();
                            action.runAndWait();
                        } catch (Exception ex) {
                            MainWindow.logger.log(Level.SEVERE, "Db Recreate Failed:" + ex.getMessage(), ex);
                        }
                    }
                    else{
                        Errors.addError(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
                        Counters.getErrors().increment();
                        SongKong.songKong.addRemoteErrorMsg(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
                        SongKong.stopTask();
                    }

                }
            } else {
                // Other Hibernate errors are recorded without stopping the task. The cause's
                // message is used when a cause exists, otherwise the exception's own. nullToEmpty
                // turns a null message into "", so the entry reads just "Database Error:".
                if(he.getCause()!=null){
                    Errors.addError("Database Error:" + Strings.nullToEmpty(he.getCause().getMessage()));
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
                else{
                    Errors.addError("Database Error:" + Strings.nullToEmpty(he.getMessage()));
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
            }
        }
        else if(SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isGlobalMessage()) {
            // Remote mode records the raw message with no corruption check and does not stop the
            // task.
            MainWindow.logger.severe(">>>>>1:"+he.getMessage());
            Errors.addError(he.getMessage());
            Counters.getErrors().increment();
        }
    }

    /**
     * Handle jdbc exception
     */
    public static void handleDatabaseException(GenericJDBCException jde) {
        // Same gate as handleHibernateException: GUI mode, not cancelled by the user, and no
        // global message showing.
        if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isUserCancelled() && !SongKong.taskMonitor.isGlobalMessage()) {
            if(jde.getSQLException()!=null){
                // The message chain is logged up to three levels deep before classification, so
                // the detail is kept even when nothing below matches.
                MainWindow.logger.severe(">>>>>1:"+jde.getMessage());

            }
            if(jde.getCause()!=null){
                MainWindow.logger.severe(">>>>>2:"+jde.getCause().getMessage());
                if(jde.getCause().getCause()!=null){
                    MainWindow.logger.severe(">>>>>3:"+jde.getCause().getCause().getMessage());
                }
            }
            // The SQLException message is tested in a fixed order (file corruption, closed
            // database, out of memory) and the first text it contains wins. A non-null message
            // that contains none of them is only logged above.
            if(jde.getSQLException()!=null && jde.getSQLException() instanceof SQLException){

                if(jde.getSQLException().getMessage()!=null) {
                    if (jde.getSQLException().getMessage().contains(DB_FILE_CORRUPTED)) {

                        if (!SongKong.taskMonitor.isGlobalMessage()) {

                            SongKong.taskMonitor.setGlobalMessage(true);
                            Errors.addError(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_ERROR.getMsg());
                            Counters.getErrors().increment();
                            SongKong.refreshProgress(12);

                            // For file corruption the popup shows the corruption text while the
                            // error list gets the generic database-error text. The task is
                            // cancelled and then the database is emptied, as in
                            // handleHibernateException.
                            if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()){
                                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_CORRUPTED.getMsg(), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                                MainWindow.logger.log(Level.SEVERE,"Cancelling because Database had to be closed:" + jde.getMessage(), jde);
                                MainWindow.userInfoLogger.log(Level.SEVERE,"Cancelling because Database had to be closed:" + jde.getMessage());
                                SongKong.mainWindow.dialog.cancelTask();
                                try {
                                    EmptyDatabaseAction action = new EmptyDatabaseAction();
                                    action.runAndWait();
                                } catch (Exception ex) {
                                    MainWindow.logger.log(Level.SEVERE, "Db Recreate Failed:" + ex.getMessage(), ex);
                                }

                            }
                            else{
                                Errors.addError(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
                                SongKong.stopTask();
                            }

                        }
                    } else if (jde.getSQLException().getMessage().contains(DB_HAS_BEEN_CLOSED)) {
                        // A closed database cancels the task but does not empty the database.
                        if (!SongKong.taskMonitor.isGlobalMessage()) {

                            SongKong.taskMonitor.setGlobalMessage(true);
                            Errors.addError(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_ERROR.getMsg());
                            Counters.getErrors().increment();
                            SongKong.refreshProgress(12);

                            if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()){
                                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_TASK_STOPPED_BECAUSE_DB_ERROR.getMsg(), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                                MainWindow.logger.log(Level.SEVERE,"Cancelling because Database had to be closed:" + jde.getMessage(), jde);
                                MainWindow.userInfoLogger.log(Level.SEVERE,"Cancelling because Database had to be closed:" + jde.getMessage());
                                SongKong.mainWindow.dialog.cancelTask();
                            }
                            else{
                                Errors.addError(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
                                SongKong.stopTask();
                            }


                        }
                    } else if (jde.getSQLException().getMessage().contains(DB_OUT_OF_MEMORY_ERROR)) {
                        // Database-side out of memory is reported with the OutOfMemory text, but
                        // it leaves the reserved heap and the heap-error flag untouched.
                        if (!SongKong.taskMonitor.isGlobalMessage()) {

                            SongKong.taskMonitor.setGlobalMessage(true);
                            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(jde.getMessage()));
                            Counters.getErrors().increment();
                            SongKong.refreshProgress(12);

                            if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote()){
                                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(jde.getSQLException().getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                                MainWindow.logger.log(Level.SEVERE,"Cancelling because of OutOfMemoryError:" + jde.getMessage(), jde);
                                MainWindow.userInfoLogger.log(Level.SEVERE,"Cancelling because of OutOfMemoryError:" + jde.getMessage());
                                SongKong.mainWindow.dialog.cancelTask();
                            }
                            else{
                                Errors.addError(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
                                SongKong.stopTask();
                            }
                        }
                    }

                }
                else{
                    // If the SQLException has no message, the wrapper's message is recorded as an
                    // ordinary error and the task carries on.
                    Errors.addError(jde.getMessage());
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
            }

        }
        else if(SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isGlobalMessage()){
            // Remote mode records the wrapper message and the cause message as separate errors,
            // each counted, so one exception can add two entries.
            if(jde.getSQLException()!=null){
                MainWindow.logger.severe(">>>>>1:"+jde.getMessage());
                Errors.addError(jde.getMessage());
                Counters.getErrors().increment();
            }
            if(jde.getCause()!=null){
                Errors.addError(jde.getCause().getMessage());
                Counters.getErrors().increment();
            }
        }

    }

    /**
     * Disk-full and no-file-descriptor errors end the task, and other messages are recorded as
     * ordinary errors, using the same mode checks as the other handlers.
     */
    public static void handleIOException(IOException ioe) {
        // In the GUI path an IOException with a null message is dropped.
        if(SongKong.mainWindow!=null && !SongKong.songKong.config.isRemote() && !SongKong.taskMonitor.isUserCancelled() && !SongKong.taskMonitor.isGlobalMessage()) {
            if (ioe.getMessage() != null) {
                if (ioe.getMessage().equals(LINUX_THERE_IS_NOT_ENOUGH_SPACE_ON_THE_DISK_MSG)) {
                    SongKong.taskMonitor.setGlobalMessage(true);
                    Errors.addError("Disk space exhausted");
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                    SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer("Disk space exhausted", MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                    SongKong.mainWindow.dialog.cancelTask();
                }
                else if (ioe.getMessage().contains(LINUX_NO_FILE_DESCRIPTORS_AVAILABLE_MSG)) {
                    SongKong.taskMonitor.setGlobalMessage(true);
                    Errors.addError("No File Descriptors Remaining");
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                    // Only the descriptor case closes the cache, and it does so before the popup
                    // is queued and the task cancelled.
                    EhCaching.closeCache();

                    SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer("No File Descriptors Remaining", MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
                    SongKong.mainWindow.dialog.cancelTask();
                } else {
                    Errors.addError(ioe.getMessage());
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
            }
        }
        else if(SongKong.songKong.config.isRemote()){
            // Remote mode stops the task for the two known messages; any other non-null message is
            // not recorded.
            if (ioe.getMessage() != null) {
                if (ioe.getMessage().equals(LINUX_THERE_IS_NOT_ENOUGH_SPACE_ON_THE_DISK_MSG)) {
                    SongKong.songKong.addRemoteErrorMsg("There is not enough space on the disk");
                    SongKong.stopTask();
                }
                else if (ioe.getMessage().contains(LINUX_NO_FILE_DESCRIPTORS_AVAILABLE_MSG)) {
                    SongKong.songKong.addRemoteErrorMsg("No file descriptors available");
                    SongKong.stopTask();
                }
            }
            else{
                // Reached only when the message is null.
                Errors.addError(ioe.getMessage());
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
            }
        }
        else {
           // Reached on the command line, or in the GUI after a user cancel or while a global
           // message shows. The error is recorded with the exception attached, without counting it
           // or refreshing progress.
           Errors.addError(ioe.getMessage(), ioe);
        }
    }
}

package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.Permissions;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.DosFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks to see if the file is writable, if its not then cannot analyse and update this
 * so mark as completed.
 */
public class FileChecker
{
    /**
     * Checks the file can be written to
     */
    public static boolean isFileWritable(Path file, int counterIndex)
    {
        //File has been deleted since it was detected
        if (!Files.exists(file))
        {
            // A file deleted since it was found is reported without a stack trace. The error is
            // counted, and false is returned so the caller skips it.
            List<String> msgs = new ArrayList<>();
            msgs.add(InfoMessage.MSG_FILE_DOES_NOT_EXIST.getMsg(file));
            msgs.addAll(Permissions.displayPermissions(file));
            Errors.addErrorWithoutStackTrace(msgs);
            Counters.getErrors().getCounter().incrementAndGet();
            // counterIndex comes from the caller and selects which progress counter is refreshed.
            SongKong.refreshProgress(counterIndex);
            return false;
        }

        //On Windows check to see if the read-only flag has been set upfront so can use this information to give more accurate
        // error message to the user when file cannot be updated
        if ((Platform.isWindows()) && !file.toFile().canWrite())
        {
            // The DOS attribute read happens only on Windows and only when canWrite is false, so
            // files that are writable skip it.
            DosFileAttributes dosAttr = null;
            try
            {
                dosAttr = Files.readAttributes(file, DosFileAttributes.class);

                if (dosAttr.isReadOnly())
                {
                    Files.getFileAttributeView(file, DosFileAttributeView.class);
                    MainWindow.logger.warning("ReadOnlyAttributeSet:" + file);
                    String msg = InfoMessage.MSG_FILE_READ_ONLY_FLAG.getMsg(file);
                    Errors.addErrorWithoutStackTrace(msg);
                    Counters.getErrors().getCounter().incrementAndGet();
                    SongKong.refreshProgress(counterIndex);
                    return false;
                }
            }
            //Could not read the attributes, fall through to the writable check
            catch (IOException ioe)
            {

            }
        }

        //File is not writable.
        if (!Files.isWritable(file))
        {
            // This check runs before the regular-file test, so a path that is both not writable
            // and not regular is reported as not writable.
            MainWindow.logger.warning("FileNotWritable:" + file);
            List<String> msgs = new ArrayList<>();
            msgs.add(InfoMessage.MSG_FILE_NOT_WRITABLE.getMsg(file));
            msgs.addAll(Permissions.displayPermissions(file));
            Errors.addErrorWithoutStackTrace(msgs);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(counterIndex);
            return false;
        }

        //Dont analyse if not a regular file
        if (!Files.isRegularFile(file))
        {
            MainWindow.logger.warning("FilesNotRegular:" + file);
            List<String> msgs = new ArrayList<>();
            msgs.add(InfoMessage.MSG_FILE_NOT_REGULAR.getMsg(file));
            msgs.addAll(Permissions.displayPermissions(file));
            Errors.addErrorWithoutStackTrace(msgs);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(counterIndex);
            return false;
        }

        // True only if the file exists, has no Windows read-only flag, is writable and is a
        // regular file.
        return true;
    }

    /**
     * This is the same Windows read-only test as in isFileWritable but with no reporting. An
     * IOException while reading attributes gives false.
     */
    private boolean isReadOnlyFile(Path file)
    {
        //On Windows check to see if the read-only flag has been set
        if ((Platform.isWindows()) && !file.toFile().canWrite())
        {
            DosFileAttributes dosAttr = null;
            try
            {
                dosAttr = Files.readAttributes(file, DosFileAttributes.class);

                if (dosAttr.isReadOnly())
                {
                    return true;
                }
            }
            //Could not read the attributes, treat as not read-only
            catch (IOException ioe)
            {

            }
        }
        return false;
    }
}

/*
 * Decides whether a file can be rewritten. It checks in turn that the file exists, that on Windows
 * it lacks the DOS read-only flag, that it is writable, and that it is a regular file. The first
 * failing check records an error with a file-specific message, increments the shared error
 * counter, refreshes progress for the given counter index and returns false. Only a file passing
 * every check returns true. The private helper repeats the Windows read-only test without
 * reporting anything.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.Permissions;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.DosFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class FileChecker  {

    /**
     * Various conditions where we can't write to the file and so should skip it.
     */
    public static boolean isFileWritable(Path file, int counterIndex)
    {
        //Ignore any files that no longer exist
        if(!Files.exists(file))
        {
            // The message is followed by the path's permission details, and the whole list is
            // reported as one error entry without a stack trace.
            List<String> msgs = new ArrayList<String>();
            msgs.add(InfoMessage.MSG_FILE_DOES_NOT_EXIST.getMsg(file));

            msgs.addAll(Permissions.displayPermissions(file));

            Errors.addErrorWithoutStackTrace(msgs);
            // Each rejection updates the error counter and progress here, so callers need only act
            // on the false result.
            Counters.getErrors().increment();
            SongKong.refreshProgress(counterIndex);
            return false;
        }
        //Ignore any files that can't be written to
        if(Platform.isWindows())
        {
            // The DOS attributes are read only when Java reports the file unwritable, so the user
            // gets the more specific read-only-flag message. If reading them throws IOException,
            // the generic writability check below still runs.
            if(!file.toFile().canWrite())
            {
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
                        Counters.getErrors().increment();
                        SongKong.refreshProgress(counterIndex);
                        return false;
                    }
                }
                catch (IOException e)
                {

                }
            }
        }
        // Existence is checked first so a missing file gets its own message. A writable directory
        // passes this check and is caught by the regular-file check below.
        if(!Files.isWritable(file))
        {
            MainWindow.logger.warning("FileNotWritable:" + file);
            List<String> msgs = new ArrayList<String>();
            msgs.add(InfoMessage.MSG_FILE_NOT_WRITABLE.getMsg(file));

            msgs.addAll(Permissions.displayPermissions(file));

            Errors.addErrorWithoutStackTrace(msgs);
            Counters.getErrors().increment();
            SongKong.refreshProgress(counterIndex);
            return false;
        }

        if(!Files.isRegularFile(file))
        {
            MainWindow.logger.warning("FilesNotRegular:" + file);
            List<String> msgs = new ArrayList<String>();
            msgs.add(InfoMessage.MSG_FILE_NOT_REGULAR.getMsg(file));

            msgs.addAll(Permissions.displayPermissions(file));

            Errors.addErrorWithoutStackTrace(msgs);
            Counters.getErrors().increment();
            SongKong.refreshProgress(counterIndex);
            return false;
        }
        return true;
    }

    /**
     * Returns true only on Windows, when the file is unwritable and its DOS read-only attribute is
     * set. Every other case, including a failed attribute read, yields false.
     */
    private boolean isReadOnlyFile(Path file)
    {
        //Ignore any files that can't be written to
        if(Platform.isWindows())
        {
            if(!file.toFile().canWrite())
            {
                DosFileAttributes dosAttr;
                try
                {
                    dosAttr = Files.readAttributes(file, DosFileAttributes.class);
                    if (dosAttr.isReadOnly())
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                catch (IOException e)
                {
                    return false;
                }
            }
        }
        return false;
    }

}

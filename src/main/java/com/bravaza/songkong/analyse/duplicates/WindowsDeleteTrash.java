/*
 * Deletes a file by moving it to the Windows recycle bin through JNA's W32FileUtils, which is
 * reached only by reflection. If the class or its methods cannot be loaded, or the bin is
 * unavailable, or the move throws, the file is deleted permanently with File.delete. The return
 * value is true after a move that does not throw, otherwise whatever File.delete reports.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.File;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Deletes a file to the trash on Windows.
 *
 * Checks if the system has the concept of trash, then calls the moveToTrash method.
 * If trash is unavailable or moving fails the file is deleted completely.
 */
public class WindowsDeleteTrash
{
    /**
     * Returns true when the move call completes without throwing, otherwise the boolean from
     * File.delete.
     */
    public boolean deleteTrash(File file)
    {
        // Declared as a boxed Boolean because the reflective call returns an Object. It is unboxed
        // by the check after the try block.
        Boolean isHasTrash = false;
        boolean result = false;
        Object instance = null;
        Class<?> windowsFileUtilsClass = null;

        try
        {
            // Loaded by name so that it is used only when the JNA platform classes are on the
            // classpath at run time.
            windowsFileUtilsClass = Class.forName("com.sun.jna.platform.win32.W32FileUtils");

            Method instanceClassMethod = windowsFileUtilsClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null target.
            instance = instanceClassMethod.invoke(null);

            Method instanceHasTrashMethod = windowsFileUtilsClass.getMethod("hasTrash");
            // Passing null as the argument array calls the no-argument hasTrash on the instance
            // obtained above.
            isHasTrash = (Boolean)instanceHasTrashMethod.invoke(instance, null);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // Any failure while finding the class or checking for a bin skips the bin and deletes
            // the file permanently.
            return file.delete();
        }

        if (isHasTrash)
        {
            try
            {
                // moveToTrash takes an array of files, so the single file is wrapped in a
                // one-element array.
                File files[] = new File[1];
                files[0] = file;

                Method instanceMoveMethod = windowsFileUtilsClass.getMethod("moveToTrash", File[].class);
                // The array is wrapped in an Object[] so reflection passes it as the one File[]
                // argument instead of spreading it into separate arguments.
                instanceMoveMethod.invoke(instance, new Object[]{files});

                // Reached only if invoke returned normally. The method's own return value, if any,
                // is not examined.
                result = true;
            }
            catch(NoClassDefFoundError ncde)
            {
                MainWindow.logger.log(Level.SEVERE,InfoMessage.MSG_UNABLE_TO_MOVE_TO_TRASH.getMsg() + ncde.getMessage(),ncde);
                // Caught separately because NoClassDefFoundError is an Error, not an Exception. A
                // class missing during the move still falls back to permanent deletion.
                result = file.delete();
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                result = file.delete();
            }
        }
        else
        {
            // With no bin available, the file is removed permanently.
            result = file.delete();
        }
        return result;
    }
}

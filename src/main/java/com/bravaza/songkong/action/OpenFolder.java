/*
 * Shows a folder chooser that starts from the main window's folder field, and passes the chooser
 * to FileMapping.encodeFileSelection. Off macOS, one Swing JFileChooser is built lazily and
 * reused, and it allows several directories at once. On macOS a fresh AWT FileDialog is put into
 * directory mode through a system property, which is set only while the dialog is open.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import javax.swing.JFileChooser;

/**
 * Open Folder
 */
public class OpenFolder
{
    /**
     * Built once by init and reused by every later showWindowsFolder call.
     */
    private static JFileChooser chooser;

    public static void init()
    {
        chooser = new JFileChooser();
        chooser.setLocale(Locale.getDefault());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setCurrentDirectory(new File(FileMapping.decodeFileSelectionForInitOpenFolder(SongKong.mainWindow.getFolderField().getText())));
    }

    /**
     * Starts windows chooser
     */
    public static void showWindowsFolder()
    {
        if (chooser == null)
        {
            init();
        }
        // The start directory is reset from the folder field on each call, because init sets it
        // only once.
        chooser.setCurrentDirectory(new File(FileMapping.decodeFileSelectionForInitOpenFolder(SongKong.mainWindow.getFolderField().getText())));
        int result = chooser.showOpenDialog(SongKong.mainWindow.frame);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            // Only an approved dialog is passed on; cancel or error skips encoding.
            FileMapping.encodeFileSelection(chooser);
        }
    }

    /**
     * Accepts only directories, so the AWT dialog lists folders.
     */
    static class FolderFilter implements FilenameFilter
    {
        public boolean accept(File directory, String name)
        {
            return new File(directory, name).isDirectory();
        }
    }

    /**
     * Starts OSX specific Folder Chooser, using AWT rather than SWING
     */
    public static void showOSXFolder()
    {
        System.setProperty("apple.awt.fileDialogForDirectories", "true");
        FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);
        chooser.setFilenameFilter(new OpenFolder.FolderFilter());
        chooser.setMultipleMode(true);
        chooser.setDirectory(FileMapping.decodeFileSelectionForInitOpenFolder(SongKong.mainWindow.getFolderField().getText()));
        chooser.setMode(FileDialog.LOAD);
        chooser.setVisible(true);
        // FileDialog is modal, so setVisible returns only after the dialog closes, and only then
        // is the property switched back.
        System.setProperty("apple.awt.fileDialogForDirectories", "false");
        // This runs whatever the dialog's outcome, including cancel.
        FileMapping.encodeFileSelection(chooser);
    }
}

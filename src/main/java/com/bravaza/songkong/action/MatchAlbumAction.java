/*
 * Runs the match album task through SongKongPrimaryTaskAction. It adds a folder-selection check
 * that rejects an empty folder field, or a selection that FileMapping reports as unsuitable.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.AbstractMessagePopupDisplayer;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Action to run MatchAlbum
 */
public class MatchAlbumAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public MatchAlbumAction()
    {
        super(new MatchAlbumTaskDetail());
    }

    /**
     * Returns true, after telling the user why, when the task must not start; returning false lets
     * it proceed.
     */
    @Override
    public boolean isProblemWithFoldersSelected()
    {
        if (SongKong.mainWindow.getFolderField().getText().length() == 0)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, taskDetail.getNoFolderMessage());
            return true;
        }

        // A non-null result is the error text to show; null means the selection suits album
        // matching.
        String errorMsg = FileMapping.matchAlbumFileSelection(SongKong.mainWindow.getFolderField().getText());
        if (errorMsg != null)
        {
            AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, errorMsg);
            return true;
        }
        return false;
    }
}

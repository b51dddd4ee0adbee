/*
 * Folder-grouped Edit Songs page, built on the generic by-folder section with the Edit Songs
 * title; it is never a preview.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.Callable;

/**
 * Create Report List by Folder
 */
public class EditByFolderSection extends ReportByFolderSection implements Callable<Boolean> {

    /**
     * Takes reportBase before the id, the reverse of the album sections' constructors; the menu is
     * read from the current EditSongsReport.
     */
    public EditByFolderSection(String reportBase,int currentReportId) {
        super(reportBase,currentReportId, InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(), EditSongsReport.getInstance().getMenuItems());
    }

    public boolean isPreview() {
        return false;
    }


}

/*
 * Album-grouped Edit Songs page, built on the generic by-album section with the Edit Songs title;
 * it is never a preview.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.reports.groupings.ReportByAlbumSection;
import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.Callable;

/**
 * Create Report List by Album
 */
public class EditByAlbumSection extends ReportByAlbumSection implements Callable<Boolean> {

    public EditByAlbumSection(int currentReportId,String reportBase) {
        // The current EditSongsReport must already be set, because its menu is read here.
        super(reportBase,currentReportId, InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(), EditSongsReport.getInstance().getMenuItems());
    }

    public boolean isPreview() {
        return false;
    }

}

/*
 * Album-artist then album grouped Edit Songs page, built on the generic grouping section with the
 * Edit Songs title; it is never a preview.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.Callable;

/**
 * Create Report List by Artist and Album
 */
public class EditByArtistAlbumSection extends ReportByAlbumArtistAlbumSection implements Callable<Boolean> {

    public EditByArtistAlbumSection(int currentReportId,String reportBase) {
        // The menu comes from the current EditSongsReport, which must already be set.
        super(reportBase,currentReportId, InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(), EditSongsReport.getInstance().getMenuItems());
    }
    public boolean isPreview() {
        return false;
    }

}

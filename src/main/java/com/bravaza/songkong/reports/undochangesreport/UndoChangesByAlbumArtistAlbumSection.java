/*
 * Groups the Undo Changes report by album artist and album, giving the parent the Undo Changes
 * title and the UndoChangesReport menu. The constructor takes the id first but passes the base
 * first to the parent.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.Callable;

public class UndoChangesByAlbumArtistAlbumSection extends ReportByAlbumArtistAlbumSection implements Callable<Boolean>
{
    public UndoChangesByAlbumArtistAlbumSection(int currentReportId,String reportBase)
    {
        super(reportBase,currentReportId,InfoMessage.MSG_UNDO_CHANGES_REPORT_TITLE.getMsg(),UndoChangesReport.getInstance().getMenuItems());
    }

    @Override
    public boolean isPreview()
    {
        return false;
    }
}

/*
 * Report section for the undo-changes report, built on the album-artist/album section base and
 * given its title and menu items from the undo-changes report singleton; it can also run as a
 * Boolean task.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.text.InfoMessage;

import java.util.concurrent.Callable;

public class UndoChangesByArtistAlbumSection extends ReportByAlbumArtistAlbumSection  implements Callable<Boolean>
{
    public UndoChangesByArtistAlbumSection(int currentReportId, String reportBase)
    {
        super(reportBase, currentReportId, InfoMessage.MSG_UNDO_CHANGES_REPORT_TITLE.getMsg(), UndoChangesReport.getInstance().getMenuItems());
    }

    /**
     * Always reports itself as not a preview.
     */
    @Override
    public boolean isPreview()
    {
        return false;
    }
}

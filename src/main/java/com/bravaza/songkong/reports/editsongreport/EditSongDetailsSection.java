package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.text.InfoMessage;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

/**
 * Creates the section containing all the details of the songs analysed
 *
 */
public class EditSongDetailsSection extends SongDetailsSection implements Callable<Boolean> {


    public EditSongDetailsSection(int currentReportId, String reportBase, AbstractTaskDetail taskDetail) {
        super(currentReportId,reportBase, InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg(),taskDetail);
    }

    /**
     * @return menu items of the current Edit Songs report
     */
    protected ContainerTag getMenuItems() {
        // Looked up from the current report on each call rather than stored, so it reflects
        // whichever report is current at render time.
        return EditSongsReport.getInstance().getMenuItems();
    }

    /**
     * Always false: these sections are never treated as a preview.
     */
    public boolean isPreview() {
        return false;
    }
}

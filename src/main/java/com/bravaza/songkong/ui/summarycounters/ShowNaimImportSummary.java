/*
 * Shows the counters summary dialog for the Naim import task. Its rows are files loaded, AllMusic
 * matches, an optional artwork row, saved, done and errors, with a link to the task's report.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowNaimImportSummary extends ShowCountersSummary {

    public ShowNaimImportSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getSongMatchedAllMusicGuide());
        // The found-artwork row appears only when artwork modification is enabled at the time the
        // dialog is built.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
            counters.add(Counters.getFoundArtwork());
        }
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        // Set before setupDialog, which builds one row per counter in this order.
        setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }

}

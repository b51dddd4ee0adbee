package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

/**
 * After undo changes has occurred, details of how many songs affected etc
 */
public class ShowUndoChangesSummary extends ShowCountersSummary {

    /**
     * After undo changes has completed
     *
     * @param taskDetail details of the completed task
     */
    public ShowUndoChangesSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        // A fixed set of counters, unlike the watch folder summary, which varies with user
        // options; the list order is the order handed to setCounters.
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getRevertSongs());
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getFileRenamed());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        setCounters(counters);
        // Counters are set first so they are in place before setupDialog runs with the report
        // file.
        setupDialog(taskDetail.getReport().getFile());
    }
}

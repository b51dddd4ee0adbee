/*
 * Builds the summary dialog shown after a watch folder run: the constructor chooses which counters
 * to show, in a fixed order, from the user options set at the moment it runs, passes the list to
 * setCounters and then calls setupDialog with the report's file. The summary message is replaced
 * with an empty label.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * After Watch Folder analysis has fired
 */
public class ShowWatchFolderSummary extends ShowCountersSummary {

    @Override
    protected  JLabel summaryMessage() {
        return new JLabel("");
    }

    /**
     * After Watch Folder analysis has completed
     *
     * @param taskDetail details of the completed task
     */
    public ShowWatchFolderSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);

        List<Counter> counters = new ArrayList<Counter>();
        // Loaded, saved, renamed, done and errors are always listed; the match counters between
        // them appear only when their option is on. For example, with only artwork enabled the
        // list is loaded, artwork, saved, renamed, done, errors.
        counters.add(Counters.getFileLoaded());
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            counters.add(Counters.getGroupMatchedMusicBrainz());
            counters.add(Counters.getSongMatchedMusicBrainz());
            counters.add(Counters.getSongOnlyMatchedMusicBrainz());
            counters.add(Counters.getSongOnlyMatchedAcoustid());
        }
        // The Discogs counters appear if either Discogs option is on.
        if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() || UserOption.IS_USE_DISCOGS.getBooleanValue()) {
            counters.add(Counters.getGroupMatchedDiscogs());
            counters.add(Counters.getSongMatchedDiscogs());
        }
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
            counters.add(Counters.getFoundArtwork());
        }
        if (UserOption.IS_MODIFY_BPM.getBooleanValue()) {
            counters.add(Counters.getSongAcousticBrainz());
        }

        counters.add(Counters.getFileSaved());
        counters.add(Counters.getFileRenamed());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }
}

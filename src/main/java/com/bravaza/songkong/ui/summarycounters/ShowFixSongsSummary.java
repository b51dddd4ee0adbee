/*
 * Builds the fix-songs summary dialog, whose counter rows depend on user options read at
 * construction time. Files loaded, fingerprinted and already matched always come first, and files
 * saved, done and errors always come last.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.ArrayList;
import java.util.List;

public class ShowFixSongsSummary extends ShowCountersSummary {

    public ShowFixSongsSummary(AbstractTaskDetail taskDetail) {
        super(taskDetail);
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getSongFingerprint());
        counters.add(Counters.getAlreadyMatched());
        // The MusicBrainz matching rows, including the two AcoustID rows, appear only when
        // MusicBrainz searching is on.
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) {
            counters.add(Counters.getGroupMatchedMusicBrainz());
            counters.add(Counters.getSongMatchedMusicBrainz());
            counters.add(Counters.getSongOnlyMatchedMusicBrainz());
            counters.add(Counters.getSongMatchedAcoustidAlbum());
            counters.add(Counters.getSongOnlyMatchedAcoustid());
        }
        // The Discogs group and song rows appear if Discogs is either searched or used.
        if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() || UserOption.IS_USE_DISCOGS.getBooleanValue()) {
            counters.add(Counters.getGroupMatchedDiscogs());
            counters.add(Counters.getSongMatchedDiscogs());
        }
        // The artwork row appears only when artwork modification is enabled.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
            counters.add(Counters.getFoundArtwork());
        }
        // The AcousticBrainz row needs both MusicBrainz searching and BPM modification; with only
        // one of the two on, it is left out.
        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue() && UserOption.IS_MODIFY_BPM.getBooleanValue()) {
            counters.add(Counters.getSongAcousticBrainz());
        }
        // These closing rows are added whatever the options, so they always end the table.
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());
        setCounters(counters);
        setupDialog(taskDetail.getReport().getFile());
    }
}

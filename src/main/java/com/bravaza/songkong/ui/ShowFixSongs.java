/*
 * Summary dialog for a fix-songs run whose rows depend on user preferences. Only the match sources
 * and options enabled for the run appear, placed between fixed leading rows (loaded,
 * fingerprinted, already matched) and fixed trailing rows (saved, renamed, done, errors). It links
 * the fix-songs report and, when the buttons are built, may open it according to the
 * report-on-finish preference.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.multiselectoption.ReportActionOnFinish;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.FixSongsReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Display Fix Songs counter information
 */
public class ShowFixSongs extends ShowCounters
{
    public ShowFixSongs()
    {
        List<Counter> counters = new ArrayList<Counter>();
        counters.add(Counters.getFileLoaded());
        counters.add(Counters.getSongFingerprint());
        counters.add(Counters.getAlreadyMatched());
        // Rows appear in the order they are added; for example, with only MusicBrainz searching
        // and artwork enabled the dialog has 13 rows: three leading, five MusicBrainz and
        // AcoustID, found artwork, then four trailing.
        if(UserPreferences.getInstance().isSearchMusicBrainz())
        {
            counters.add(Counters.getGroupMatchedMusicBrainz());
            counters.add(Counters.getSongMatchedMusicBrainz());
            counters.add(Counters.getSongOnlyMatchedMusicBrainz());
            counters.add(Counters.getSongMatchedAcoustidAlbum());
            counters.add(Counters.getSongOnlyMatchedAcoustid());
        }
        if(UserPreferences.getInstance().isParseAmg())
        {
            counters.add(Counters.getSongMatchedAllMusicGuide());
        }
        if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs())
        {
            counters.add(Counters.getGroupMatchedDiscogs());
            counters.add(Counters.getSongMatchedDiscogs());
        }
        if(UserPreferences.getInstance().isModifyArtwork())
        {
            counters.add(Counters.getFoundArtwork());
        }
        // The AcousticBrainz row needs both MusicBrainz searching and the acoustic analysis
        // option.
        if(UserPreferences.getInstance().isSearchMusicBrainz() && UserPreferences.getInstance().isModifyAcousticAnalysisOption())
        {
            counters.add(Counters.getSongAcousticBrainz());
        }
        counters.add(Counters.getFileSaved());
        counters.add(Counters.getFileRenamed());
        counters.add(Counters.getDone());
        counters.add(Counters.getErrors());

        setCounters(counters);
        setupDialog(FixSongsReport.getInstance().getFile());
    }

    public void setupButtons()
    {
        super.setupButtons();

        OpenRecentReportsAction.getInstance().addToRecentList(FixSongsReport.getInstance().getFile());
        if(UserPreferences.getInstance().getReportActionOnFinish()== ReportActionOnFinish.ALWAYS.ordinal())
        {
            showReports();
        }
        else if(UserPreferences.getInstance().getReportActionOnFinish()==ReportActionOnFinish.MAYBE.ordinal())
        {
            // Under MAYBE the report opens if any file was saved or renamed, so a run that writes
            // nothing leaves it closed.
            if(Counters.getFileSaved().getCounter().intValue()>0 || Counters.getFileRenamed().getCounter().intValue()>0)
            {
                showReports();
            }
        }
    }

}

/*
 * Builds the summary bar chart for the fix-songs report from the global processing counters, one
 * bar per stage of loading, matching, saving and completion. addBarsToChart reads the counters and
 * adds bars according to user options, licence type, preview mode and the current task. It puts
 * labels into the inherited xLabelMap and series into the inherited chart. outputChartData then
 * writes that state as pretty-printed JSON between the chart start and end markers, so bars must
 * be added before output for them to appear.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.canvasjs.Data;
import com.bravaza.songkong.reports.canvasjs.DataPoints;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

/**
 * Produce simple bar chart about level of matches found during processing
 */
public class FixSongsSummaryChart extends Chart
{

    /**
     * Serves both as the chart name and as the identifier passed to outputChartStart.
     */
    public static final String SUMMARY = "summary";

    public String getChartName()
    {
        return SUMMARY;
    }

    /**
     * Outputs the summary bar chart data
     */
    public void outputChartData(StringBuilder sb)
    {

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        outputChartStart(sb, SUMMARY);
        // Gson pretty printing indents with two spaces per level, and this replacement turns each
        // pair into four. A value nested two levels deep therefore moves from four spaces to
        // eight.
        sb.append(gson.toJson(xLabelMap).replaceAll("  ", "    "));
        outputChartStart2(sb, "summary_chart");
        sb.append(gson.toJson(barChart).replaceAll("  ", "    "));
        outputChartEnd(sb);

    }

    /**
     * Title
     */
    public ContainerTag outputTitle()
    {
        return TagCreator.h4("Summary");
    }

    public void addBarsToChart()
    {
        // All counters are read once up front, so the bars reflect a single snapshot even if
        // processing counters keep changing.
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsAlreadyMatched = Counters.getAlreadyMatched().getCount();
        int songsMatchedToRelease = Counters.getSongMatchedRelease().getCount();
        int songsMatchedToMusicBrainz = Counters.getSongMatchedMusicBrainz().getCount();
        int songOnlyMatch = Counters.getSongOnlyMatchedMusicBrainz().getCount();
        int songsAcoustidOnlyMatch = Counters.getSongOnlyMatchedAcoustid().getCount();
        int songsMatchedToAcoustidRelease = Counters.getSongMatchedAcoustidAlbum().getCount();
        int songsMatchedToDiscogs = Counters.getSongMatchedDiscogs().getCount();
        int songsMatchedToArtwork = Counters.getFoundArtwork().getCount();
        int songsMatchedToAcousticBrainz = Counters.getSongAcousticBrainz().getCount();
        int songsSaved = Counters.getFileSaved().getCount();
        int songsRenamed = Counters.getFileRenamed().getCount();

        addChartDataBar(songsLoaded, TextLabel.CHART_LOADED.getMsg());

        // The album bar combines songs matched to a release in this run with songs that were
        // already matched. For example, 40 new release matches and 10 already-matched songs give a
        // bar of 50.
        addChartDataBar((songsMatchedToRelease + songsAlreadyMatched), TextLabel.AUDIOTAGNAME_ALBUM.getMsg());

        if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
        {
            // The MusicBrainz bar is built by hand on the first data series instead of through
            // addChartDataBar. This lets the stacked series below share its x position, given by
            // getBarChartCounter.
            getChart().getData().get(0).getDataPoints().add(new DataPoints(getBarChartCounter(), songsMatchedToMusicBrainz, TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()));
            xLabelMap.put(String.valueOf(getBarChartCounter()), TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg());
            // Each stacked series is created only when its count is positive, so a zero count adds
            // no series and no legend entry. Every stacked series uses the same counter value, so
            // the series pile onto the MusicBrainz bar.
            if(songOnlyMatch>0)
            {
                Data chartDataBarStacked = new Data();
                chartDataBarStacked.setColor("#758ba8");
                chartDataBarStacked.setType("stackedBar");
                chartDataBarStacked.setLegendText(TextLabel.CHART_MUSICBRAINZ_SONG.getMsg());
                chartDataBarStacked.setShowInLegend(true);
                getChart().getData().add(chartDataBarStacked);
                chartDataBarStacked.getDataPoints().add(new DataPoints(getBarChartCounter(), songOnlyMatch, TextLabel.CHART_MUSICBRAINZ_SONG.getMsg()));
            }

            if(songsMatchedToAcoustidRelease>0)
            {
                Data chartDataBarStacked2 = new Data();
                chartDataBarStacked2.setColor("#96b8ef");
                chartDataBarStacked2.setType("stackedBar");
                chartDataBarStacked2.setLegendText(TextLabel.CHART_ACOUSTID_ALBUM.getMsg());
                chartDataBarStacked2.setShowInLegend(true);
                getChart().getData().add(chartDataBarStacked2);
                chartDataBarStacked2.getDataPoints().add(new DataPoints(getBarChartCounter(), songsMatchedToAcoustidRelease, TextLabel.CHART_ACOUSTID_ALBUM.getMsg()));
            }

            if(songsAcoustidOnlyMatch>0)
            {
                Data chartDataBarStacked3 = new Data();
                chartDataBarStacked3.setColor("#5c697e");
                chartDataBarStacked3.setType("stackedBar");
                chartDataBarStacked3.setLegendText(TextLabel.CHART_ACOUSTID_SONG.getMsg());
                chartDataBarStacked3.setShowInLegend(true);
                getChart().getData().add(chartDataBarStacked3);
                chartDataBarStacked3.getDataPoints().add(new DataPoints(getBarChartCounter(), songsAcoustidOnlyMatch, TextLabel.CHART_ACOUSTID_SONG.getMsg()));
            }
            // The counter is advanced only after the base point and all stacked points have been
            // added. Advancing it earlier would place the stacked series on the next bar.
            incBarChartCounter();
        }

        if (   UserOption.IS_USE_DISCOGS.getBooleanValue()
            || UserOption.IS_SEARCH_DISCOGS.getBooleanValue())
        {
            addChartDataBar(songsMatchedToDiscogs, TextLabel.CHART_DISCOGS.getMsg());
        }

        // The preference is stored as an int, so it is compared with the enum ordinals. Artwork is
        // shown only when artwork modification is on and either a search is enabled or
        // already-matched songs are updated or partially rematched.
        if ((   UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()
             || UserOption.IS_SEARCH_DISCOGS.getBooleanValue()
             || UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()
             || UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH_IF_PARTIAL.ordinal()
            )
            && UserOption.IS_MODIFY_ARTWORK.getBooleanValue()
        )
        {
            addChartDataBar(songsMatchedToArtwork, TextLabel.CHART_ARTWORK.getMsg());
        }

        // The AcousticBrainz bar needs a qualifying licence, MusicBrainz searching and BPM
        // modification all at once.
        if ((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite())
            && UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()
            && UserOption.IS_MODIFY_BPM.getBooleanValue())
        {
            addChartDataBar(songsMatchedToAcousticBrainz, TextLabel.CHART_ACOUSTICBRAINZ.getMsg());
        }

        // Preview runs reuse the saved and renamed counts but label them with preview messages.
        // The rename bar appears only for the WATCH_SONGS and MATCH_ALBUM tasks, in both branches.
        if(AbstractModifySongsController.isPreview())
        {
            addChartDataBar(songsSaved, InfoMessage.MSG_SONGS_SAVED_IF_NOT_PREVIEW.getMsg());
            if(SongKong.currentTask== CurrentTask.WATCH_SONGS || SongKong.currentTask== CurrentTask.MATCH_ALBUM)
            {
                addChartDataBar(songsRenamed, InfoMessage.MSG_SONGS_RENAMED_PREVIEW.getMsg());
            }
        }
        else
        {
            addChartDataBar(songsSaved, TextLabel.CHART_SAVED.getMsg());
            if(SongKong.currentTask== CurrentTask.WATCH_SONGS || SongKong.currentTask== CurrentTask.MATCH_ALBUM)
            {
                addChartDataBar(songsRenamed, TextLabel.CHART_RENAMED.getMsg());
            }
        }

        // The done bar is added unconditionally and last, so it always closes the chart.
        addChartDataBar(songsDone, TextLabel.CHART_DONE.getMsg());

    }

}

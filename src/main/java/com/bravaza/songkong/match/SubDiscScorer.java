/*
 * Matches a group of songs against a single disc of a release and returns the filled score, or
 * null when there is no match. calcReleaseScore groups the songs by medium with the inherited
 * groupByMedium. Only when they all fall on exactly one medium does it work out that disc's
 * starting track offset and pass the disc to the inherited processDisc, which fills the shared
 * releaseScore field. The match is accepted when short albums are allowed or every song got a
 * track; otherwise the songs still in songsToMatch are logged.
 */
package com.bravaza.songkong.match;

import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only call for releases that have lots of tracks sorted by disc
 */
public class SubDiscScorer extends BoxSetScorer
{

    public SubDiscScorer(SongGroup songGroup, List<Song> songs, Release release, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask, boolean isClassical)
    {
        super(songGroup, songs, release, isAllowShortAlbums,  stats, cancelableTask, isClassical);
    }


    /**
     * Attempt to match the songs against the tracks of a single disc of the release.
     * <p/>
     * Unless short albums are allowed every song has to be given a matching track on this release
     *
     * @return the score, or null if no match
     */
    public Score calcReleaseScore()
    {
        // A new score object is assigned on each call, so results from an earlier call are not
        // reused by processDisc.
        releaseScore = new LargeMultiDiscReleaseScore(songGroup, release, stats, songs);
        Map<Integer, List<Song>> mediumNoSongsMap = new LinkedHashMap<Integer, List<Song>>();

        groupByMedium(mediumNoSongsMap, songGroup);

        //Can only proceed if the songs map to a single disc
        if (mediumNoSongsMap.keySet().size() == 1)
        {
            // Here the map holds exactly one key, the disc all the songs were grouped onto. It is
            // used as a zero-based index into the release's medium list.
            Integer mediumPos = mediumNoSongsMap.keySet().iterator().next();

            // Sums the track counts of all earlier mediums and passes the total to processDisc as
            // the offset. For example, mediumPos 2 with earlier discs of 12 and 10 tracks gives an
            // offset of 22.
            int mediumOffset = 0;
            for (int count = 0; count < mediumPos; count++)
            {
                Medium medium = release.getMediumList().getMedium().get(count);
                mediumOffset += medium.getTrackList().getDefTrack().size();
            }
            Medium medium = release.getMediumList().getMedium().get(mediumPos);
            // A stop or cancel request skips matching entirely and falls through to return null.
            if (!SongKong.isStopTask() && !cancelableTask.isCancelTask())
            {
                processDisc(medium, mediumPos, mediumOffset, mediumNoSongsMap.get(mediumPos));

                if (releaseScore.getResults() != null && releaseScore.getResults().isEmpty() == false)
                {
                    MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Total Matched:" + releaseScore.getResults().keySet().size() + " from " + songs.size());
                    MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Total Matched:" + releaseScore.getResults().keySet().size() + " from " + songs.size());
                    // The match is kept only if short albums are allowed or the number of matched
                    // songs equals the number of songs given. For example, 9 matched from 10 is
                    // rejected unless short albums are allowed.
                    if (isAllowShortAlbums || releaseScore.getResults().keySet().size() == songs.size())
                    {
                        return releaseScore;
                    }
                    else
                    {
                        MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Failed to Match:" + songsToMatch.size() + " songs");
                        for (Song song : songsToMatch)
                        {
                            MainWindow.logger.severe(release.getId() + ":" + release.getTitle() + ":No Match for:" + song.getRecNo() + ":" + song.getFilename());
                            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":No Match for:" + song.getRecNo() + ":" + song.getFilename());
                        }
                    }
                }
            }
        }
        else
        {
            // Songs spread over more than one medium, or over none, are not scored here; only a
            // message is logged.
            MainWindow.userInfoLogger.severe("----"+songGroup.getShortKey() + ":Unable to determine Discno for grouping:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle());
        }
        // Reached on every failed path: no single disc, cancellation, null or empty results, or an
        // incomplete match when short albums are not allowed.
        return null;
    }


}

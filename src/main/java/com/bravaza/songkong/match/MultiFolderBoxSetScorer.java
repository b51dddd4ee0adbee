package com.bravaza.songkong.match;

import com.google.common.base.Supplier;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This extends boxSetScorer.It is used when there are multiples subfolders within the parent folder and these
 * subfolders likely to be individual discs
 */
public class MultiFolderBoxSetScorer extends BoxSetScorer {

    /*If greater than this then assume that we are trying to match too many songs to single disc probably accidental*/
    private static final int MAX_NO_SONGS_TO_MATCH_TO_ONE_DISC_OF_RELEASE = 100;

    /* Stores songsFiles grouped into folders based on the disc number already been set in these songs*/
    private Map<Integer, List<Song>> mediumSongs = new LinkedHashMap<Integer, List<Song>>();

    /* Stores songFiles groups into all songFiles that contain the same number of tracks grouped within sub
     * folders, use as fallback when disc number not set in songs and when subfolder name not meaningful */
    private ListMultimap<Integer, FolderWithSongs> subFolderCountSongs = Multimaps.newListMultimap(Maps.<Integer, Collection<FolderWithSongs>>newTreeMap(), new Supplier<List<FolderWithSongs>>() {
        // Each new key gets its own ArrayList. The TreeMap backing makes values() walk folders by
        // ascending song count, keeping insertion order within one count.
        @Override
        public List<FolderWithSongs> get() {
            return Lists.newArrayList();
        }
    }
    );

    public MultiFolderBoxSetScorer(SongGroup songGroup, List<Song> songs, Release release, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask, boolean isClassical) {
        super(songGroup, songs, release, isAllowShortAlbums, stats, cancelableTask, isClassical);
    }

    /**
     * Attempt to match a disc to a subfolder, if subfolder has same no of songs as the disc
     * 
     * @param medium
     * @param mediumPos
     * @param mediumOffset
     * @param mediumTrackCount
     * @return true if a subfolder matched the disc
     */
    private boolean matchDiscToSubFoldersWithSameSongCount(Medium medium, int mediumPos, int mediumOffset, int mediumTrackCount) {
        // Only folders whose song count equals the disc's track count. A count with no folders
        // yields an empty list, so the loop simply does nothing.
        List<FolderWithSongs> subFolderLists = subFolderCountSongs.get(mediumTrackCount);
        for (FolderWithSongs fws : subFolderLists) {
            if ((SongKong.isStopTask() || cancelableTask.isCancelTask())) {
                return false;
            }
            if (fws.getSongs().size() > 0)  //It may be that all tracks have disc-numbers set so we dont have any songs in any unnumbered-disc groupings
            {
                processDisc(medium, mediumPos, mediumOffset, fws);
                // Stops at the first folder that gives this disc non-empty results. Later folders
                // with the same count are not tried.
                if (releaseScore.isResults(mediumPos) && !releaseScore.getResults(mediumPos).isEmpty()) {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":Disc:" + mediumPos + ":Matched:" + fws.getPath());
                    return true;
                }
                MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":Disc:" + mediumPos + ":NotMatched:" + fws.getPath());
            }
        }
        return false;
    }

    /**
     * Attempt to match a disc to a subfolder, if subfolder has a different no of songs to the disc
     * 
     * @param medium
     * @param mediumPos
     * @param mediumOffset
     * @param mediumTrackCount
     * @return true if a subfolder matched the disc
     */
    private boolean matchDiscToSubFoldersWithDifferentSongCount(Medium medium, int mediumPos, int mediumOffset, int mediumTrackCount) {
        // All folders of every size, in ascending song-count order.
        Collection<FolderWithSongs> subFolders = subFolderCountSongs.values();
        for (FolderWithSongs fws : subFolders) {
            if ((SongKong.isStopTask() || cancelableTask.isCancelTask())) {
                return false;
            }
            // Equal-sized folders are skipped because the same-count pass has already tried them
            // for this disc.
            if (fws.getSongs().size() != mediumTrackCount)   //Dont allow folders are exactly the same size as the disc
            {
                //It may be that all tracks have disc-numbers set so we dont have any songs in any unnumbered-disc groupings
                if (fws.getSongs().size() > 0) {
                    processDisc(medium, mediumPos, mediumOffset, fws);
                    if (releaseScore.isResults(mediumPos) && !releaseScore.getResults(mediumPos).isEmpty()) {
                        MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":Disc:" + mediumPos + ":Matched:" + fws.getPath());
                        return true;
                    }
                    MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":Disc:" + mediumPos + ":NotMatched:" + fws.getPath());
                }
            }
        }
        return false;
    }


    /**
     * Attempt to match Discs to songs where the songs have explicitly set disc-numbers within the Songs so we have already
     * grouped them together
     */
    protected void processDiscByMedium() {
        // Keys are used directly as zero-based indexes into the release's medium list. The offset
        // is the sum of track counts of all earlier discs. For example, with discs of 12 and 10
        // tracks, position 2 gets offset 22.
        for (Integer mediumPos : mediumSongs.keySet()) {
            int mediumOffset = 0;
            for (int count = 0; count < mediumPos; count++) {
                Medium medium = release.getMediumList().getMedium().get(count);
                mediumOffset += medium.getTrackList().getDefTrack().size();
            }

            Medium medium = release.getMediumList().getMedium().get(mediumPos);
            processDisc(medium, mediumPos, mediumOffset, mediumSongs.get(mediumPos));
        }
    }

    /**
     * Attempt to match Discs to folders , those groups of music not separated into specific folders
     */
    protected void processDiscByCountOfSongsInFolder() {
        // The offset grows after every disc, including ones skipped below, so it stays equal to
        // the tracks on all earlier discs.
        int mediumOffset = 0;
        for (int mediumPos = 0; mediumPos < release.getMediumList().getMedium().size(); mediumPos++) {
            Medium medium = release.getMediumList().getMedium().get(mediumPos);

            int mediumTrackCount = medium.getTrackList().getDefTrack().size();

            //Have we previously found a match for this disc, then no point in processing this disc
            if (!releaseScore.isResults(mediumPos)) {
                // An exact song-count match is tried before any folder of another size.
                if (!matchDiscToSubFoldersWithSameSongCount(medium, mediumPos, mediumOffset, mediumTrackCount)) {
                    matchDiscToSubFoldersWithDifferentSongCount(medium, mediumPos, mediumOffset, mediumTrackCount);
                }
            }
            mediumOffset += medium.getTrackList().getDefTrack().size();
        }
    }

    /**
     * Check results and print some informative output
     */
    protected LargeMultiDiscReleaseScore checkResults() {
        // Returns null when no song matched, so callers must handle a null result.
        if ((releaseScore.getResults() != null) && (!releaseScore.getResults().isEmpty())) {
            // All matched only when every song has an entry in the results.
            if (releaseScore.getResults().keySet().size() == releaseScore.getSongs().size()) {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":All Songs Matched:" + releaseScore.getSongs().size());
                MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":All Songs Matched:" + releaseScore.getSongs().size());
            } else {
                if (isAllowShortAlbums) {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":Matched:" + releaseScore.getResults().keySet().size() + "from " + releaseScore.getSongs().size());           //Not all songs were matched
                    MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Matched:" + releaseScore.getResults().keySet().size() + "from " + releaseScore.getSongs().size());
                } else {
                    MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":Only Matched:" + releaseScore.getResults().keySet().size() + "from " + releaseScore.getSongs().size());           //Not all songs were matched
                    MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Only Matched:" + releaseScore.getResults().keySet().size() + "from " + releaseScore.getSongs().size());
                }
            }
            return releaseScore;
        }
        return null;
    }

    /**
     * Iterate over each grouping of songfiles compare against each disc
     */
    @Override
    public Score calcReleaseScore() {
        releaseScore = new LargeMultiDiscReleaseScore(songGroup, release, stats, songs);

        //Iterate over each grouping of songfiles compare against each disc
        for (SongGroup subGroup : songGroup.getSubSongGroups()) {
            MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":Grouping:" + subGroup.getParent());
            // Both groupings are filled from every subgroup before any disc is scored.
            groupByMedium(mediumSongs, subGroup);  //Group song collections by mediumnumber
            groupBySongCountInFolder(subFolderCountSongs, subGroup);   //Group song collections by same numbers of songs
        }

        // Songs with explicit disc numbers are placed first, so the count-based pass only sees
        // discs still unmatched.
        processDiscByMedium();

        processDiscByCountOfSongsInFolder();

        return checkResults();
    }

    /**
     * Attempt to match song files in a group to tracks on of a medium , and save the results
     * 
     * @param medium
     * @param mediumPos
     * @param mediumOffset
     * @param fws
     */
    private void processDisc(Medium medium, int mediumPos, int mediumOffset, FolderWithSongs fws) {
        int mediumTrackCount = medium.getTrackList().getDefTrack().size();
        // The matrix is square, sized to the larger side. For example, 14 songs against a 12-track
        // disc gives 14.
        int matrixSize = ((fws.getSongs().size() > mediumTrackCount)) ? fws.getSongs().size() : mediumTrackCount;

        MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":" + release.getId() + ":ProcessDisc:" + mediumPos + ":songCount:" + fws.getSongs().size() + ":mediumCount:" + mediumTrackCount + ":" + fws.getPath());
        MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Checking Medium:" + mediumPos);
        // Both sides must exceed 100 to give up. For example, 150 songs against a 12-track disc is
        // still scored.
        if ((fws.getSongs().size() > MAX_NO_SONGS_TO_MATCH_TO_ONE_DISC_OF_RELEASE) &&
                (mediumTrackCount > MAX_NO_SONGS_TO_MATCH_TO_ONE_DISC_OF_RELEASE)) {
            //User is probably mistaken to trying to match such a large amount of songs to such a large amount of tracks in one go
            MainWindow.logger.warning(songGroup.getKey() + ":TooManySongsTrackToMatch:songs:" + fws.getSongs().size() + ":tracksOnDisc:" + mediumTrackCount);
            MainWindow.userInfoLogger.severe(songGroup.getKey() + "TooManySongsTrackToMatch:songs:" + fws.getSongs().size() + ":tracksOnDisc:" + mediumTrackCount);
            return;
        }


        int songCount = fws.getSongs().size();
        SongTrackMediumMatrix matrix;
        if (songCount <= mediumTrackCount) {
            MainWindow.logger.warning(songGroup.getKey() + ":CheckingAgainstDisc:SongCount" + songCount + ":medium" + mediumPos + ":mediumCount:" + mediumTrackCount);
            matrix = new SongTrackMediumMatrix(songGroup, fws.getSongs(), songCount, mediumTrackCount, matrixSize, isAllowShortAlbums, release.getId(), mediumOffset);
            List<Medium.TrackList.Track> tracksOnMedium = medium.getTrackList().getDefTrack();
            scoreMatrixForMedium(mediumPos, release, mediumTrackCount, matrix, stats, fws.getSongs(), tracksOnMedium, cancelableTask, isClassical, false);
            releaseScore.addMatrixAndCalcScore(mediumPos, matrix);
        }     //Do the best matches by playing short
        else {
            MainWindow.logger.warning(songGroup.getKey() + ":CheckingAgainstDisc(Short):SongCount" + songCount + ":medium" + mediumPos + ":MediumCount:" + mediumTrackCount);
            // More songs than tracks forces short-album matching on, whatever isAllowShortAlbums
            // says.
            matrix = new SongTrackMediumMatrix(songGroup, fws.getSongs(), songCount, mediumTrackCount, matrixSize, true, release.getId(), mediumOffset);
            List<Medium.TrackList.Track> tracksOnMedium = medium.getTrackList().getDefTrack();
            scoreMatrixForMedium(mediumPos, release, mediumTrackCount, matrix, stats, fws.getSongs(), tracksOnMedium, cancelableTask, isClassical, false);
            releaseScore.addMatrixAndCalcScore(mediumPos, matrix);
        }

        //Update songs depending upon how well the score matched
        songsMatchedOnDisc(mediumPos, mediumTrackCount, fws.getSongs());
    }

    /**
     * Group collection of songs into folder according to folder and song count size
     * @param subFolderCountSongs
     * @param subGroup
     */
    protected void groupBySongCountInFolder(ListMultimap<Integer, FolderWithSongs> subFolderCountSongs, SongGroup subGroup) {
        // One folder entry per subgroup, keyed by its number of song ids, which equals the songs
        // added here.
        FolderWithSongs fws = new FolderWithSongs();
        fws.setPath(subGroup.getParent());
        for (Integer songId : subGroup.getSongIds()) {
            Song song = songMap.get(songId);
            fws.getSongs().add(song);
        }
        subFolderCountSongs.put(subGroup.getSongIds().size(), fws);
    }
}

package com.bravaza.songkong.match;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For scoring Boxsets (Large Multi Disc Release)
 * <p/>
 */

public class BoxSetScorer extends Scorer {

    /**
     * Captures the trailing number of a name ending in "disc N" or "disk N" in any case, e.g.
     * "Disc 03" gives 03.
     */
    static Pattern discNoPattern = Pattern.compile("dis[ck] ([0-9]+)$", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts any name ending in digits, e.g. "Volume 3" gives 3. Any name matching discNoPattern
     * yields the same number here.
     */
    static Pattern discNoOnlyPattern = Pattern.compile("([0-9]+)$", Pattern.CASE_INSENSITIVE);

    /**
     * Group of the songs to match
     */
    protected SongGroup songGroup;

    /**
     * All the songs to match
     */
    protected List<Song> songs;

    /**
     * All the songs not yet matched
     */
    protected List<Song> songsToMatch;

    /**
     * Release being scored against
     */
    protected Release release;

    /**
     * If a match is even allowed with incomplete matches
     */
    protected boolean isAllowShortAlbums;

    /**
     * Analysis Stats
     */
    protected AnalysisStats stats;

    /**
     * Task
     */
    protected CancelableTask cancelableTask;

    /**
     * Is Classical
     */
    protected boolean isClassical;

    /**
     * Keeps track of results as they are tried
     */
    protected LargeMultiDiscReleaseScore releaseScore;

    /**
     * Map of songs recNo against the song
     * (allows lookup by recNo, assumes no recno used twice in the group which would be an error)
     */
    protected Map<Integer, Song> songMap;

    /**
     * Constructor
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param stats
     * @param cancelableTask
     * @param isClassical
     */
    public BoxSetScorer(SongGroup songGroup, List<Song> songs, Release release, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask, boolean isClassical) {
        this.songGroup = songGroup;
        // songs stays intact while songsToMatch is a copy that shrinks as media accept matches, so
        // their size difference is the matched count logged below.
        this.songs = songs;
        //This is set of songs not yet matched
        this.songsToMatch = new ArrayList<Song>(songs);
        this.release = release;
        this.isAllowShortAlbums = isAllowShortAlbums;
        this.stats = stats;
        this.cancelableTask = cancelableTask;
        this.isClassical = isClassical;
        this.songMap = new HashMap<Integer, Song>();
        //Construct map of songs
        for (Song next : songs) {
            // If a record number appears twice, the later song wins.
            songMap.put(next.getRecNo(), next);
        }

    }

    /**
     * AbstractReleaseLevelScore - not used here
     *
     * @param release
     * @param releases
     * @param noOfSongs
     * @param catNos
     * @return
     */
    @Override
    protected Integer calculateReleaseLevelScore(Release release, List<Release> releases, int noOfSongs, Set<String> catNos) {
        // Release-level scoring is not done by this scorer, so calling this always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Scoring Large release (e.g. Boxset, complete works)
     *
     * @return
     */
    public Score calcReleaseScore() {
        releaseScore = new LargeMultiDiscReleaseScore(songGroup, release, stats, songs);

        //Current position in the list, used as offset so we know what capacity of this matrix
        int mediumOffset = 0;
        // Media are visited in release order and the offset only grows by their track counts, so
        // it equals the number of tracks on earlier media. For example, discs of 12 and 10 tracks
        // make the third disc start at 22. Once songsToMatch is empty the remaining media are
        // skipped.
        for (int mediumPos = 0; mediumPos < release.getMediumList().getMedium().size(); mediumPos++) {

            if (SongKong.isStopTask() || cancelableTask.isCancelTask()) {
                return null;
            }

            Medium medium = release.getMediumList().getMedium().get(mediumPos);
            if (songsToMatch.size() > 0 && medium.getTrackList() != null && medium.getTrackList().getDefTrack().size() > 0) {
                processDisc(medium, mediumPos, mediumOffset, songsToMatch);

                //Increase the offset by the capacity of this disc
                mediumOffset = mediumOffset + medium.getTrackList().getDefTrack().size();
            }
        }

        // Null when no medium kept any matches, for example because every medium was rejected by
        // the artist/title check.
        if (releaseScore.getResults() == null || releaseScore.getResults().isEmpty()) {
            return null;
        }

        MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Total Matched:" + (songs.size() - songsToMatch.size()) + " from " + songs.size());
        MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Total Matched:" + (songs.size() - songsToMatch.size()) + " from " + songs.size());

        // With short albums allowed, any partial match is returned. Otherwise the results, keyed
        // by song index, must cover every song in the group.
        if (isAllowShortAlbums) {
            return releaseScore;
        } else if (releaseScore.getResults().keySet().size() == songs.size()) {
            return releaseScore;
        }

        //TODO we need to keep the info somewhere so we can display it afterwards
        MainWindow.logger.severe(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Failed to Match:" + songsToMatch.size() + " songs");
        for (Song next : songsToMatch) {
            MainWindow.logger.severe(release.getId() + ":" + release.getTitle() + ":No Match for:" + next.getRecNo() + ":" + next.getFilename());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":No Match for:" + next.getRecNo() + ":" + next.getFilename());
        }
        return null;
    }

    /**
     * Process Medium
     *
     * @param medium
     * @param mediumPos
     * @param mediumOffset  position in the total tracks that the medium starts at
     * @param songsToMatch
     */
    protected void processDisc(Medium medium, int mediumPos, int mediumOffset, List<Song> songsToMatch
    ) {
        int mediumTrackCount = medium.getTrackList().getDefTrack().size();
        // The matrix is square, sized to the larger of song count and track count, e.g. 14 songs
        // against 10 tracks gives 14.
        int matrixSize = songsToMatch.size() > mediumTrackCount ? songsToMatch.size() : mediumTrackCount;
        MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":CheckingAgainstDisc:medium:" + mediumPos + ":songCount:" + songsToMatch.size() + ":mediumTrackCount:" + mediumTrackCount);

        //Normal Disc Matching we have no more songs than tracks on medium
        if (songsToMatch.size() <= mediumTrackCount) {

            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":CheckingAgainstDisc:SongCount" + songsToMatch.size() + ":medium" + mediumPos + ":mediumTrackCount:" + mediumTrackCount);

            //Set up matrix
            SongTrackMediumMatrix matrix = new SongTrackMediumMatrix(songGroup, songsToMatch, songsToMatch.size(), mediumTrackCount, matrixSize, isAllowShortAlbums, release.getId(), mediumOffset);

            //Now score
            List<Medium.TrackList.Track> tracksOnMedium = medium.getTrackList().getDefTrack();
            scoreMatrixForMedium(mediumPos, release, mediumTrackCount, matrix, stats, songsToMatch, tracksOnMedium, cancelableTask, isClassical, false);
            releaseScore.addMatrixAndCalcScore(mediumPos, matrix);

        } else {    //Now we have more songs than tracks on medium

            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":CheckingAgainstDisc(Short):SongCount:" + songsToMatch.size() + ":medium:" + mediumPos + ":MediumCount:" + mediumTrackCount);

            //Set up matrix (note always allow short because we have more songs than tracks)
            SongTrackMediumMatrix matrix = new SongTrackMediumMatrix(songGroup, songsToMatch, songsToMatch.size(), mediumTrackCount, matrixSize, true, release.getId(), mediumOffset);

            //Now score
            List<Medium.TrackList.Track> tracksOnMedium = medium.getTrackList().getDefTrack();
            scoreMatrixForMedium(mediumPos, release, mediumTrackCount, matrix, stats, songsToMatch, tracksOnMedium, cancelableTask, isClassical, false);
            releaseScore.addMatrixAndCalcScore(mediumPos, matrix);
        }

        // This runs after the matrix is stored because it reads this medium's results. Removing
        // the accepted songs here means the next medium is only tried against the songs still
        // unmatched.
        songsMatchedOnDisc(mediumPos, mediumTrackCount, songsToMatch);
    }

    /**
     * Songs matched on Medium
     * <p/>
     * For the medium if matched song we remove it from the set of songs left to be matched.
     *
     * @param mediumPos
     * @param mediumTrackCount
     * @param songsToMatch
     */
    protected void songsMatchedOnDisc(int mediumPos, int mediumTrackCount, List<Song> songsToMatch) {
        Map<Integer, Integer> mediumResults = releaseScore.getResults(mediumPos);
        if (mediumResults == null || mediumResults.isEmpty()) {
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":mediumPos:" + mediumPos + ":MediumTrackCount:" + mediumTrackCount + ":No results");
            return;
        }

        MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":mediumPos:" + mediumPos + ":MediumTrackCount" + mediumTrackCount + ":MatchedNoOfTracks:" + mediumResults.keySet().size());
        MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":mediumPos:" + mediumPos + ":MediumTrackCount" + mediumTrackCount + ":MatchedNoOfTracks:" + mediumResults.keySet().size());

        //Now we check that the artists/titles for this matched disc are suitably matched
        Score mediumScore = checkArtistsTitlesOnMedium(mediumPos, songGroup, release, isClassical, cancelableTask);

        //TODO at the moment we just need to decide if all results are accepted or the whole disc is rejected, ?
        if (mediumScore != null) {
            int songsToMatchCount = songsToMatch.size();
            Set<Integer> songRecNosMatched = new HashSet<Integer>();
            // The keys are indexes into songsToMatch as it was when the matrix was built, so all
            // record numbers are collected before anything is removed; removing first would shift
            // the indexes and pick the wrong songs.
            for (Integer songIndex : mediumResults.keySet()) {
                int songRecNo = songsToMatch.get(songIndex).getRecNo();
                songRecNosMatched.add(songRecNo);
            }
            Iterator<Song> i = songsToMatch.iterator();
            while (i.hasNext()) {
                Song song = i.next();
                if (songRecNosMatched.contains(song.getRecNo())) {
                    MainWindow.logger.info(songGroup.getKey() + ":" + release.getId() + ":Medium:" + mediumPos + ":Matched:" + song.getRecNo() + ":" + song.getFilename());
                    i.remove();
                }
            }
            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":Medium:" + mediumPos + ":Matched:" + (songsToMatchCount - songsToMatch.size()));
        } else {
            //No match on the medium overall so now clear the matches so we rematch tracks on this disc
            releaseScore.clearResults(mediumPos);
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":mediumPos:" + mediumPos + ":MediumTrackCount:" + mediumTrackCount + ":Clearing Results");
        }

    }

    /**
     * Just check that the matched songs on the medium have similar basic metadata, for example that the artist is the same
     *
     * @param mediumPos
     * @param songGroup
     * @param release
     * @param isClassical
     * @param cancelableTask
     * @return
     */
    public Score checkArtistsTitlesOnMedium(int mediumPos, SongGroup songGroup, Release release, boolean isClassical, CancelableTask cancelableTask) {
        // Cancelling returns null, which the caller treats like a rejected medium and clears its
        // results.
        if (SongKong.isStopTask() || cancelableTask.isCancelTask()) {
            return null;
        }

        //Store songs whose match passed or failed the artist/title doublecheck
        Set<Song> songsWithGoodMetadataMatch = new HashSet<Song>();
        Set<Song> songsWithoutGoodMetadataMatch = new HashSet<Song>();
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);
        // The song indexes in this medium's results refer to this list, the songs handed to the
        // medium's matrix, not to the full group list.
        List<Song> songs = releaseScore.getSongs(mediumPos);
        SongTrackMediumMatrix matrix = releaseScore.getMatrix(mediumPos);
        for (Map.Entry<Integer, Integer> next : releaseScore.getResults(mediumPos).entrySet()) {
            Integer songIndex = next.getKey();
            Song song = songs.get(songIndex);
            int trackOffset = next.getValue();
            // trackOffset is a position on this medium. Adding the medium offset turns it into an
            // index in the release's flattened track list, e.g. offset 22 plus track 4 gives 26.
            Medium.TrackList.Track track = tracksOnRelease.get(trackOffset + matrix.getMediumOffset());

            // Each match is counted as passing or failing, and the counts decide below whether the
            // whole medium is kept. For example, 3 passing and 3 failing is rejected, 4 passing
            // and 3 failing is accepted, and no failures is never rejected.
            if (isGoodArtistAndTitleMatch(songGroup, releaseScore, song, track, release, isClassical)) {
                songsWithGoodMetadataMatch.add(song);
            } else {
                String artistCredit = "";
                ArtistCredit ac = ArtistCreditHelper.getSongArtistCredit(track, releaseScore.getRelease());
                if (ac != null) {
                    artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(ac);
                }
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + release.getId() + ":" + release.getTitle() + ":BadMetadataArtistTitleMatch::RecNo:" + song.getRecNo() + ":Filename:" + song.getFilename() + ":DiscNo:" + song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO) + ":TrackNo:" + song.getFieldValueOrEmptyString(SongFieldKey.TRACK) + ":Title:" + song.getFieldValueOrEmptyString(SongFieldKey.TITLE) + ":Artist:" + song.getFieldValueOrEmptyString(SongFieldKey.ARTIST) + ":TrackOffset:" + (trackOffset + matrix.getMediumOffset()) + ":TrackTitle:" + TrackHelper.getTitle(track) + ":TrackArtist:" + artistCredit);
                songsWithoutGoodMetadataMatch.add(song);
            }
        }

        //Reject if at least as many matches failed the artist/title doublecheck as passed it
        if (songsWithoutGoodMetadataMatch.size() > 0 && (songsWithoutGoodMetadataMatch.size() >= songsWithGoodMetadataMatch.size())) {
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":Match Rejected because more metadata only matches failing doublecheck then passing:" + songsWithoutGoodMetadataMatch.size() + ":" + songsWithGoodMetadataMatch.size());
            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":Match Rejected because more metadata only matches failing doublecheck then passing:" + songsWithoutGoodMetadataMatch.size() + ":" + songsWithGoodMetadataMatch.size());
            return null;
        }

        //If there are no results at all we reject
        else if (releaseScore.getResults() == null || releaseScore.getResults().isEmpty()) {
            MainWindow.logger.warning(songGroup.getKey() + ":" + release.getId() + ":" + release.getTitle() + ":No Score");
            return null;

        } else {
            if (songsWithoutGoodMetadataMatch.size() > 0) {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":Match Allowed because more metadata only matches passing doublecheck then failing:" + songsWithoutGoodMetadataMatch.size() + ":" + songsWithGoodMetadataMatch.size());
            } else {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + release.getId() + ":" + release.getTitle() + ":All metadata only matches passing doublecheck:" + songsWithoutGoodMetadataMatch.size());
            }
            // A non-null return only signals acceptance. The object is the whole release score,
            // not a score for this medium.
            return releaseScore;
        }

    }

    /**
     * Does the folder name end with a disc number, if so it is used to group by medium
     *
     * @param m
     * @param mediumNoSongsMap
     * @param songsToMatch
     * @return
     */
    protected boolean groupByFolder(Matcher m, Map<Integer, List<Song>> mediumNoSongsMap, List<Song> songsToMatch) {
        // find is used so the $-anchored pattern can match at the end of the name.
        if (m.find()) {
            String match = m.group(1);
            //User Folder might be disc 1, disc 2 etc so we need to remove 1 to cater for zero index
            try {
                // Disc numbers are treated as 1-based, so "Disc 0" gives -1. Like a number past
                // the last medium, it falls through to return false.
                int mediumPos = Integer.parseInt(match) - 1;
                if (mediumPos > -1 && mediumPos < release.getMediumList().getMedium().size()) {
                    // Every song in the group is assigned to this one medium.
                    mediumNoSongsMap.put(mediumPos, songsToMatch);
                    MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + release.getId() + ":GroupingByFolder:mediumPos:" + mediumPos + ":mediumSize:" + release.getMediumList().getMedium().get(mediumPos).getTrackList().getDefTrack().size() + ":songsToMatch:" + songsToMatch.size());
                    return true;
                }
            } catch (NumberFormatException nfe) {
                MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
                return false;
            }
        }
        return false;
    }


    /**
     * Rather than trying to match tracks against discs we see if we can work backwards by grouping the tracks by their discno metadata
     *
     * @param mediumNoSongsMap
     */
    protected void groupByMedium(Map<Integer, List<Song>> mediumNoSongsMap, SongGroup songGroup) {
        //Get the original songs since this group could be the leftovers, we want to recreate the original batch so we can check for any patterns
        List<Song> songsToMatch = new ArrayList<Song>();
        // The list is rebuilt from the group's record numbers via songMap, so it holds every song
        // of the group, not just those still unmatched.
        for (Integer recNo : songGroup.getSongIds()) {
            songsToMatch.add(songMap.get(recNo));
        }


        // The parent's file name is tried against the stricter disc pattern first, then against
        // any trailing number.
        Matcher m = discNoPattern.matcher(songGroup.getParent().getFileName().toString());
        if (groupByFolder(m, mediumNoSongsMap, songsToMatch)) {
            return;
        }
        //Now Try just with number
        m = discNoOnlyPattern.matcher(songGroup.getParent().getFileName().toString());
        if (groupByFolder(m, mediumNoSongsMap, songsToMatch)) {
            return;
        }

        //Still to do - we need to check track numbers in case used to divide songs by Medium
        Multiset<String> discNos = HashMultiset.create();
        for (Song song : songsToMatch) {
            discNos.add(song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO));
        }

        //Do all songs in the group share the same disc no
        Multiset<String> inOrderSet = Multisets.copyHighestCountFirst(discNos);
        if (inOrderSet.size() > 0) {
            // Grouping applies only when every song in the group has that same disc number, so a
            // tie can never qualify.
            if (inOrderSet.count(inOrderSet.elementSet().iterator().next()) == songGroup.getSongIds().size()) {
                String discNo = inOrderSet.elementSet().iterator().next();
                // If every song has a blank disc number, nothing is grouped.
                if (!Strings.isNullOrEmpty(discNo)) {
                    // A value such as "1/2" fails to parse and is logged, while a number past the
                    // last medium is ignored. In both cases nothing is grouped.
                    try {
                        //Assume starts at 1 so remove
                        int mediumPos = Integer.parseInt(discNo) - 1;
                        if(mediumPos>-1 && mediumPos< release.getMediumList().getMedium().size()) {
                            mediumNoSongsMap.put(mediumPos, songsToMatch);
                            MainWindow.userInfoLogger.severe("----" + songGroup.getShortKey() + ":" + release.getId() + ":GroupingByDiscNoMetadata:" + mediumPos + ":" + songsToMatch.size());
                        }
                    } catch (NumberFormatException nfe) {
                        MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
                    }
                }
            }
        }
    }
}

package com.bravaza.songkong.analyse.naimuniticore;

import com.google.common.base.Strings;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.musicbrainz.ParseMetadataFromFilename;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Matrix;
import com.bravaza.songkong.match.ReleaseScore;
import com.bravaza.songkong.match.ReleaseScoreWeighting;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongTrackReleaseMatrix;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scorer for generic Uniticore Proposals
 */
public class UnitiCoreScorer extends Scorer
{

    protected static Logger logger;


    /**
     * Choose which track provider to build scorer from
     */
    private UnitiCoreTrack[] chooseMetadataTrackProvider(UnitiCore json)
    {
        UnitiCoreTrack[] tracks = null;
        if(json.getMeta()!=null)
        {
            if(json.getMeta().getFreedb()!=null)
            {
                tracks = json.getMeta().getFreedb().getTracks();
            }
            if(json.getMeta().getFile()!=null)
            {
                tracks = json.getMeta().getFile().getTracks();
            }
            else
            {
                if(json.getMeta().getDefaults()!=null)
                {
                    tracks = json.getMeta().getDefaults().getTracks();
                }
            }
        }
        return tracks;
    }

    public Score calculateReleaseScore(
            SongGroup songGroup,
            List<Song> songs,
            UnitiCore json,
            boolean isAllowShortAlbums,
            AnalysisStats stats, CancelableTask cancelableTask)
    {
        //Can happen if user pressed stop while scanning is still happening
        if(SongKong.isStopTask()||cancelableTask.isCancelTask())
        {
            return null;
        }

        // Stays "" when there is no freedb block. The freedb album id is used for whichever
        // provider's tracks end up scoring.
        String albumId = "";
        if(json.getMeta()!=null)
        {
            if(json.getMeta().getFreedb()!=null)
            {
                albumId = json.getMeta().getFreedb().getAlbumid();
            }
        }

        //If user has specified his or own tracks we take that into account
        Map<String, String> userTracks = null;
        // Keys are track indexes as strings, mapped to a user-supplied title. An empty map is
        // treated the same as no map.
        if (json.getUser() != null && json.getUser().getTracks() != null && json.getUser().getTracks().size()>0) {
            userTracks = json.getUser().getTracks();
        }

        //We sort the Uniticore Tracks based on their track ordering the apply the score so we get a score based on track order ie the best
        //oveall score performed as the songs in the order they appear
        if(json.getMeta()!=null)
        {
            if(json.getMeta().getRovi()!=null)
            {
                //Make a mutable copy
                List<UnitiCoreTrack> tracks = new ArrayList<>(List.of(json.getMeta().getRovi().getTracks()));
                Collections.sort(tracks, new UnitiCoreTrackComparator());
                // Providers are tried in the order rovi, freedb, file, defaults. A provider with
                // no tracks, or with no scoring results, passes to the next one.
                if (tracks.size() > 0)
                {
                    ReleaseScore releaseScore = createMatrixAndScore(songGroup, songs, tracks, userTracks, albumId, isAllowShortAlbums, stats, cancelableTask);
                    if (releaseScore != null)
                    {
                        return releaseScore;
                    }
                }
            }

            //Make a mutable copy
            if(json.getMeta().getFreedb()!=null)
            {
                List<UnitiCoreTrack> tracks = new ArrayList<>(List.of(json.getMeta().getFreedb().getTracks()));
                Collections.sort(tracks, new UnitiCoreTrackComparator());
                if (tracks.size() > 0)
                {
                    ReleaseScore releaseScore = createMatrixAndScore(songGroup, songs, tracks, userTracks, albumId, isAllowShortAlbums, stats, cancelableTask);
                    if (releaseScore != null)
                    {
                        return releaseScore;
                    }
                }
            }

            //Make a mutable copy
            if(json.getMeta().getFile()!=null)
            {
                List<UnitiCoreTrack> tracks = new ArrayList<>(List.of(json.getMeta().getFile().getTracks()));
                Collections.sort(tracks, new UnitiCoreTrackComparator());
                if (tracks.size() > 0)
                {
                    ReleaseScore releaseScore = createMatrixAndScore(songGroup, songs, tracks, userTracks, albumId, isAllowShortAlbums, stats, cancelableTask);
                    if (releaseScore != null)
                    {
                        return releaseScore;
                    }
                }
            }

            //Make a mutable copy
            if(json.getMeta().getDefaults()!=null)
            {
                List<UnitiCoreTrack> tracks = new ArrayList<>(List.of(json.getMeta().getDefaults().getTracks()));
                Collections.sort(tracks, new UnitiCoreTrackComparator());
                if (tracks.size() > 0)
                {
                    ReleaseScore releaseScore = createMatrixAndScore(songGroup, songs, tracks, userTracks, albumId, isAllowShortAlbums, stats, cancelableTask);
                    if (releaseScore != null)
                    {
                        return releaseScore;
                    }
                }
            }
        }

        // Also reached when meta is null.
        return null;
    }

    private ReleaseScore createMatrixAndScore(SongGroup songGroup, List<Song> songs, List<UnitiCoreTrack> tracks, Map<String, String> userTracks, String albumId, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask)
    {
        int trackCount = tracks.size();
        // The matrix is square, sized to the larger count. For example, 10 songs and 12 tracks
        // give 12, and scoreMatrix pads the missing rows or columns with zeros.
        int matrixSize = songs.size() > trackCount ? songs.size() : trackCount;
        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup, songs, songs.size(), trackCount, matrixSize, isAllowShortAlbums, albumId);
        scoreMatrix(tracks, userTracks, trackCount, matrix, stats, songs, cancelableTask);
        Release release = new ObjectFactory().createRelease();
        release.setId(albumId);
        ReleaseScore releaseScore = new ReleaseScore(songGroup, matrix, release, stats);
        if (releaseScore.getResults() != null && !releaseScore.getResults().isEmpty())
        {
            return releaseScore;
        }
        // Returning null lets calculateReleaseScore fall through to the next provider.
        return null;
    }

    /**
     * Fill in all cells in matrix based on similarity between songs and tracks.
     * <p>
     * If the number of files in the folder matches the number of tracks in the album we can use this information to boost the matching scores. If the file
     * seems to be at the correct offset within the album we can assume that this is the correct match and boost that accordingly
     */
    public void scoreMatrix(
            List<UnitiCoreTrack> tracks,
            Map<String, String> userTracks,
            int trackCount,
            Matrix matrix,
            AnalysisStats stats,
            List<Song> songs, CancelableTask cancelableTask)
    {
        //Can happen if user pressed stop while scanning is still happening
        if(SongKong.isStopTask()||cancelableTask.isCancelTask())
        {
            return;
        }

        //We will fill in scores for each song trackMatch up.
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            String origArtist = song.getArtist();
            String origAlbum = song.getAlbum();
            String origTitle = song.getTitle();
            String origDiscno = song.getDiscNo();
            // The originals are kept because parsing the filename overwrites these fields. They
            // are put back at the end of each row.
            String origTrackno = song.getTrack();

            //Set song fields from the filename and path for scoring
            ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song, true);

            //Go through all tracks in release checking the trackMatch
            for (int j = 0; j < trackCount && !SongKong.isStopTask() && !cancelableTask.isCancelTask(); j++) {

                //If the number of files matches number of tracks in the album we can get more information
                if (songs.size() == trackCount) {

                    //This is the correct song to trackMatch in the matrix, so apply usual scoring
                    if (j == i) {
                        String titleFromUser = null;
                        if (userTracks != null && userTracks.containsKey(String.valueOf(tracks.get(j).getIndex()))) {
                            titleFromUser = userTracks.get(String.valueOf(tracks.get(j).getIndex()));
                        }
                        int value = calculateTrackScoreWithinRelease(song, tracks.get(j), titleFromUser, String.valueOf(i + 1));
                        matrix.addResult(i, j, value);
                    }
                    //This is not the correct song to trackMatch here, so make score zero
                    else if (j != i) {
                        matrix.addResult(i, j, 0);
                    }
                }
                //We dont have the same number of tracks and files so use filename to boost score of best matches
                else {
                    String titleFromUser = null;
                    if (userTracks != null && userTracks.containsKey(String.valueOf(tracks.get(j).getIndex()))) {
                        titleFromUser = userTracks.get(String.valueOf(tracks.get(j).getIndex()));
                    }
                    // The track number parsed from the filename is compared with this track's
                    // position in the release.
                    int value = calculateTrackScoreWithinRelease(song, tracks.get(j), titleFromUser, String.valueOf(j + 1));
                    matrix.addResult(i, j, value);
                }
            }
            //There are more files than tracks so we add zero scores as placeholders
            for (int j = trackCount; j < songs.size(); j++) {
                matrix.addResult(i, j, 0);
            }

            //Reset original values of song because the fields were set from the filename only for scoring
            song.setArtist(origArtist);
            song.setAlbum(origAlbum);
            song.setTitle(origTitle);
            song.setDiscNo(origDiscno);
            song.setTrack(origTrackno);
        }
        //If there are more tracks than files then we add extra non matching rows to the matrix
        if (trackCount > songs.size()) {
            // For example, 10 songs and 12 tracks add zero rows 10 and 11 and record 2
            // non-matching tracks.
            for (int i = songs.size(); i < trackCount; i++) {
                for (int j = 0; j < trackCount; j++) {
                    matrix.addResult(i, j, 0);
                }
            }
            stats.setNonMatchingTrackCount(trackCount - songs.size());
        }
    }

    /**
     * Calculate a score to represent how well the given song matches the given track
     */
    public Integer calculateTrackScoreWithinRelease(Song song, UnitiCoreTrack track, String userTitle, String trackNo) {

        //Can happen if user pressed stop while scanning is still happening
        if(SongKong.isStopTask())
        {
            return 0;
        }
        //Start at 0 then add on for mandatory matches
        int unnormalisedScore = 0;

        // A user title replaces the provider title entirely rather than being scored alongside it.
        if(userTitle != null) {
            unnormalisedScore = matchTitle(song, userTitle);
        }
        else
        {
            unnormalisedScore = matchTitle(song, track.getTitle());
        }

        // The weights passed are 30 for title, 20 for artist and 50 for track number. A
        // track-number match adds exactly 50.
        unnormalisedScore += calculateArtistCredit(song, getArtistCreditForTrack(track), Integer.valueOf(20));
        unnormalisedScore += calculateTrackNo(song, track, trackNo, Integer.valueOf(50));
        return unnormalisedScore;
    }

    /**
     * Calculate Score to match song title to track title.
     */
    private int matchTitle(Song song, String title)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        int trackScore = 0;
        if (!Strings.isNullOrEmpty(title)) {
            trackScore =calculateTitle(song, title, Integer.valueOf(30));

        }
        MainWindow.logger.finer(song.getRecNo() + ":TitleScore:" + trackScore);
        return trackScore;
    }

    protected int calculateTrackNo(Song song, UnitiCoreTrack matchTrack, String trackNum, Integer overrideRating) {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        // trackNum must parse as an integer. A null or non-numeric value throws
        // NumberFormatException, which is logged and then rethrown to the caller.
        if (song.isFieldHasValue(SongFieldKey.TRACK)) {
            try {
                Integer trackNo = song.getFieldValueAsInt(SongFieldKey.TRACK);
                if (trackNo == null) {
                    return 0;
                } else if (trackNo == Integer.parseInt(trackNum)) {
                    
                    // A non-null overrideRating takes precedence over the global track-number
                    // weighting.
                    if (overrideRating != null) {
                        MainWindow.logger.finer(song.getRecNo() +"SongTrackNo" + trackNo + "NaimTrackNo:" + trackNum + ":TrackNoScore:" + overrideRating);
                        return overrideRating;
                    }

                    return ReleaseScoreWeighting.getTrackNoScore();
                }
                // Track numbers above 99 may have the disc number as a prefix, eg 304 = disc 3 track 04
                else if (trackNo > 99) {
                    String trk = String.valueOf(trackNo);
                    // Removes the first digit and any leading zero, so 304 becomes "4", and compares that as a string.
                    trk = String.valueOf(Integer.parseInt(trk.substring(1)));
                    if (trk.equals(trackNum)) {

                        if (overrideRating != null) {
                            return overrideRating;
                        }
                        return ReleaseScoreWeighting.getTrackNoScore();
                    }
                }
            } catch (NumberFormatException nfe) {
                MainWindow.logger.log(Level.SEVERE, "number format exception", nfe);
                throw nfe;
            }
        }
        return 0;
    }

    @Override
    protected Integer calculateReleaseLevelScore(Release release, List<Release> releases, int noOfSongs, Set<String> catNos)
    {
        // Release-level scoring is not part of this scorer, so any call to it fails.
        throw new UnsupportedOperationException("NotRequiredforAmgScorer");
    }


    /**
     * Joins artist names with ", ", so "A" and "B" give "A, B". The substring removes the trailing
     * separator. Returns null when the artist array is null or empty.
     */
    public static String getArtistCreditForTrack(UnitiCoreTrack track) {
        StringBuilder sb = new StringBuilder();
        if (track.getArtist() != null && track.getArtist().length > 0) {
            for (UnitiCoreArtist next : track.getArtist()) {
                sb.append(next.getName() + ", ");
            }
            return sb.toString().substring(0, sb.length() - 2);
        }
        return null;
    }
}

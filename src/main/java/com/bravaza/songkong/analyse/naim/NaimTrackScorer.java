package com.bravaza.songkong.analyse.naim;

import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.ReleaseScore;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongTrackReleaseMatrix;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.List;
import java.util.Set;

/**
 * Maps the songs of a folder to the tracks listed in a Naim metadata file: every song is scored against every track
 * on title (30), artist (20) and track number (50), and the best overall mapping is returned.
 *
 * @param <T> the track type of the metadata file
 */
abstract class NaimTrackScorer<T> extends Scorer
{
    protected static final int TITLE_WEIGHT = 30;
    protected static final int ARTIST_WEIGHT = 20;
    protected static final int TRACK_NO_WEIGHT = 50;

    /**
     * @return how well the song matches the track
     */
    protected abstract int scoreTrack(Song song, T track);

    /**
     * @param releaseId identifies the metadata in the score
     * @return the mapping of songs to track positions, or null if none could be made or the task was stopped
     */
    protected Score calculateReleaseScore(SongGroup songGroup, List<Song> songs, List<T> tracks, String releaseId,
                                          boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask)
    {
        if (SongKong.isStopTask() || cancelableTask.isCancelTask())
        {
            return null;
        }
        int trackCount = tracks.size();
        int matrixSize = Math.max(songs.size(), trackCount);
        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup, songs, songs.size(), trackCount, matrixSize, isAllowShortAlbums, releaseId);
        for (int i = 0; i < matrixSize; i++)
        {
            for (int j = 0; j < matrixSize; j++)
            {
                boolean isReal = i < songs.size() && j < trackCount && !SongKong.isStopTask() && !cancelableTask.isCancelTask();
                matrix.addResult(i, j, isReal ? scoreTrack(songs.get(i), tracks.get(j)) : 0);
            }
        }
        if (trackCount > songs.size())
        {
            stats.setNonMatchingTrackCount(trackCount - songs.size());
        }
        //The metadata is not a release so a dummy one identifies it
        Release release = new ObjectFactory().createRelease();
        release.setId(releaseId);
        ReleaseScore releaseScore = new ReleaseScore(songGroup, matrix, release, stats);
        if (releaseScore.getResults() != null && !releaseScore.getResults().isEmpty())
        {
            return releaseScore;
        }
        return null;
    }

    /**
     * @return the weight if the song's track number is the track number, or its last two digits are when the disc
     * number is prefixed (304 being disc 3 track 4), otherwise 0
     */
    protected int calculateTrackNo(Song song, Integer trackNo)
    {
        Integer songTrackNo = song.isFieldHasValue(SongFieldKey.TRACK) ? song.getFieldValueAsInt(SongFieldKey.TRACK) : null;
        if (songTrackNo == null || trackNo == null)
        {
            return 0;
        }
        if (songTrackNo.equals(trackNo) || (songTrackNo > 99 && songTrackNo % 100 == trackNo))
        {
            return TRACK_NO_WEIGHT;
        }
        return 0;
    }

    /**
     * Release level scoring is not used for Naim metadata
     */
    @Override
    protected Integer calculateReleaseLevelScore(Release release, List<Release> releases, int noOfSongs, Set<String> catNos)
    {
        throw new UnsupportedOperationException("NotRequiredForNaimScorer");
    }
}

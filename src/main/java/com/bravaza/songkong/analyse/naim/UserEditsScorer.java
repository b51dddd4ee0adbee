package com.bravaza.songkong.analyse.naim;

import com.bravaza.amguseredits.Album;
import com.bravaza.amguseredits.Track;
import com.bravaza.amguseredits.Tracks;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Matrix;
import com.bravaza.songkong.match.ReleaseScore;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongTrackReleaseMatrix;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class UserEditsScorer extends Scorer
{
    protected static Logger logger;

    /**
     * @param songGroup
     * @param songs
     * @param album
     * @param isAllowShortAlbums
     * @param stats
     * @param cancelableTask
     * @return
     */
    public Score calculateReleaseScore(SongGroup songGroup, List<SongWrapper> songs, Album album, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask)
    {

        // A stop or cancel returns null, the same result as finding no mapping, so callers cannot
        // tell the two apart.
        if (SongKong.isStopTask() || cancelableTask.isCancelTask())
        {
            return null;
        }

        //Get Songs
        List<Song> songList = new ArrayList<Song>();
        for(SongWrapper next:songs)
        {
            songList.add(next.getSong());
        }

        //Work out total tracks
        int trackCount = album.getTracks().getTrack().size();
        // The matrix is square, with a side equal to the larger of the song count and the track
        // count. For example, 10 songs and 12 tracks give a 12 by 12 matrix.
        int matrixSize = songs.size()>trackCount?songs.size():trackCount;
        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup,songList, songs.size(), trackCount,
                matrixSize, isAllowShortAlbums,songGroup.getShortKey());

        scoreMatrix(album, trackCount,matrix,stats,songs,cancelableTask);

        //The release does not contain the stuff we score so we create a dummy one
        Release release = new ObjectFactory().createRelease();
        release.setId(songGroup.getShortKey());

        ReleaseScore releaseScore = new ReleaseScore(songGroup,matrix, release, stats);
        if (releaseScore.getResults() != null && releaseScore.getResults().isEmpty() == false)
        {
            return releaseScore;
        }

        return null;
    }

    /**
     * Score the tracks in the Amg data against file tracks, padding with zero scores where the number
     * of songs and tracks differ.
     *
     * @param album
     * @param trackCount
     * @param matrix
     * @param stats
     * @param songs
     * @param cancelableTask
     */
    public void scoreMatrix(Album album,int trackCount, Matrix matrix, AnalysisStats stats,  List<SongWrapper> songs, CancelableTask cancelableTask)
    {
        if (SongKong.isStopTask() || cancelableTask.isCancelTask())
        {
            return;
        }

        for (int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i).getSong();

            // On a stop or cancel this break only leaves the current row. Each later row breaks at
            // once and gets only its padding cells.
            for (int j = 0; j < trackCount; j++)
            {
                if (SongKong.isStopTask() || cancelableTask.isCancelTask())
                {
                    break;
                }
                //Get the track given position
                Tracks ti = album.getTracks();

                List<Track> trackList = ti.getTrack();

                //Score this track, a track that cannot be scored counts as no match
                Integer score = calculateTrackScoreWithinRelease(song, album, trackList.get(j));
                // A track that cannot be scored is stored as 0, so every cell still gets a value.
                int value = score != null ? score : 0;
                matrix.addResult(i, j, value);
            }

            //Add any dummy results
            for (int j = trackCount; j < songs.size(); j++)
            {
                matrix.addResult(i, j, 0);
            }
        }

        //Add any dummy results (have to do entire rows because not enough songs)
        if (trackCount > songs.size())
        {
            //Add dummy tracks
            for (int i = songs.size(); i < trackCount; i++)
            {
                for (int j = 0; j < trackCount; j++)
                {
                    matrix.addResult(i, j, 0);
                }
            }
            stats.setNonMatchingTrackCount(trackCount - songs.size());
        }
    }

    /**
     * Scores the individual track within the release (Rather than using score with other
     * Releases in which track might appear as done against Musicbrainz)
     *
     * Simply checks whether the number before the first dash in the filename matches
     * the track identifier.
     *
     * @param song
     * @param album
     * @param track
     * @return
     */
    public Integer calculateTrackScoreWithinRelease(Song song, Album album, Track track)
    {
        String fileTrackNum = "";
        try
        {
            // A non-numeric identifier throws here and is caught below, so the result is null.
            Integer trackNo = Integer.parseInt(track.getOriginalIdentifier());

            String filename = Paths.get(song.getFilename()).getFileName().toString();
            // Only the text before the first hyphen is compared, after trimming. For example, "03
            // - Song.mp3" gives "03", which parses to 3 and matches the identifier "3".
            int indexOfHyphen = filename.indexOf("-");
            if(indexOfHyphen>-1)
            {
                fileTrackNum = filename.substring(0,filename.indexOf("-")).trim();
            }
            else
            {
                // A filename without a hyphen cannot be scored.
                return null;
            }

            Integer fileTrackNo = Integer.parseInt(fileTrackNum);

            if(trackNo.equals(fileTrackNo))
            {
                return 100;
            }
            else
            {
                return 0;
            }
        }
        catch(NumberFormatException nfe)
        {
            // fileTrackNum only holds the filename prefix if the identifier parsed. Otherwise it
            // still holds its initial value.
            MainWindow.logger.severe(track.getOriginalIdentifier() + ":*****:" + fileTrackNum);
            MainWindow.logger.severe(nfe.getMessage());
            //Just ignore as Amg track trackId may not be numeric
            return null;
        }
    }

    /**
     * This is not required for AmgScorer
     *
     * @param release
     * @param releases
     * @param noOfSongs
     * @param catNos
     * @return
     */
    @Override
    protected Integer calculateReleaseLevelScore(Release release, java.util.List<Release> releases, int noOfSongs, Set<String> catNos)
    {
        // This always throws, so release-level scoring must never be requested from this scorer.
        throw new UnsupportedOperationException("NotRequiredforAmgScorer");
    }
}

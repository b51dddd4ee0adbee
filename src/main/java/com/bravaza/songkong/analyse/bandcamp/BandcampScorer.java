package com.bravaza.songkong.analyse.bandcamp;

import com.google.common.base.Strings;
import com.bravaza.bandcamp.Album;
import com.bravaza.bandcamp.Track;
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

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for matching and scoring
 */
public class BandcampScorer extends Scorer
{
    protected static Logger logger;


    /**
     * Calculate match and score between song and an bandcamp Album
     *
     * <p>Each song has an expected track number, this method calculates the score between the song and the release.
     * This is encoded in matrix containing all possible song track mappings (padded with zero scores up to the size
     * of the matrix). This is used later to calculate the optimal mapping for the release score.
     *
     * @return null if task stopped or there are no results
     */
    public Score calculateReleaseScore(SongGroup songGroup, List<Song> songs, Album album, boolean isAllowShortAlbums, AnalysisStats stats,CancelableTask cancelableTask)
    {

        // A stop or cancel before any work gives null, the same result as an album with no usable
        // results, so callers cannot tell the two apart.
        if(SongKong.isStopTask()|| cancelableTask.isCancelTask())
        {
            return null;
        }

        //If matrix is not square we need to expand it so it is
        int trackCount = album.getTrackList().size();
        // The matrix is square with a side equal to the larger of song count and track count; for
        // example 10 songs against 12 tracks gives 12x12, with rows 10 and 11 left at zero.
        int matrixSize = songs.size() > trackCount ? songs.size() : trackCount;

        SongTrackReleaseMatrix matrix = new SongTrackReleaseMatrix(songGroup, songs, songs.size(), trackCount, matrixSize, isAllowShortAlbums, String.valueOf(album.getId()));
        scoreMatrix(album, trackCount, matrix, stats, songs, cancelableTask);
        if(SongKong.isStopTask()|| cancelableTask.isCancelTask())
        {
            return null;
        }

        //Create a release after scoring
        Release release = new ObjectFactory().createRelease();
        release.setId(String.valueOf(album.getId()));

        // Built only when scoring ran to the end without a stop or cancel.
        ReleaseScore releaseScore = new ReleaseScore(songGroup, matrix, release, stats);
        if(releaseScore.getResults()==null || releaseScore.getResults().isEmpty())
        {
            return null;
        }
        else
        {
            return releaseScore;
        }
    }


    /**
     * Fills row i for song i and column j for track j. Any cells left empty by the square size are
     * set to zero, so every cell of the matrix has a value.
     */
    public void scoreMatrix(Album album, int trackCount, Matrix matrix, AnalysisStats stats, List<Song> songs, CancelableTask cancelableTask)
    {
        if(SongKong.isStopTask()|| cancelableTask.isCancelTask())
        {
            return;
        }

        List<Track> trackList = album.getTrackList();
        for(int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i);

            // Filename parsing below overwrites these fields on the song itself; they are saved
            // here so they can be put back after the row is scored.
            String origArtist = song.getArtist();
            String origAlbum = song.getAlbum();
            String origTitle = song.getTitle();
            String origDiscno = song.getDiscNo();
            String origTrackno = song.getTrack();

            //When evaluating against specific release we can use aggressive filename parsing
            //We have to also restore the origValues
            ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song, true);

            for(int j = 0; j < trackCount; j++)
            {
                // Checked once per cell so a long album can be abandoned partway through a row;
                // the rest of the row is then left unscored.
                if(SongKong.isStopTask()|| cancelableTask.isCancelTask())
                {
                    break;
                }
                Track track = trackList.get(j);
                int value = calculateTrackScoreWithinRelease(album, song, track, String.valueOf(j + 1));
                matrix.addResult(i, j, value);
            }

            //Initialise remaining cols with no score
            for(int j = trackCount; j < songs.size(); j++)
            {
                // Only runs when there are more songs than tracks; the extra columns stand for
                // tracks that do not exist and can never match.
                matrix.addResult(i, j,0);
            }

            //Restore the original values changed by filename parsing
            song.setArtist(origArtist);
            song.setAlbum(origAlbum);
            song.setTitle(origTitle);
            song.setDiscNo(origDiscno);
            // Must run for every song, including when the row was left early, or the song keeps
            // the values parsed from its filename.
            song.setTrack(origTrackno);
        }

        //Rows should now be exhausted but initialise the remaining rows
        if(trackCount > songs.size())
        {
            for(int i = songs.size(); i < trackCount; i++)
            {
                for(int j = 0; j < trackCount; j++)
                {
                    // Rows for tracks that have no song. The inner bound is trackCount because it
                    // equals the matrix size whenever this branch runs.
                    matrix.addResult(i, j,0);
                }
            }
            // Records how many album tracks have no candidate song.
            stats.setNonMatchingTrackCount(trackCount - songs.size());
        }
    }

    /**
     * Calculate score between a single track and an album release
     *
     * @param song  song
     * @param track track
     */
    public Integer calculateTrackScoreWithinRelease(Album album, Song song, com.bravaza.bandcamp.Track track, String trackNo)
    {

        if(SongKong.isStopTask())
        {
            return 0;
        }

        //Title
        int unnormalisedScore = matchTitle(song, track);

        //Use the track artist if there is one, otherwise the album artist
        String artist = track.getArtist();
        // A track with no artist of its own is credited to the album artist.
        if(artist == null)
        {
            artist = album.getArtist();
        }
        unnormalisedScore += calculateArtistCredit(song, artist, 15);

        //Track No
        unnormalisedScore += calculateTrackNo(song, track,trackNo, 15);

        return unnormalisedScore;
    }

    /**
     * Match Title at track level
     */
    private int matchTitle(Song song, Track matchTrack)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }
        int trackScore = 0;
        // A missing or empty title scores 0 rather than being compared.
        if(!Strings.isNullOrEmpty(matchTrack.getTitle()))
        {
            trackScore = calculateTitle(song, matchTrack.getTitle(), 30);
        }
        MainWindow.logger.finer(song.getRecNo() + ":TrackScore:" + trackScore);
        return trackScore;
    }

    /**
     * Check to see if tracks full track no match, or match once the leading disc digit is removed, if match found
     * score is returned, otherwise 0
     */
    protected int calculateTrackNo(Song song, Track matchTrack, String trackNum, Integer overrideRating)
    {
        if(SongKong.isStopTask())
        {
            return 0;
        }

        if(song.isFieldHasValue(SongFieldKey.TRACK))
        {
            try
            {
                Integer trackNo = song.getFieldValueAsInt(SongFieldKey.TRACK);
                // The field can be present yet not read as a number, which counts as no match.
                if(trackNo == null)
                {
                    return 0;
                }

                if(trackNo == Integer.parseInt(trackNum))
                {
                    if(overrideRating!=null)
                    {
                        return overrideRating;
                    }
                    else
                    {
                        return ReleaseScoreWeighting.getTrackNoScore();
                    }
                }
                else if(trackNo > 99)
                {
                    // Values of 100 and above are treated as a disc digit followed by the track.
                    // For example 112 becomes "12" and matches only a trackNum string of exactly
                    // "12".
                    String trackWithDiscNoRemoved = String.valueOf(trackNo).substring(1);
                    if(trackWithDiscNoRemoved.equals(trackNum))
                    {
                        if(overrideRating!=null)
                        {
                            return overrideRating;
                        }
                        else
                        {
                            return ReleaseScoreWeighting.getTrackNoScore();
                        }
                    }
                    else
                    {
                        return 0;
                    }
                }
                else
                {
                    return 0;
                }
            }
            catch(NumberFormatException nfe)
            {
                MainWindow.logger.log(Level.SEVERE, "number format exception", nfe);
                throw nfe;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    protected Integer calculateReleaseLevelScore(Release release, List<Release> releases, int noOfSongs, Set<String> catNos)
    {
        // Bandcamp candidates are scored only through calculateReleaseScore, so the release-level
        // score cannot be called on this class.
        throw new UnsupportedOperationException("NotRequiredforbandcamp");
    }
}

package com.bravaza.songkong.match;

import com.bravaza.jthinksearch.client.schema.HungarianAlgorithm;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Create Matrix of scores for each song against each track,
 * this is then feed into Hungarian algo to find best possible permutations
 */
public abstract class Matrix
{
    /**
     * Rows 0 to noRealSongs-1 are real songs and columns 0 to noRealTracks-1 are real tracks. Any
     * row or column beyond those up to matrixSize is filler, so that the matrix is square.
     */
    protected String releaseId;

    protected int noRealSongs;
    protected int noRealTracks;
    protected List<Song> songs =new ArrayList<Song>();
    protected boolean isAllowShortAlbums;
    protected float[][] invertedMatrix;

    /**
     * This is square, matrixSize by matrixSize. A cell never set by addResult stays 0, which
     * counts as no possible match.
     */
    public int[][] matrix;
    //The best guess for the match. song represented by 1st element in array matches track
    //represented by second first element in array
    public Map<Integer, Integer> results;

    private SongGroup songGroup;

    public Matrix(SongGroup songGroup, List<Song> songs, int songCount, int trackCount, int matrixSize,boolean isAllowShortAlbums, String releaseId)
    {
        this.songGroup = songGroup;
        this.songs.addAll(songs);
        this.releaseId = releaseId;

        this.noRealSongs= songCount;
        this.noRealTracks = trackCount;
        this.isAllowShortAlbums = isAllowShortAlbums;
        this.matrix = new int[matrixSize][matrixSize];
        // Insertion order is kept, so entries come out in the order the assignment rows were
        // accepted.
        results = new LinkedHashMap<Integer, Integer>(noRealSongs);

    }

    public void addResult(int song, int track, int result)
    {
        // The song is the row and the track is the column. Both must be below matrixSize or the
        // array write throws.
        matrix[song][track] = result;
    }

    /**
     * Hungarian algorithm requires scores be in a negative matrix (so lower the better)
     */
    public void createInvertedMatrix()
    {
        // This uses matrix.length for both dimensions, so it relies on the matrix being square.
        // For example, a score of 85 becomes a cost of 15, and a score of 0 becomes 100.
        invertedMatrix = new float[matrix.length][matrix.length];

        for (int row = 0; row < matrix.length; row++) {
            for (int col = 0; col < matrix.length; col++)
            {
                //Take score and subtract from 100 (so low score becomes high)
                invertedMatrix[row][col] = 100 - matrix[row][col];
            }
        }
    }

    /**
     * @return list of songs that are in the matrix (files without valid mbid are missing from this matrix)
     */
    public List<Song> getSongs()
    {
        return songs;
    }

    /**
     * @return map of songs and tracks that will be filled in using results from hungarian algorithm
     */
    public Map<Integer, Integer> getResults()
    {
        return results;
    }

    /**
     * Returns the number of songs being compared (doesnt include the filler songs)
     */
    public int getNoRealSongs()
    {
    	return noRealSongs;
    }
    
    /**
     * Returns the number of track being compared (doesnt include the filler tracks)
     */
    public int getNoRealTracks()
    {
    	return noRealTracks;
    	
    }

    /**
     * Left pad number with spaces to a width of three
     */
    protected String padNumber(int i)
    {
        // Numbers below 10 include negatives, so -5 becomes "  -5". Values of 1000 or more are
        // wider than three characters.
        if(i<10)
        {
            return "  "+i;
        }
        else if(i<100)
        {
            return " "+i;
        }
        else
        {
            return String.valueOf(i);
        }
    }

    /**
     * Log the Matrix
     */
    private void showMatrix()
    {
        Score.logger.info(songGroup.getKey()+":"+releaseId + "TrackMatrix:SongCount:"+noRealSongs+":TrackCount:"+noRealTracks);


        for(int i =0;i<matrix.length;i++)
        {
            StringBuilder sb = new StringBuilder();
            // Rows at or beyond songs.size() have no Song, so only the index is printed.
            if(i<songs.size())
            {
                sb.append(releaseId + ":Song "+i+":Recno:"+songs.get(i).getRecNo()+":Filename:"+songs.get(i).getFilename());
            }
            else
            {
                sb.append(releaseId).append(":song ").append(i).append(':');
            }

            for(int j=0;j<matrix[i].length;j++)
            {
                sb.append(padNumber(matrix[i][j])).append(",");
            }
            Score.logger.info(sb.toString());
        }
    }

    /**
     * Log the Inverted Matrix used as basis to run hungarian algorithm on
     */
    private void showInvertedMatrix()
    {
        Score.logger.info(songGroup.getKey()+":"+releaseId + "TrackMatrix:SongCount:"+noRealSongs+":TrackCount:"+noRealTracks);


        for(int i =0;i<invertedMatrix.length;i++)
        {
            StringBuilder sb = new StringBuilder();
            if(i<songs.size())
            {
                sb.append(releaseId + ":Song "+i+":Recno:"+songs.get(i).getRecNo()+":Filename:"+songs.get(i).getFilename());
            }
            else
            {
                sb.append(releaseId).append(":song ").append(i).append(':');
            }

            for(int j=0;j<invertedMatrix[i].length;j++)
            {
                sb.append(invertedMatrix[i][j]).append(",");
            }
            Score.logger.info(sb.toString());
            MainWindow.userInfoLogger.severe(sb.toString());
        }
    }

    /**
     * If a Song can only ever match against an empty filler track then we should not use this matrix
     */
    private boolean isEverySongHasAScoreForAtLeastOneTrack()
    {
        // Only real song rows are checked, because filler rows are all 100. The scan covers every
        // column, filler included.
        for(int i=0;i<noRealSongs;i++)
        {
            float minValInRow = Float.MAX_VALUE;
            for(int j=0;j<invertedMatrix.length;j++)
            {
                if(minValInRow>invertedMatrix[i][j])
                {
                    minValInRow = invertedMatrix[i][j];
                }
            }
            // A row minimum of exactly 100 means the best score for this song is 0. The only
            // assignment it could get is no better than a filler track.
            if(minValInRow == 100.0)
            {
                Score.logger.severe(songGroup.getKey() + ":" + releaseId + ":No possible match for row " + (i + 1) + ": so ignoring this release");
                MainWindow.userInfoLogger.severe(songGroup.getKey() + ":" + releaseId + ":No possible match for row " + (i + 1) + ": so ignoring this release");
                return false;
            }
        }
        return true;
    }

    /**
     * Check the results give a good mapping, if not return false so we try the next release on list
     *
     * @param rawResults
     * @return if no matchable tracks then results returned will be empty
     */
    private boolean checkResultsAndCreateMapping(int[][] rawResults)
    {
        // Each entry holds a row (song) in element 0 and a column (track) in element 1.
        for (int[] rawResult : rawResults)
        {
            //Dont check filler tracks
            if(rawResult[0]<noRealSongs)
            {
                //Real track
                if((rawResult[1] < noRealTracks) && (matrix[rawResult[0]][rawResult[1]] > 0))
                {
                    Score.logger.finer(releaseId + ":song:" + rawResult[0] + " track:" + rawResult[1] + ":score:" + matrix[rawResult[0]][rawResult[1]]);
                    results.put(rawResult[0],rawResult[1]);
                }
                //Filler track
                else if(!isAllowShortAlbums)
                   {
                       Score.logger.severe(songGroup.getKey()+":"+releaseId + ":Best match gives no possible match for row "+rawResult[0]+": so ignoring this release");
                       // Replacing the map means getResults() returns an empty map after a
                       // rejection.
                       results = new LinkedHashMap<Integer, Integer>(noRealSongs); //Dont return a partial match if in here as potentially confusing for user
                       return false;
                   }
            }

        }
        return true;
    }
    
    /**
     * Run the Hungarian algorithm over the inverted matrix to find the best song to track assignment
     *
     * <p>The results are indexes into the songs/tracks passed in, they are
     * returned via {@link com.bravaza.songkong.match.Matrix#getResults()}
     */
    public void calcResults(AnalysisStats analysisStats)
    {

        // When a stop is requested, nothing runs and results stays empty.
        if(SongKong.isStopTask())
        {
            return;
        }
        try
        {

            // The guard avoids building every row string when INFO output is off.
            if(Score.logger.isLoggable(Level.INFO))
        	{
        	    showMatrix();
        	}

            // This must run before the row check and the algorithm, because both read
            // invertedMatrix.
            createInvertedMatrix();

            // When short albums are allowed, rows with no match are tolerated. The mapping step
            // then just leaves them out of results.
            if(!isAllowShortAlbums && !isEverySongHasAScoreForAtLeastOneTrack())
            {
                MainWindow.logger.severe(songGroup.getKey() +":NotAllSongsMatched:"+releaseId + ":" + getNoRealSongs() + ":" + getNoRealTracks());
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() +":NotAllSongsMatched:"+releaseId + ":" + getNoRealSongs() + ":" + getNoRealTracks());
                return;
            }

            int[][] rawResults = new HungarianAlgorithm().computeAssignments(invertedMatrix);

            checkResultsAndCreateMapping(rawResults);
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":calcResultsFailed:"+releaseId + ":" + getNoRealSongs() + ":" + getNoRealTracks() + ":" + e.getMessage(), e);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + ":calcResultsFailed:"+releaseId + ":" + getNoRealSongs() + ":" + getNoRealTracks()+":"+e.getMessage(),e);
        }
    }

}

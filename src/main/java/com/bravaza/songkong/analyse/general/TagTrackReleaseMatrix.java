package com.bravaza.songkong.analyse.general;

import com.bravaza.jthinksearch.client.schema.HungarianAlgorithm;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.match.ReleaseScore;
import com.bravaza.songlayer.Song;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * To find the best matches between the tracks tag info and each track in a possible release we use the Hungarian algorithm.
 *
 * The matrix represents the score between each of the tracks tag info and each of the tracks. In order for the algorithm to work properly
 * each row must have atleast one possible match in each real track (i.e there must be a positive value)
 * There are occasions when there is less tracks than tags (extra tracks added as a bit of a gamble in case tag info is wrong),
 * in these situations the matrix must be padded out so there is a perfect correlation between rows and columns.
 *
 */
public class TagTrackReleaseMatrix
{

    //To help with debugging
    private String releaseId;

    //Number of real rows to match up to Columns
   private int noRealRows;

   //Number of real tracks to match to rows
   private int noRealTracks;

   /**
    * Raw scores indexed [tag][track], expected in 0..100 since costs are 100 minus score. Cells
    * never written stay 0.
    */
   int[][] matrix;

    /**
     * The assignment minimises cost, so this holds 100 minus each written score. Cells never
     * written stay 0.0, the cheapest cost.
     */
    private float[][] invertedMatrix;
   
   //The assigned results of the matrix
   Map<Integer,Integer> results;

    //Allow Release to be used even if not every row can be matched to a track
   private boolean isAllowShortAlbums;

   /**
    * matrixSize must cover both tags and tracks, because the matrix is square and indices go up to
    * either count.
    */
   public TagTrackReleaseMatrix(int  tags,int tracks,int matrixSize,boolean isAllowShortAlbums,String releaseId)
   {
       this.releaseId=releaseId;

       this.noRealRows=tags;
       this.noRealTracks=tracks;
       this.isAllowShortAlbums=isAllowShortAlbums;

       matrix=new int[matrixSize][matrixSize];
       invertedMatrix=new float[matrixSize][matrixSize];
       // Keeps tag-to-track pairs in the order they are accepted.
       results =new LinkedHashMap<Integer,Integer>(noRealRows);
   }
   
   public void addResult(int tag, int track,int result)
   {
       matrix[tag][track]=result;
       // For example, a score of 85 becomes a cost of 15.
       invertedMatrix[tag][track]=(100-result);
   }
   
   public Map<Integer, Integer> getResults()
   {
       return results;
   }

    public int getNoRealRows()
    {
        return noRealRows;
    }
     
    public int getNoRealTracks()
    {
        return noRealTracks;
    }      


    //Right align number to width of three for logging
   private String padNumber(int i)
   {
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
     * Calculate the best result, using the hungarian algorithm
     *
     */
    public void calcResults(AnalysisStats stats)
    {
        try
        {
            //So can easily be read
            if(ReleaseScore.logger.isLoggable(Level.CONFIG))
            {
                ReleaseScore.logger.finer(releaseId+"-Track-Matrix-");
                for (int i = 0; i < matrix.length; i++)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(releaseId).append(":tag ").append(i).append(':');
                    for (int j = 0; j < matrix[i].length; j++)
                    {
                        sb.append(padNumber(matrix[i][j])).append(",");
                    }
                    ReleaseScore.logger.config(sb.toString());
                }
            }

            //We can run through rows and save time by finding which ones are altogether blanks,
            // but may take as long to work out this row is blank
            //If one of the rows is not a possible match for any of the columns we dont bother with the full
            //matching, if the matching really goes wrong it would still produce some kind of result when actually
            //should have given none
            //If partial albums do not match this is not a problem
            if (!isAllowShortAlbums)
            {
                for (int i = 0; i < noRealRows; i++)
                {
                    //Find whats the minimum value in each row
                    float minValInRow = Float.MAX_VALUE;
                    // Scans every column, padding included.
                    for (int j = 0; j < invertedMatrix.length; j++)
                    {
                        if (minValInRow > invertedMatrix[i][j])
                        {
                            minValInRow = invertedMatrix[i][j];
                        }
                    }

                    //Then if this row represents a zero or less value in this matrix it indicates
                    //atleast one column wasnt a possible match for this row
                    if (minValInRow == 100.0)
                    {
                        ReleaseScore.logger.info(releaseId+':'+"No possible match for row " + i + ": so ignoring this release");
                        return;  
                    }
                }
            }

            HungarianAlgorithm hung = new HungarianAlgorithm();
            // Each entry is a [row, column] pair.
            int[][] rawResults = hung.computeAssignments(invertedMatrix);
            ReleaseScore.logger.finer(releaseId+':'+"Best Result calculated:");

            //Now add the best values from the raw results into our matrix for display/commit
            for (int i = 0; i < rawResults.length; i++)
            {
                //Can ignore dummy rows
                if(rawResults[i][0]<noRealRows)
                {
                    //Can ignore columns that we allocated to dummy rows (there may well be some becuase AlbumSongKongAnalyser matrix
                    //is square so there must be the same number of rows as columns, j has to be less than noOfCols, it cant be that it was
                    //a real match coz the matrix isnt large enough for both real rows and columns)
                    //Must also not allocate columns that have zero score
                    if ((rawResults[i][1] < noRealTracks) && matrix[rawResults[i][0]][rawResults[i][1]] > 0.0f)
                    {
                        ReleaseScore.logger.finer(releaseId+':'+"tag:" + rawResults[i][0] + " track:" + rawResults[i][1] + ":score:" + matrix[rawResults[i][0]][rawResults[i][1]]);
                        results.put(rawResults[i][0], rawResults[i][1]);
                    }
                    else if(!isAllowShortAlbums)                    
                    {
                        ReleaseScore.logger.severe(releaseId+':'+"Best match gives no possible match for row " + rawResults[i][0] + ": so ignoring this release");   
                        //Clear the results we cant use this matrix because in some rows at least its a complete zero
                        results=new LinkedHashMap<Integer,Integer>(noRealRows);
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // On an exception, results keeps whatever pairs were added before it.
            e.printStackTrace();
        }
    }

    public void showResults(List<Song> tracksBeingMatched)
    {
        //So can easily be read
        ReleaseScore.logger.config(releaseId+"-Track-Matrix-");
        for (int i = 0; i < matrix.length; i++)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(releaseId).append(":tag ").append(i).append(':');
            for (int j = 0; j < matrix[i].length; j++)
            {
                sb.append(padNumber(matrix[i][j])).append(",");
            }
            ReleaseScore.logger.config(sb.toString());
        }

        for(Map.Entry<Integer,Integer> entry:results.entrySet())
        {
            // Keys are tag rows, so the list must be in the same order as the matrix rows.
            ReleaseScore.logger.config("Recno:"+tracksBeingMatched.get(entry.getKey()).getRecNo()+":OffsetIntoRelease:"+entry.getValue());
        }
    }

}

package com.bravaza.songkong.analyse.classical;

import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Scores the tag artist of a song against the possible artist credits of a classical track.
 */
public class ClassicalMusicArtistCreditChecker
{

    /**
     * How to split multiple names in the tag Artist field
     *
     *
     * @param artistCredit
     * @return
     */
    public static String[] splitArtistCreditIntoPeople(String artistCredit)
    {
        // No trimming is done. "karajan; berliner phil" gives "karajan" and " berliner phil", the
        // second keeping its leading space. An empty string gives one empty name, and a string of
        // only separators gives none.
        return artistCredit.split("[:;,]");
    }

    /**
     * Check the tag artist field for a classical match
     *
     * @param songGroup
     * @param track
     * @param song
     * @param release
     * @return
     */
    public static float scoreArtistCredit(SongGroup songGroup, Medium.TrackList.Track track, Song song, Release release)
    {
        //Need to create a UNION of all possible track artist, we can't know for sure which one it will match
        ArtistCredit rac = ArtistCreditHelper.getAllPossibleArtistCreditForClassical(track, release);
        // There is nothing to compare against, so the song scores zero for this track.
        if(rac==null || rac.getNameCredit()==null || rac.getNameCredit().size()==0)
        {
            MainWindow.logger.warning(song.getRecNo() + ":" +song.getTitle()+ ":" + release.getId()+":"+"NoTrackArtistToCheck");
            return 0.0f;
        }

        //Matched against the original artist string
        String songArtist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
        // Lowercased once here, so both score methods see lowercase tag names.
        songArtist = songArtist.toLowerCase(Locale.UK);
        String[] original = splitArtistCreditIntoPeople(songArtist);
        float score1 = calcNameCreditArtistScore(songGroup, song, original, rac);

        /**
         * Matched against the translated field
         */
        float score2 =  calcTranslatedNameCreditArtistScore(song, original, rac);

        // The better of the two scores is returned.
        if(score1>score2)
        {
            return score1;
        }
        return score2;
    }

    /**
     * Calculate the track artist score against the non-translated name credits,
     * taking the best score for each name in the tag artist and averaging them
     */
    private static float calcNameCreditArtistScore(SongGroup songGroup, Song song, String[] original, ArtistCredit rac)
    {
        // Rows are tag names and columns are credit names. Repeated tag names share one row, and a
        // repeated credit name keeps only its last score, so the average is taken over distinct
        // tag names.
        Table<String, String, Float>  localScores = TreeBasedTable.create();
        for(String na: original)
        {
            for(NameCredit nc : rac.getNameCredit())
            {
                float score = Scorer.compareValues(SongFieldKey.ARTIST.ordinal(),na.toLowerCase(), ArtistCreditHelper.getNonTranslatedArtistNameFromNameCredit(nc).toLowerCase());
                localScores.put(na.toLowerCase(),ArtistCreditHelper.getNonTranslatedArtistNameFromNameCredit(nc).toLowerCase(),score);
            }
        }
        
        List<Float> bestResultForEachArtistName = findBestValuesForRows(song, localScores);
        float averageScore = calculateAverageScore(bestResultForEachArtistName);
        if(songGroup!=null)
        {
            MainWindow.logger.config(songGroup.getShortKey() + ":ClassicalArtistCheckAverageScore::" + song.getRecNo()+":"+averageScore);
        }
        return averageScore;
    }

    /**
     * Calculate the track artist score against the translated name credits
     *
     * @param song
     * @param original
     * @param rac
     */
    private static float calcTranslatedNameCreditArtistScore(Song song, String[] original, ArtistCredit rac)
    {
        Table<String, String, Float>  localScores = TreeBasedTable.create();
        for(String na: original)
        {
            for(NameCredit nc : rac.getNameCredit())
            {
                float score = Scorer.compareValues(SongFieldKey.ARTIST.ordinal(),na.toLowerCase(), ArtistCreditHelper.getTranslatedArtistNameFromNameCredit(nc).toLowerCase());
                // The row key is already lowercase because the tag artist was lowercased in
                // scoreArtistCredit.
                localScores.put(na,ArtistCreditHelper.getTranslatedArtistNameFromNameCredit(nc).toLowerCase(),score);
            }
        }

        List<Float> bestResultForEachArtistName = findBestValuesForRows(song, localScores);
        return calculateAverageScore(bestResultForEachArtistName);
    }

    /**
     * Add scores and calculate average
     *
     * @param scores
     * @return
     */
    private static float calculateAverageScore(List<Float> scores)
    {
        float totalScore = 0.0f;
        for(Iterator<Float> iter = scores.iterator();iter.hasNext();)
        {
            totalScore   = totalScore + iter.next();
        }
        // For example, best scores 0.9 and 0.5 average to 0.7. An empty list divides 0 by 0 and
        // gives NaN.
        totalScore = totalScore / scores.size();
        return totalScore;
    }

    /**
     * For each row get the highest scoring rating
     *
     * @param localScores
     * @return
     */
    private static List<Float> findBestValuesForRows(Song song, Table<String, String, Float> localScores)
    {
        List<Float> scores = new ArrayList<Float>();
        for(Iterator<String> it = localScores.rowKeySet().iterator();it.hasNext();)
        {
            String accid =  it.next();
            Map<String,Float> results = localScores.row(accid);
            ArrayList<Float> scoresAsList = new ArrayList<Float>(results.values());
            // The sort is ascending, so the last element is the row's best score. Every row has at
            // least one column because the credit list is non-empty.
            Collections.sort(scoresAsList);
            scores.add(scoresAsList.get(scoresAsList.size()-1));
            // The log line is only built when FINE logging is on.
            if(MainWindow.logger.isLoggable(Level.FINE))
            {
                StringBuilder sb = new StringBuilder(song.getRecNo()+"::acc::"+accid);
                for(Map.Entry<String,Float> entry:results.entrySet())
                {
                    sb.append("::"+ entry.getKey()+"::"+ entry.getValue());
                }
                sb.append("\n");
                MainWindow.logger.fine(sb.toString());
            }

        }
        return scores;
    }
}

package com.bravaza.songkong.analyse.acousticbrainz;

import com.bravaza.musicschema.Recording;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts AcousticBrainz mood probabilities held in a recording into the percentages stored in songs, and derives
 * valence (how positive) and arousal (how energetic) from the four basic moods on the circumplex model: happy is
 * positive and energetic, relaxed positive and calm, sad negative and calm, aggressive negative and energetic.
 */
public class Mood
{
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final BigDecimal FOUR = BigDecimal.valueOf(4);
    private static final BigDecimal HALF = new BigDecimal("0.5");

    /**
     * @param value a factor between 0 and 1, e.g. 0.876
     * @return the value as a whole percentage, e.g. "88"
     */
    public static String convertValueFromDecimalFactorToIntegralPercentage(BigDecimal value)
    {
        return value.multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Set the valence and arousal of the song from the happy, sad, aggressive and relaxed moods of the recording,
     * all of which must be present.
     */
    public static void setMoodValenceArousal(Song song, Recording recording)
    {
        BigDecimal happy = recording.getMoodHappy();
        BigDecimal sad = recording.getMoodSad();
        BigDecimal aggressive = recording.getMoodAggressive();
        BigDecimal relaxed = recording.getMoodRelaxed();
        BigDecimal valence = happy.add(relaxed).subtract(sad).subtract(aggressive).divide(FOUR).add(HALF);
        BigDecimal arousal = happy.add(aggressive).subtract(sad).subtract(relaxed).divide(FOUR).add(HALF);
        song.setField(SongFieldKey.MOOD_VALENCE, convertValueFromDecimalFactorToIntegralPercentage(valence));
        song.setField(SongFieldKey.MOOD_AROUSAL, convertValueFromDecimalFactorToIntegralPercentage(arousal));
    }
}

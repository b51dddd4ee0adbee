/*
 * Holds the eleven high-level classifications of one recording, each a label with a probability,
 * which AcousticBrainz reads one by one to set the recording's mood and type scores.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;

public class AcousticBrainzHighlevel implements Serializable
{
    /**
     * Its value is compared with "danceable"; the other fields are likewise compared with the
     * positive labels defined in JsonHighFieldName.
     */
    private AcousticBrainzHighLevelProbabilityValue danceability;
    private AcousticBrainzHighLevelProbabilityValue moodAggressive;
    private AcousticBrainzHighLevelProbabilityValue moodHappy;
    private AcousticBrainzHighLevelProbabilityValue moodSad;
    private AcousticBrainzHighLevelProbabilityValue moodParty;
    private AcousticBrainzHighLevelProbabilityValue moodRelaxed;
    /**
     * Copied onto the recording's acoustic type score, not a mood score, as is moodElectronic
     * below.
     */
    private AcousticBrainzHighLevelProbabilityValue moodAcoustic;
    private AcousticBrainzHighLevelProbabilityValue moodElectronic;
    /**
     * Its positive label is "instrumental" and its negative label is "voice", so the stored score
     * is the chance that the recording is instrumental.
     */
    private AcousticBrainzHighLevelProbabilityValue voiceInstrumental;
    /**
     * Its positive label is "bright" and its negative label is "dark".
     */
    private AcousticBrainzHighLevelProbabilityValue timbre;
    /**
     * Its positive label is "tonal"; the underscore name is exposed unchanged through
     * getTonal_atonal and setTonal_atonal.
     */
    private AcousticBrainzHighLevelProbabilityValue tonal_atonal;

    public AcousticBrainzHighLevelProbabilityValue getDanceability()
    {
        return danceability;
    }

    public void setDanceability(AcousticBrainzHighLevelProbabilityValue danceability)
    {
        this.danceability = danceability;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodAggressive()
    {
        return moodAggressive;
    }

    public void setMoodAggressive(AcousticBrainzHighLevelProbabilityValue moodAggressive)
    {
        this.moodAggressive = moodAggressive;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodHappy()
    {
        return moodHappy;
    }

    public void setMoodHappy(AcousticBrainzHighLevelProbabilityValue moodHappy)
    {
        this.moodHappy = moodHappy;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodSad()
    {
        return moodSad;
    }

    public void setMoodSad(AcousticBrainzHighLevelProbabilityValue moodSad)
    {
        this.moodSad = moodSad;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodParty()
    {
        return moodParty;
    }

    public void setMoodParty(AcousticBrainzHighLevelProbabilityValue moodParty)
    {
        this.moodParty = moodParty;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodRelaxed()
    {
        return moodRelaxed;
    }

    public void setMoodRelaxed(AcousticBrainzHighLevelProbabilityValue moodRelaxed)
    {
        this.moodRelaxed = moodRelaxed;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodAcoustic()
    {
        return moodAcoustic;
    }

    public void setMoodAcoustic(AcousticBrainzHighLevelProbabilityValue moodAcoustic)
    {
        this.moodAcoustic = moodAcoustic;
    }

    public AcousticBrainzHighLevelProbabilityValue getMoodElectronic()
    {
        return moodElectronic;
    }

    public void setMoodElectronic(AcousticBrainzHighLevelProbabilityValue moodElectronic)
    {
        this.moodElectronic = moodElectronic;
    }

    public AcousticBrainzHighLevelProbabilityValue getVoiceInstrumental()
    {
        return voiceInstrumental;
    }

    public void setVoiceInstrumental(AcousticBrainzHighLevelProbabilityValue voiceInstrumental)
    {
        this.voiceInstrumental = voiceInstrumental;
    }

    public AcousticBrainzHighLevelProbabilityValue getTimbre()
    {
        return timbre;
    }

    public void setTimbre(AcousticBrainzHighLevelProbabilityValue timbre)
    {
        this.timbre = timbre;
    }

    public AcousticBrainzHighLevelProbabilityValue getTonal_atonal()
    {
        return tonal_atonal;
    }

    public void setTonal_atonal(AcousticBrainzHighLevelProbabilityValue tonal_atonal)
    {
        this.tonal_atonal = tonal_atonal;
    }
}

/*
 * Copies AcousticBrainz analysis held in an AcousticBrainzWrapper onto a Recording and adds the
 * wrapper to the shared AcousticBrainzCache. Low-level data supplies tempo and musical key.
 * High-level data supplies eleven mood and type scores, each stored as the probability that the
 * positive label from JsonHighFieldName applies.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import com.bravaza.musicschema.Recording;
import com.bravaza.songkong.cache.AcousticBrainzCache;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Handle cases of bpm, setting the key in recording and setting mood/type values in recording
 *
 */
public class AcousticBrainz
{
    /**
     * Update the recording from the given AcousticBrainz data,
     * and store this in a cache for easier access.
     */
    public void updateRecordingFromCachedAcousticBrainz(Recording recording, AcousticBrainzWrapper abw)
    {
        //Add to cache
        AcousticBrainzCache.getInstanceOf().add(abw);

        // The wrapper was added to the cache above even when both parts are null and nothing is
        // copied onto the recording.
        if(abw.getLow()!=null)
        {
            // The tempo is rounded to four decimal places with banker's rounding before being
            // stored as text, so 120.123456 becomes "120.1235".
            if(abw.getLow().getRhythm()!=null && abw.getLow().getRhythm().getBpm()!=null)
            {
                recording.setBpm(abw.getLow().getRhythm().getBpm().setScale(4, RoundingMode.HALF_EVEN).toString());
            }
            if(abw.getLow().getTonal()!=null && abw.getLow().getTonal().getKeyScale()!=null )
            {
                // Only the exact scale "major" keeps the bare key; any other scale appends "m", so
                // key "A" with scale "minor" is stored as "Am".
                if(abw.getLow().getTonal().getKeyScale().equals("major"))
                {
                    recording.setKeyScale(abw.getLow().getTonal().getKeyKey());
                }
                else
                {
                    recording.setKeyScale(abw.getLow().getTonal().getKeyKey() + "m");
                }
            }
        }
        // Once highlevel is present, every one of its eleven classifications and their values are
        // dereferenced without null checks, so all must be filled in.
        if(abw.getHigh()!=null && abw.getHigh().getHighlevel()!=null)
        {
            // Each score is normalised to mean "positive": if the value matches the positive
            // label, its probability is kept; otherwise 1 minus the probability is stored. For
            // example, "not_danceable" with probability 0.8 is stored as 0.2.
            if (abw.getHigh().getHighlevel().getDanceability().getValue().equals(JsonHighFieldName.MOOD_DANCEABILITY.getPositive()))
            {
                recording.setMoodDanceability(abw.getHigh().getHighlevel().getDanceability().getProbability());
            }
            else
            {
                recording.setMoodDanceability(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getDanceability().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodHappy().getValue().equals(JsonHighFieldName.MOOD_HAPPY.getPositive()))
            {
                recording.setMoodHappy(abw.getHigh().getHighlevel().getMoodHappy().getProbability());
            }
            else
            {
                recording.setMoodHappy(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodHappy().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodAggressive().getValue().equals(JsonHighFieldName.MOOD_AGGRESSIVE.getPositive()))
            {
                recording.setMoodAggressive(abw.getHigh().getHighlevel().getMoodAggressive().getProbability());
            }
            else
            {
                recording.setMoodAggressive(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodAggressive().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodParty().getValue().equals(JsonHighFieldName.MOOD_PARTY.getPositive()))
            {
                recording.setMoodParty(abw.getHigh().getHighlevel().getMoodParty().getProbability());
            }
            else
            {
                recording.setMoodParty(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodParty().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodRelaxed().getValue().equals(JsonHighFieldName.MOOD_RELAXED.getPositive()))
            {
                recording.setMoodRelaxed(abw.getHigh().getHighlevel().getMoodRelaxed().getProbability());
            }
            else
            {
                recording.setMoodRelaxed(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodRelaxed().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodSad().getValue().equals(JsonHighFieldName.MOOD_SAD.getPositive()))
            {
                recording.setMoodSad(abw.getHigh().getHighlevel().getMoodSad().getProbability());
            }
            else
            {
                recording.setMoodSad(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodSad().getProbability()));
            }
            // For timbre the positive label is "bright", so a "dark" result with probability 0.9
            // stores 0.1.
            if (abw.getHigh().getHighlevel().getTimbre().getValue().equals(JsonHighFieldName.TYPE_TIMBRE.getPositive()))
            {
                recording.setTypeTimbre(abw.getHigh().getHighlevel().getTimbre().getProbability());
            }
            else
            {
                recording.setTypeTimbre(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getTimbre().getProbability()));
            }
            // The tonal/atonal result is stored as a tonality score, counting "tonal" as the
            // positive label.
            if (abw.getHigh().getHighlevel().getTonal_atonal().getValue().equals(JsonHighFieldName.TYPE_TONAL.getPositive()))
            {
                recording.setTypeTonality(abw.getHigh().getHighlevel().getTonal_atonal().getProbability());
            }
            else
            {
                recording.setTypeTonality(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getTonal_atonal().getProbability()));
            }
            // The voice/instrumental result counts "instrumental" as positive, so a "voice" result
            // with probability 0.6 stores 0.4.
            if (abw.getHigh().getHighlevel().getVoiceInstrumental().getValue().equals(JsonHighFieldName.TYPE_INSTRUMENTAL.getPositive()))
            {
                recording.setTypeInstrumental(abw.getHigh().getHighlevel().getVoiceInstrumental().getProbability());
            }
            else
            {
                recording.setTypeInstrumental(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getVoiceInstrumental().getProbability()));
            }
            // The electronic and acoustic classifications are read from the mood getters but
            // written to the recording's type fields.
            if (abw.getHigh().getHighlevel().getMoodElectronic().getValue().equals(JsonHighFieldName.TYPE_ELECTRONIC.getPositive()))
            {
                recording.setTypeElectronic(abw.getHigh().getHighlevel().getMoodElectronic().getProbability());
            }
            else
            {
                recording.setTypeElectronic(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodElectronic().getProbability()));
            }
            if (abw.getHigh().getHighlevel().getMoodAcoustic().getValue().equals(JsonHighFieldName.TYPE_ACOUSTIC.getPositive()))
            {
                recording.setTypeAcoustic(abw.getHigh().getHighlevel().getMoodAcoustic().getProbability());
            }
            else
            {
                recording.setTypeAcoustic(BigDecimal.ONE.subtract(abw.getHigh().getHighlevel().getMoodAcoustic().getProbability()));
            }
        }
    }

}

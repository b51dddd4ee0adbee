/*
 * Holds the tempo from the low-level rhythm data; a null bpm leaves the recording's tempo
 * unchanged.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;
import java.math.BigDecimal;

public class AcousticBrainzLowLevelRhythm implements Serializable
{
    private BigDecimal bpm;

    public BigDecimal getBpm()
    {
        return bpm;
    }

    public void setBpm(BigDecimal bpm)
    {
        this.bpm = bpm;
    }
}

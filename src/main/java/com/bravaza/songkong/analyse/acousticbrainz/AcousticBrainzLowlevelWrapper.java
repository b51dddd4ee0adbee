/*
 * Groups the rhythm and tonal parts of the low-level data; AcousticBrainz checks each part for
 * null separately, so either may be absent.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;

public class AcousticBrainzLowlevelWrapper implements Serializable
{
    private AcousticBrainzLowLevelRhythm rhythm;
    private AcousticBrainzLowLevelTonal tonal;

    public AcousticBrainzLowLevelRhythm getRhythm()
    {
        return rhythm;
    }

    public void setRhythm(AcousticBrainzLowLevelRhythm rhythm)
    {
        this.rhythm = rhythm;
    }

    public AcousticBrainzLowLevelTonal getTonal()
    {
        return tonal;
    }

    public void setTonal(AcousticBrainzLowLevelTonal tonal)
    {
        this.tonal = tonal;
    }
}

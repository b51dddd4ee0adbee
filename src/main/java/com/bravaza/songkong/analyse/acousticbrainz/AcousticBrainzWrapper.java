/*
 * Top-level AcousticBrainz result for one recording: a recording id set at construction, plus
 * optional low-level and high-level parts that AcousticBrainz checks for null. GetAcousticBrainz
 * looks these objects up in AcousticBrainzCache by the recording's id.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;

public class AcousticBrainzWrapper implements Serializable
{
    private String recordingid;
    private AcousticBrainzLowlevelWrapper low;
    private AcousticBrainzHighlevelWrapper high;

    public AcousticBrainzWrapper(String recordingid)
    {
        this.recordingid = recordingid;
    }

    public AcousticBrainzLowlevelWrapper getLow()
    {
        return low;
    }

    public void setLow(AcousticBrainzLowlevelWrapper low)
    {
        this.low = low;
    }

    public AcousticBrainzHighlevelWrapper getHigh()
    {
        return high;
    }

    public void setHigh(AcousticBrainzHighlevelWrapper high)
    {
        this.high = high;
    }

    public String getRecordingid()
    {
        return recordingid;
    }

    public void setRecordingid(String recordingid)
    {
        this.recordingid = recordingid;
    }
}

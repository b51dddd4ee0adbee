/*
 * Holds the detected key and scale; AcousticBrainz writes keyKey as is when keyScale is "major"
 * and appends "m" otherwise, and skips both when keyScale is null.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;

public class AcousticBrainzLowLevelTonal implements Serializable
{
    private String keyKey;
    private String keyScale;

    public String getKeyKey()
    {
        return keyKey;
    }

    public void setKeyKey(String keyKey)
    {
        this.keyKey = keyKey;
    }

    public String getKeyScale()
    {
        return keyScale;
    }

    public void setKeyScale(String keyScale)
    {
        this.keyScale = keyScale;
    }
}

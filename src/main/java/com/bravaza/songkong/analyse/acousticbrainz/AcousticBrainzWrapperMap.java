/*
 * Serializable map from String keys to AcousticBrainzWrapper. A new instance starts with a
 * commons-collections LinkedMap, which keeps keys in insertion order; setData replaces the whole
 * map.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

public class AcousticBrainzWrapperMap implements Serializable
{
    private Map<String,AcousticBrainzWrapper> data;

    public AcousticBrainzWrapperMap()
    {
        data = new LinkedMap();
    }

    public Map<String, AcousticBrainzWrapper> getData()
    {
        return data;
    }

    public void setData(Map<String, AcousticBrainzWrapper> data)
    {
        this.data = data;
    }
}

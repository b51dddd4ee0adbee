/*
 * Bundles one example Song with its MusicBrainz and Discogs field values so a script example can
 * be evaluated against all three sources together.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songlayer.Song;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wrapper for a Song, and MusicBrainz and Discogs data
 */
public class ScripterExampleContainer
{
    private Song song = new Song();
    /**
     * Both maps keep insertion order and start empty, not null. The getters hand back the live
     * map, so callers that add entries change this container, while the setters replace it
     * outright.
     */
    private Map<MusicBrainzFieldName,String> mbMap = new LinkedHashMap<MusicBrainzFieldName,String>();
    private Map<DiscogsFieldName,String> discogsMap = new LinkedHashMap<DiscogsFieldName,String>();

    public Song getSong()
    {
        return song;
    }

    public void setSong(Song song)
    {
        this.song = song;
    }

    public Map<MusicBrainzFieldName, String> getMbMap()
    {
        return mbMap;
    }

    public void setMbMap(Map<MusicBrainzFieldName, String> mbMap)
    {
        this.mbMap = mbMap;
    }

    public Map<DiscogsFieldName, String> getDiscogsMap()
    {
        return discogsMap;
    }

    public void setDiscogsMap(Map<DiscogsFieldName, String> discogsMap)
    {
        this.discogsMap = discogsMap;
    }
}

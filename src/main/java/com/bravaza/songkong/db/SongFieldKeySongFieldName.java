/*
 * Builds a static lookup from each SongFieldKey to the SongFieldName that returns it, filled once
 * at class load by walking SongFieldName.values(); lookups only read that map afterwards.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.SongFieldKey;

import java.util.EnumMap;

public class SongFieldKeySongFieldName
{
        //Map SongFieldKey to SongFieldName
        private static final EnumMap<SongFieldKey,SongFieldName> songFieldKeyToSongFieldName = new EnumMap<>(SongFieldKey.class);
        static
        {
           for(SongFieldName next:SongFieldName.values())
           {
               // If two SongFieldName values return the same key, the one declared later
               // overwrites the earlier entry.
               songFieldKeyToSongFieldName.put(next.getSongFieldKey(),next);
           }
        }

    public static SongFieldName getSongFieldNameFromSongFieldKey(SongFieldKey songFieldKey)
    {
        // Returns null for a key that no SongFieldName returns.
        return songFieldKeyToSongFieldName.get(songFieldKey);
    }
}

package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;

/**
 * Override to allow a field of a song to be updated on a per song basis.
 */
public abstract class UpdateSong
{
    /**
     * Called once per song with the field to update. Implementations apply their change to that
     * field.
     */
    public abstract boolean doUpdate(Song song, SongFieldName songFieldName);
}

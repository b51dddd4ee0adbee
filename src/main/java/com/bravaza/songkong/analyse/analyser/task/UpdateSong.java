/*
 * Abstract hook that applies an update to one named field of a Song.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;

public abstract class UpdateSong
{
    
    public abstract boolean doUpdate(Song song,SongFieldName key);
}

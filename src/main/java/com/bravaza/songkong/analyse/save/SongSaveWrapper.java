/*
 * Mutable holder that bundles a Song with its SongFile, its jaudiotagger AudioFile and a
 * MetadataAllChanges record, plus two boolean flags, so they can be passed around together. Every
 * field starts null or false until its setter is called, and no method checks or links the values
 * to one another.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

import org.jaudiotagger.audio.AudioFile;

public class SongSaveWrapper
{
    private Song song;
    private SongFile songFile;
    private AudioFile audioFile;

    private MetadataAllChanges mas;

    /**
     * Both flags default to false and change only through their setters. Nothing in this class
     * sets them from the other fields.
     */
    private boolean isActualSaved;
    private boolean isActualRename;

    public Song getSong()
    {
        return song;
    }

    public void setSong(Song song)
    {
        this.song = song;
    }

    public SongFile getSongFile()
    {
        return songFile;
    }

    public void setSongFile(SongFile songFile)
    {
        this.songFile = songFile;
    }

    public AudioFile getAudioFile()
    {
        return audioFile;
    }

    public void setAudioFile(AudioFile audioFile)
    {
        this.audioFile = audioFile;
    }

    public MetadataAllChanges getMas()
    {
        return mas;
    }

    public void setMas(MetadataAllChanges mas)
    {
        this.mas = mas;
    }

    public boolean isActualSaved()
    {
        return isActualSaved;
    }

    public void setActualSaved(boolean actualSaved)
    {
        isActualSaved = actualSaved;
    }

    public boolean isActualRename()
    {
        return isActualRename;
    }

    public void setActualRename(boolean actualRename)
    {
        isActualRename = actualRename;
    }
}

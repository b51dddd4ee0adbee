package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

import org.jaudiotagger.audio.AudioFile;

/**
 * Holds a song and its files while it is being saved
 */
public class SongSaveWrapper {
    // The entire song that contains all fields
    private Song song;

    // The original songFile
    private SongFile songFile;

    // The Audiofile
    private AudioFile audioFile;

    /**
     * The metadata changes collected for this song while it is saved.
     */
    private MetadataAllChanges mas;

    //Set to true when actual file is modified and saved to disk, e.g not just simulated
    private boolean isActualSaved;

    //Set to true when actual file is moved and saved to disk, e.g not just simulated
    private boolean isActualRename;

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public SongFile getSongFile() {
        return songFile;
    }

    public void setSongFile(SongFile songFile) {
        this.songFile = songFile;
    }

    public AudioFile getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(AudioFile audioFile) {
        this.audioFile = audioFile;
    }

    public MetadataAllChanges getMas() {
        return mas;
    }

    public void setMas(MetadataAllChanges mas) {
        this.mas = mas;
    }

    public boolean isActualSaved() {
        return isActualSaved;
    }

    /**
     * Stays false when the save is only simulated, so callers can tell a real disk write apart.
     */
    public void setActualSaved(boolean actualSaved) {
        isActualSaved = actualSaved;
    }

    public boolean isActualRename() {
        return isActualRename;
    }

    /**
     * Stays false when the move is only simulated.
     */
    public void setActualRename(boolean actualRename) {
        isActualRename = actualRename;
    }
}

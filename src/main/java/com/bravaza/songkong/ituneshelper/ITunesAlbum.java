package com.bravaza.songkong.ituneshelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds songs in a particular album
 */
public class ITunesAlbum {

    private List<ITunesSong> itunesSongs = new ArrayList<ITunesSong>();

    /**
     * A poison pill holds no songs, so check isPoisonPill before reading the song list.
     */
    private boolean isPoisonPill = false;

    public ITunesAlbum() {

    }

    /**
     * Return true if this Album is a representation of a Poison pill which tells processor thread to finish
     *
     * @return true if this Album is a representation of a Poison pill which tells processor thread to finish
     */
    public boolean isPoisonPill() {
        return isPoisonPill;
    }

    /**
     * Construct an album that is representation of a Poison pill which tells processor thread to finish
     *
     * @param isPoisonPill
     */
    public ITunesAlbum(boolean isPoisonPill) {
        // Passing false gives an ordinary empty album.
        this.isPoisonPill = isPoisonPill;
    }

    /**
     * Create an Album with one song
     *
     * @param song
     */
    public ITunesAlbum(ITunesSong song) {
        itunesSongs.add(song);
    }

    /**
     * Add Song to the Album
     *
     * @param song
     */
    public void addSong(ITunesSong song) {
        itunesSongs.add(song);
    }

    /**
     * Get Songs on this Album
     *
     * @return songs on this Album
     */
    public List<ITunesSong> getITunesSongs() {
        // Returns the live list, so changes made by the caller change this album.
        return itunesSongs;
    }
}

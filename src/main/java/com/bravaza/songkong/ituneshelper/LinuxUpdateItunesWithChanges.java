package com.bravaza.songkong.ituneshelper;

import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * iTunes not supported on Linux
 */
public class LinuxUpdateItunesWithChanges extends UpdateItunesWithChanges {


    /**
     * Package-private, so only classes in this package can create one.
     */
    LinuxUpdateItunesWithChanges()
    {

    }

    /**
     * @return null
     */
    public File getITunesXMLFile() {
        // Callers must handle null, as there is no library file here.
        return null;
    }

    @Override
    public String updateItunes() throws Exception {
        // Returns an empty string, not null.
        return "";
    }

    public  void setPlaylists() throws Exception {

    }

    /**
     * Return list of song files in named playlist.
     *
     * @param playlist of interest
     * @return always empty list
     */
    public List<File> getFilesInPlaylist(String playlist) {
        List<File> audioFiles = new ArrayList<File>();
        return audioFiles;
    }


    /**
     * Return list of song files in the currently selected playlist
     *
     * @return always empty list
     */
    public List<File> getFilesInCurrentlySelectedPlaylist(String playlist) {
        // The playlist argument is ignored.
        List<File> audioFiles = new ArrayList<File>();
        return audioFiles;
    }

    /**
     * @return "";
     */
    @Override
    public String getPlaylistName() {
        return "";
    }

    /**
     * To indicate whether iTunes configured to copy files to the iTunes Media folder
     *
     * @return always false
     */
    public boolean isiTunesCopyFolderToMediaFolder() {
        return false;
    }




    @Override
    public void analyseFiles() throws Exception {

    }

    /**
     * Each add method reports success without doing anything, so every track counts as handled.
     */
    @Override
    protected boolean addEditedTrack(String iTunesLocation, ITunesTrack itunesTrackInfo, Song renamedSongObj) {
        return true;
    }

    @Override
    protected boolean addMovedTrack(String iTunesLocation, ITunesTrack itunesTrackInfo, Song movedSongObj) {
        return true;
    }

    @Override
    protected boolean addNewTrack(List<ITunesSong> newSongs) {
        return true;
    }

    @Override
    protected boolean addDeletedTrack(String iTunesLocation, ITunesTrack itunesTrack) {
        return true;
    }



}

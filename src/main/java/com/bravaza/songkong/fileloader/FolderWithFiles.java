/*
 * Pairs a folder with the paths of the files in it, a SongGroup created for that folder, and a
 * list of SongFile objects that grows through addSongFiles.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songlayer.SongFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FolderWithFiles {
    private Path dir;
    private List<Path> filesInFolder;
    private SongGroup songGroup;

    public FolderWithFiles() {
    }

    public FolderWithFiles(Path dir, List<Path> filesInFolder) {
        this.dir = dir;
        this.filesInFolder = filesInFolder;
        this.songGroup = new SongGroup(dir);
        // The song list starts empty here; the no-argument constructor leaves it null, so
        // addSongFiles relies on this constructor having run.
        this.songFiles=new ArrayList<>();
    }

    public Path getDir() {
        return dir;
    }

    public void setDir(Path dir) {
        this.dir = dir;
    }

    public List<Path> getFilesInFolder() {return filesInFolder;}

    public void setFilesInFolder(List<Path> filesInFolder) {
        this.filesInFolder = filesInFolder;
    }

    public SongGroup getSongGroup() {
        return songGroup;
    }

    public void setSongGroup(SongGroup songGroup) {
        this.songGroup = songGroup;
    }

    private List<SongFile> songFiles;

    public List<SongFile> getSongFiles() {
        return songFiles;
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls add up in the order
     * they are made.
     */
    public void addSongFiles(List<SongFile> songFiles) {
        this.songFiles.addAll(songFiles);
    }
}

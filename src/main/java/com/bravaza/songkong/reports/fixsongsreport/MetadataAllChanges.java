/*
 * Holds everything the report needs about one song's proposed changes: the matched MusicBrainz,
 * Discogs or Bandcamp release ids, disc and track numbers, descriptive tag values, the filename
 * change and the tag changes. addToMetadataChangeList sorts each change into one of four lists by
 * its SongChangeType. Getters expose those live lists, and the other fields are plain values set
 * by their setters.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songlayer.SongChangeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataAllChanges implements Serializable
{
    private String musicBrainzRelease = null;
    private String discogsRelease=null;
    private String bandcampRelease=null;
    private String discNo = null;
    private String trackNo = null;
    private String artist = null;
    private String albumArtist=null;
    private String album=null;
    private String title=null;
    private String tagFormat=null;
    /**
     * Defaults to false until setMusicBrainzSongOnly is called.
     */
    private boolean isMusicBrainzSongOnly = false;

    /**
     * The filename change is kept apart from the four lists and is set only through setFilename.
     */
    private MetadataChange filename;
    /**
     * The four lists are created with the object and never reassigned. Their getters return these
     * same lists, so anything a caller adds through a getter changes this object.
     */
    private List<MetadataChange> addList = new ArrayList<MetadataChange>();
    private List<MetadataChange> deletedList = new ArrayList<MetadataChange>();
    private List<MetadataChange> modifyList = new ArrayList<MetadataChange>();
    private List<MetadataChange> nochangeList = new ArrayList<MetadataChange>();

    public MetadataChange getFilename() {
        return filename;
    }

    public void setFilename(MetadataChange filename) {
        this.filename = filename;
    }

    /**
     * A change whose type is none of NOCHANGE, DELETE, ADD or EDIT, including a null type, goes
     * into no list and is dropped. A null metadataChange throws NullPointerException.
     */
    public void addToMetadataChangeList(MetadataChange metadataChange)
    {
        if(metadataChange.getType()== SongChangeType.NOCHANGE)
            nochangeList.add(metadataChange);

        else if(metadataChange.getType()==SongChangeType.DELETE)
            deletedList.add(metadataChange);

        else if(metadataChange.getType()==SongChangeType.ADD)
            addList.add(metadataChange);

        else if(metadataChange.getType()==SongChangeType.EDIT)
            modifyList.add(metadataChange);
    }

    public List<MetadataChange> getNochangeList() {return nochangeList;
    }

    public List<MetadataChange> getAddList() {
        return addList;
    }

    public List<MetadataChange> getDeletedList() {
        return deletedList;
    }

    public List<MetadataChange> getModifyList() {
        return modifyList;
    }

    public String getMusicBrainzRelease() {
        return musicBrainzRelease;
    }

    public void setMusicBrainzRelease(String musicBrainzRelease) {
        this.musicBrainzRelease = musicBrainzRelease;
    }

    public String getDiscNo() {
        return discNo;
    }

    public void setDiscNo(String discNo) {
        this.discNo = discNo;
    }

    public String getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }

    public String getDiscogsRelease() {
        return discogsRelease;
    }

    public void setDiscogsRelease(String discogsRelease) {
        this.discogsRelease = discogsRelease;
    }

    public String getBandcampRelease() {
        return bandcampRelease;
    }

    public void setBandcampRelease(String bandcampRelease) {
        this.bandcampRelease = bandcampRelease;
    }

    public boolean isMusicBrainzSongOnly() {
        return isMusicBrainzSongOnly;
    }

    public void setMusicBrainzSongOnly(boolean musicBrainzSongOnly) {
        isMusicBrainzSongOnly = musicBrainzSongOnly;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTagFormat() {
        return tagFormat;
    }

    public void setTagFormat(String tagFormat) {
        this.tagFormat = tagFormat;
    }
}

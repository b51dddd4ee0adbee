/*
 * Holds the values and prepared j2html markup that a report shows for one existing song. The
 * constructor fixes the id, file name, parent name, external ids and a first header. The other
 * headers, the body, the album fields and the cells stay null until their setters run, so a reader
 * must allow for null on any of them. Instances order by file name alone.
 */
package com.bravaza.songkong.reports.groupings;

import com.bravaza.songlayer.SongFieldKey;

import j2html.tags.ContainerTag;

import java.util.EnumSet;

/**
 * The single atomic unit of information retrieved for an existing song
 */
public class SongReportDetails implements Comparable<SongReportDetails>
{
    /**
     * Assigned only in the constructor and has no setter, so it stays fixed for the object's life.
     */
    private String                 id;
    private String                 fileName;
    private String                 parentName;
    private ContainerTag           header;
    private ContainerTag           classicalHeader;
    private ContainerTag           releaseHeader;
    private ContainerTag           body;
    /**
     * Stored and returned as the same instance with no copy, so a caller's later changes to the
     * set show through getModifiedFields.
     */
    private EnumSet<SongFieldKey> modifiedFields;
    private String musicbrainzId;
    private String discogsId;
    private String albumArtist;
    private String album;
    /**
     * The four cell fields are ready-made markup kept beside their plain values, such as album and
     * albumCell, and each is null until its own setter is called.
     */
    private ContainerTag albumArtistCell;
    private ContainerTag albumCell;
    private ContainerTag musicbrainzIdCell;
    private ContainerTag discogsIdCell;

    public SongReportDetails(String id, String fileName , String parentName, ContainerTag header, String musicbrainzId, String discogsId)
    {
        this.id = id;
        this.fileName = fileName;
        this.parentName = parentName;
        // The header may be replaced later through setHeader, while classicalHeader and
        // releaseHeader start null.
        this.header   = header;
        this.musicbrainzId = musicbrainzId;
        this.discogsId = discogsId;
    }

    public String getParentName()
    {
        return parentName;
    }

    public ContainerTag getBody()
    {
        return body;
    }

    public void setBody(ContainerTag changes)
    {
        this.body = changes;
    }

    public ContainerTag getHeader()
    {
        return header;
    }

    public void setHeader(ContainerTag changes)
    {
        this.header = changes;
    }

    public ContainerTag getClassicalHeader()
    {
        return classicalHeader;
    }

    public void setClassicalHeader(ContainerTag classicalHeader)
    {
        this.classicalHeader = classicalHeader;
    }

    public ContainerTag getReleaseHeader()
    {
        return releaseHeader;
    }

    public void setReleaseHeader(ContainerTag releaseHeader)
    {
        this.releaseHeader = releaseHeader;
    }

    /**
     * Compare two objects by file name
     */
    @Override
    public int compareTo(SongReportDetails fsg)
    {
        // Uses String.compareTo, which is case-sensitive, so "B.mp3" sorts before "a.mp3". A null
        // file name on either side throws NullPointerException. Two different songs with the same
        // file name compare as 0, although equals is not overridden.
        int result = fileName.compareTo(fsg.getFileName());
        return  result;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getDiscogsId()
    {
        return discogsId;
    }

    public void setDiscogsId(String discogsId)
    {
        this.discogsId = discogsId;
    }

    public String getMusicbrainzId()
    {
        return musicbrainzId;
    }

    public void setMusicbrainzId(String musicbrainzId)
    {
        this.musicbrainzId = musicbrainzId;
    }

    public void setModifiedFields(EnumSet<SongFieldKey> modifiedFields)
    {
        this.modifiedFields = modifiedFields;
    }

    public EnumSet<SongFieldKey>getModifiedFields()
    {
        return modifiedFields;
    }

    public String getId()
    {
        return id;
    }

    public String getAlbumArtist()
    {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist)
    {
        this.albumArtist = albumArtist;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public ContainerTag getAlbumArtistCell()
    {
        return albumArtistCell;
    }

    public void setAlbumArtistCell(ContainerTag albumArtistCell)
    {
        this.albumArtistCell = albumArtistCell;
    }

    public ContainerTag getAlbumCell()
    {
        return albumCell;
    }

    public void setAlbumCell(ContainerTag albumCell)
    {
        this.albumCell = albumCell;
    }

    public void setMusicBrainzIdCell(ContainerTag musicbrainzIdCell)
    {
        this.musicbrainzIdCell = musicbrainzIdCell;
    }

    public ContainerTag getMusicBrainzIdCell()
    {
        return musicbrainzIdCell;
    }

    /**
     * Stores the cell that getDiscogsIdCell returns.
     */
    public void setDiscogsIdCellCell(ContainerTag discogsIdCell)
    {
        this.discogsIdCell = discogsIdCell;
    }

    public ContainerTag getDiscogsIdCell()
    {
        return discogsIdCell;
    }
}

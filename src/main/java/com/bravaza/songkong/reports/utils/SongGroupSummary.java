/*
 * Holds summary figures for one group of songs in a report: how many files it has and how many
 * were modified, per-source counts, and strings for cover art, album artist and composer, each
 * paired with a dimensions string, plus an href. It is a plain container: each getter returns its
 * field as last set, and no setter checks or derives a value, so keeping counts consistent is up
 * to the caller.
 */
package com.bravaza.songkong.reports.utils;

/**
 * Summary information for an item
 */

public class SongGroupSummary
{
    /**
     * Total files in the group; set by the two-argument constructor or its setter, otherwise 0.
     */
    private int filesCount;
    /**
     * Files changed in the group; nothing here keeps it at or below filesCount.
     */
    private int filesModifiedCount;
    /**
     * Stays 0 until setMusicbrainzCount is called, since neither constructor sets it; the same
     * goes for discogsCount and coverartCount.
     */
    private int musicbrainzCount;
    private int discogsCount;
    private int coverartCount;
    private String coverArt;
    /**
     * Each dimensions field is stored apart from the value it goes with, so setting coverArt
     * leaves coverArtDimensions unchanged.
     */
    private String coverArtDimensions;
    private String albumArtist;
    private String albumArtistDimensions;
    private String composer;
    private String composerDimensions;
    /**
     * Null unless setHref is called; neither constructor sets it.
     */
    private String href;

    /**
     * Create Container
     */
    public SongGroupSummary()
    {
    }

    /**
     * Create Container
     */
    public SongGroupSummary(int count, int modcount)
    {
        // Only the two file counts are set here; every other int starts at 0 and every String at
        // null.
        this.filesCount = count;
        this.filesModifiedCount  = modcount;
    }

    public int getFilesCount()
    {
        return filesCount;
    }

    public void setFilesCount(int filesCount)
    {
        this.filesCount = filesCount;
    }

    public int getFilesModifiedCount()
    {
        return filesModifiedCount;
    }

    public void setFilesModifiedCount(int filesModifiedCount)
    {
        this.filesModifiedCount = filesModifiedCount;
    }

    public String getCoverArt()
    {
        return coverArt;
    }

    public void setCoverArt(String coverArt)
    {
        this.coverArt = coverArt;
    }

    public String getAlbumArtist()
    {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist)
    {
        this.albumArtist = albumArtist;
    }

    public int getMusicbrainzCount()
    {
        return musicbrainzCount;
    }

    public void setMusicbrainzCount(int musicbrainzCount)
    {
        this.musicbrainzCount = musicbrainzCount;
    }

    public int getDiscogsCount()
    {
        return discogsCount;
    }

    public void setDiscogsCount(int discogsCount)
    {
        this.discogsCount = discogsCount;
    }

    public int getCoverartCount()
    {
        return coverartCount;
    }

    public void setCoverartCount(int coverartCount)
    {
        this.coverartCount = coverartCount;
    }

    public String getCoverArtDimensions()
    {
        return coverArtDimensions;
    }

    public void setCoverArtDimensions(String coverArtDimensions)
    {
        this.coverArtDimensions = coverArtDimensions;
    }

    public String getAlbumArtistDimensions()
    {
        return albumArtistDimensions;
    }

    public void setAlbumArtistDimensions(String albumArtistDimensions)
    {
        this.albumArtistDimensions = albumArtistDimensions;
    }

    public String getComposer()
    {
        return composer;
    }

    public void setComposer(String composer)
    {
        this.composer = composer;
    }

    public String getComposerDimensions()
    {
        return composerDimensions;
    }

    public void setComposerDimensions(String composerDimensions)
    {
        this.composerDimensions = composerDimensions;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

}

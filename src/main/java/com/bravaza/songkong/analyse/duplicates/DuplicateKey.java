package com.bravaza.songkong.analyse.duplicates;

/**
 * Identifies a set of duplicate songs. Keys are equal, and ordered, by the key alone; the sort key groups the
 * songs of one album together in the report, and the report text describes the duplicates for the user.
 */
public class DuplicateKey implements Comparable<DuplicateKey>
{
    private final String key;
    private final String sortKey;
    private final String report;
    private String artist;
    private String album;

    public DuplicateKey(String key, String sortKey, String report)
    {
        this.key = key;
        this.sortKey = sortKey;
        this.report = report;
    }

    public String getKey()
    {
        return key;
    }

    public String getSortKey()
    {
        return sortKey;
    }

    /**
     * @return html describing the duplicates, with links to the songs
     */
    public String getReport()
    {
        return report;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    @Override
    public int compareTo(DuplicateKey other)
    {
        return key.compareTo(other.key);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof DuplicateKey && key.equals(((DuplicateKey) o).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}

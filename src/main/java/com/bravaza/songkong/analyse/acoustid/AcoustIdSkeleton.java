package com.bravaza.songkong.analyse.acoustid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Outline of a MusicBrainz release built from acoustid results alone: which of our acoustids point to it, its track
 * count, artists and release group types, so that likely releases can be picked before fetching them.
 */
public class AcoustIdSkeleton
{
    private Set<String> acoustIds = new LinkedHashSet<>();
    private String releaseId;
    private int numSources;
    private int trackCount;
    private List<String> artistNames = new ArrayList<>();
    private List<String> secondaryTypes;
    private boolean compilation;
    private boolean vaCompilation;
    private boolean saCompilation;

    public Set<String> getAcoustIds()
    {
        return acoustIds;
    }

    public void addAcoustId(String acoustId)
    {
        acoustIds.add(acoustId);
    }

    public String getReleaseId()
    {
        return releaseId;
    }

    public void setReleaseId(String releaseId)
    {
        this.releaseId = releaseId;
    }

    public int getNumSources()
    {
        return numSources;
    }

    public void setNumSources(int numSources)
    {
        this.numSources = numSources;
    }

    public Integer getTrackCount()
    {
        return trackCount;
    }

    public void setTrackCount(int trackCount)
    {
        this.trackCount = trackCount;
    }

    public List<String> getArtistNames()
    {
        return artistNames;
    }

    public void setArtistNames(List<String> artistNames)
    {
        this.artistNames = artistNames;
    }

    public List<String> getSecondaryTypes()
    {
        return secondaryTypes;
    }

    public void setSecondaryTypes(List<String> secondaryTypes)
    {
        this.secondaryTypes = secondaryTypes;
    }

    public boolean isCompilation()
    {
        return compilation;
    }

    public void setCompilation(boolean compilation)
    {
        this.compilation = compilation;
    }

    /**
     * @return true if a compilation by Various Artists
     */
    public boolean isVaCompilation()
    {
        return vaCompilation;
    }

    public void setVaCompilation(boolean vaCompilation)
    {
        this.vaCompilation = vaCompilation;
    }

    /**
     * @return true if a compilation by a single artist
     */
    public boolean isSaCompilation()
    {
        return saCompilation;
    }

    public void setSaCompilation(boolean saCompilation)
    {
        this.saCompilation = saCompilation;
    }
}

/*
 * Holds one release's part of the report: ids and names, prebuilt HTML for its header and folder
 * summary, a list of song rows, and match counts overall and per disc. Report code fills it
 * through the constructor and setters, and appends song rows to the list from getSongs. Sorting
 * goes by artist credit, then release name, then song count with larger groupings first. A sorted
 * list therefore puts the fullest grouping of each artist and release at the front.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;

import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used to model a grouping of tracks that are to be added to report
 */
public class ReportGrouping implements Comparable<ReportGrouping>
{
    /**
     * Nullable Integer; it stays null until setFirstSongInGrouping is called.
     */
    private Integer firstSongInGrouping;
    private String releaseId;
    /**
     * Public and also settable, and compareTo reads it directly. Changing it while the grouping
     * sits in a sorted collection leaves that order out of date.
     */
    public String artistCredit;
    private String release;

    private ContainerTag headerTable;
    private ContainerTag folderSummary;

    /**
     * Counted only by incCount. It is kept apart from songs.size(), which is what compareTo uses.
     */
    private int songCount = 0;
    private String artistImage;
    private String releaseImage;
    private ContainerTag headerImage;
    private String href;
    private boolean isOnlyDiscsMissing;
    /**
     * Keyed by an Integer, per disc. It is null until setDiscMatchCounts is called.
     */
    private Map<Integer,DiscTotalMatched> discMatchCounts;
    private int tracksMatched;
    private int tracksTotal;

    /**
     * Each grouping starts with an empty list. getSongs returns this list itself, so rows added
     * through it count toward the ordering.
     */
    private List<ContainerTag> songs = new ArrayList<ContainerTag>();


    /**
     * artistCredit and release may be null; compareTo treats null as an empty string.
     */
    public ReportGrouping(String releaseId, String artistCredit, String release, ContainerTag headerTable, ContainerTag folderSummary, int tracksMatched, int tracksTotal)
    {
        this.artistCredit = artistCredit;
        this.release = release;
        this.headerTable = headerTable;
        this.folderSummary = folderSummary;
        this.releaseId = releaseId;
        this.tracksMatched = tracksMatched;
        this.tracksTotal = tracksTotal;
    }

    public String getReleaseId()
    {
        return releaseId;
    }


    public String getArtistCredit()
    {
        return artistCredit;
    }

    public void setArtistCredit(String artistCredit)
    {
        this.artistCredit = artistCredit;
     }


    public ContainerTag getHeaderTable()
    {
        return headerTable;
    }

    public String getRelease()
    {
        return release;
    }


    public List<ContainerTag> getSongs()
    {
        return songs;
    }

    public void incCount()
    {
        songCount = songCount + 1;
    }

    public int compareTo(ReportGrouping rg)
    {
        // Null credits compare as "", so they sort before any non-empty credit.
        int result = Strings.nullToEmpty(artistCredit).compareTo(Strings.nullToEmpty(rg.getArtistCredit()));
        if (result != 0)
        {
            return result;
        }
        else
        {
            // The second key is the release name, not releaseId.
            result = Strings.nullToEmpty(release).compareTo(Strings.nullToEmpty(rg.getRelease()));
            if (result != 0)
            {
                return result;
            }
            else
            {
                // Example: with equal artist credit and release, 5 song rows against 3 gives -1,
                // so the 5-row grouping sorts first. Equal sizes give 0.
                if (getSongs().size() > rg.getSongs().size())
                {
                    return -1;
                }
                else if (getSongs().size() < rg.getSongs().size())
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        }
    }

    public Integer getFirstSongInGrouping()
    {
        return firstSongInGrouping;
    }

    public void setFirstSongInGrouping(Integer firstSongInGrouping)
    {
        this.firstSongInGrouping = firstSongInGrouping;
    }

    public String getArtistImage()
    {
        return artistImage;
    }

    public void setArtistImage(String artistImage)
    {
        this.artistImage = artistImage;
    }

    public String getReleaseImage()
    {
        return releaseImage;
    }

    public void setReleaseImage(String releaseImage)
    {
        this.releaseImage = releaseImage;
    }

    public ContainerTag getHeaderImage()
    {
        return headerImage;
    }

    public void setHeaderImage(ContainerTag headerImage)
    {
        this.headerImage = headerImage;
    }

    public int getTracksMatched()
    {
        return tracksMatched;
    }

    public void setTracksMatched(int tracksMatched)
    {
        this.tracksMatched = tracksMatched;
    }

    public int getTracksTotal()
    {
        return tracksTotal;
    }

    public void setTracksTotal(int tracksTotal)
    {
        this.tracksTotal = tracksTotal;
    }

    public ContainerTag getFolderSummary()
    {
        return folderSummary;
    }

    public void setFolderSummary(ContainerTag folderSummary)
    {
        this.folderSummary = folderSummary;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public boolean isOnlyDiscsMissing()
    {
        return isOnlyDiscsMissing;
    }

    public void setOnlyDiscsMissing(boolean onlyDiscsMissing)
    {
        isOnlyDiscsMissing = onlyDiscsMissing;
    }

    public Map<Integer, DiscTotalMatched> getDiscMatchCounts()
    {
        return discMatchCounts;
    }

    public void setDiscMatchCounts(Map<Integer, DiscTotalMatched> discMatchCounts)
    {
        this.discMatchCounts = discMatchCounts;
    }
}

/*
 * Holds just a release id, an artist credit and the set of recording numbers in one grouping. It
 * sorts like ReportGrouping, but keys on release id instead of release name and on recording count
 * instead of song rows.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to model a grouping of tracks that are to be added to report
 */
public class ReportGroupingLightweight implements Comparable<ReportGroupingLightweight>
{
    /**
     * May be null; compareTo treats null as an empty string.
     */
    private String releaseId;
    private String artistCredit;

    //Recording Numbers not Tracks
    private Set<Integer> recNos = new HashSet<>();

    public ReportGroupingLightweight(String releaseId, String artistCredit)
    {
        this.artistCredit = artistCredit;
        this.releaseId = releaseId;
    }

    public String getReleaseId()
    {
        return releaseId;
    }

    public void setReleaseId(String releaseId)
    {
        this.releaseId = releaseId;
    }

    public String getArtistCredit()
    {
        return artistCredit;
    }

    public void setArtistCredit(String artistCredit)
    {
        this.artistCredit = artistCredit;
    }

    public Set<Integer> getRecNos()
    {
        return recNos;
    }

    public void addRecNos(Integer recNos)
    {
        // recNos is a HashSet, so adding a number already there changes nothing. Only distinct
        // numbers affect the size used by compareTo.
        this.recNos.add(recNos);
    }

    public int compareTo(ReportGroupingLightweight rg)
    {
        int result = Strings.nullToEmpty(artistCredit).compareTo(Strings.nullToEmpty(rg.getArtistCredit()));
        if (result != 0)
        {
            return result;
        }
        else
        {
            result = Strings.nullToEmpty(releaseId).compareTo(Strings.nullToEmpty(rg.getReleaseId()));
            if (result != 0)
            {
                return result;
            }
            else
            {
                // A larger recording set sorts first. With equal artist credit and release id, 4
                // numbers against 2 gives -1.
                if (getRecNos().size() > rg.getRecNos().size())
                {
                    return -1;
                }
                else if (getRecNos().size() < rg.getRecNos().size())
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

}

/*
 * Holds the top-level record for one album as a plain bean: an integer version, a processed flag,
 * string fields such as the preferred authority and table of contents, and the nested user and
 * meta objects. UnitiCoreHelper.getBestMetadataProvider reads preferredAuthority and meta together
 * to pick one provider block, so both should be filled before that call.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import java.io.Serializable;

public class UnitiCore implements Serializable
{
    private int     version;
    private boolean legacyProcessed  ;
    private String  saved;
    /**
     * Compared exactly and case-sensitively with "rovi", "musicbrainz" and "freedb" by
     * getBestMetadataProvider; any other non-empty value selects the defaults block, while null or
     * empty falls back to the first non-null provider.
     */
    private String  preferredAuthority;
    private String  toc;
    private String  toc_authority;
    private String  ripped;

    private UnitiCoreUser user;
    /**
     * Must be non-null before getBestMetadataProvider runs, because every path through that method
     * dereferences it.
     */
    private UnitiCoreMeta meta;

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public boolean isLegacyProcessed()
    {
        return legacyProcessed;
    }

    public void setLegacyProcessed(boolean legacyProcessed)
    {
        this.legacyProcessed = legacyProcessed;
    }

    public String getSaved()
    {
        return saved;
    }

    public void setSaved(String saved)
    {
        this.saved = saved;
    }

    public String getPreferredAuthority()
    {
        return preferredAuthority;
    }

    public void setPreferredAuthority(String preferredAuthority)
    {
        this.preferredAuthority = preferredAuthority;
    }

    public String getToc()
    {
        return toc;
    }

    public void setToc(String toc)
    {
        this.toc = toc;
    }

    public String getToc_authority()
    {
        return toc_authority;
    }

    public void setToc_authority(String toc_authority)
    {
        this.toc_authority = toc_authority;
    }

    public String getRipped()
    {
        return ripped;
    }

    public void setRipped(String ripped)
    {
        this.ripped = ripped;
    }

    public UnitiCoreUser getUser()
    {
        return user;
    }

    public void setUser(UnitiCoreUser user)
    {
        this.user = user;
    }

    public UnitiCoreMeta getMeta()
    {
        return meta;
    }

    public void setMeta(UnitiCoreMeta meta)
    {
        this.meta = meta;
    }


}

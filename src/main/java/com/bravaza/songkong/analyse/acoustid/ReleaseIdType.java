/*
 * Pairs a release id with a flag marking whether its release group counts as a compilation; the
 * constructor sets both, so the field's false default is only a starting value.
 */
package com.bravaza.songkong.analyse.acoustid;

import java.io.Serializable;

public class ReleaseIdType implements Serializable
{
    private String releaseId;

    private boolean isCompilation = false;

    public ReleaseIdType(String releaseId, boolean isCompilation)
    {
        this.releaseId        = releaseId;
        this.isCompilation    = isCompilation;
    }

    public String getReleaseId()
    {
        return releaseId;
    }

    public void setReleaseId(String releaseId)
    {
        this.releaseId = releaseId;
    }

    public boolean isCompilation()
    {
        return isCompilation;
    }

    public void setCompilation(boolean compilation)
    {
        isCompilation = compilation;
    }
}

/*
 * Holds a release together with a flag for whether it was found through an acoustid match. The
 * flag can be changed later, and it plays no part in equality.
 */
package com.bravaza.songkong.analyse.analyser.monitoring;

import com.bravaza.musicschema.Release;

/**
 * Wraps a release together with whether it was found through an acoustid match.
 */
public class ReleaseWrap {
    Release release;
    boolean isAcoustidMatch;

    public ReleaseWrap(Release release,boolean isAcoustidMatch) {
        this.release = release;
        this.isAcoustidMatch = isAcoustidMatch;
    }

    public boolean isAcoustidMatch() {
        return isAcoustidMatch;
    }

    public void setAcoustidMatch(boolean isAcoustidMatch) {
        this.isAcoustidMatch = isAcoustidMatch;
    }

    public Release getRelease() {
        return release;
    }

    /**
     * Two wraps are equal when their releases are equal by Release.equals, whatever their acoustid
     * flags.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof ReleaseWrap)
        {
            if(((ReleaseWrap)obj).release.equals(release))
            {
                return true;
            }
        }
        return false;
    }


    public int hashCode()
    {
        // The hash comes from the release id, so a null release or a null id throws
        // NullPointerException here.
        return release.getId().hashCode();
    }
}

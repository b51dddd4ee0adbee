/*
 * Pairs a release with a flag saying whether it came from an AcoustID match.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.musicschema.Release;

public class ReleaseWrap {
    Release release;
    boolean isAcoustidMatch;

    public ReleaseWrap(Release release, boolean isAcoustidMatch)
    {
        this.release=release;
        this.isAcoustidMatch=isAcoustidMatch;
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

    @Override
    public boolean equals(Object obj)
    {
        // Equality depends only on the wrapped release, not the flag, so a set keeps one wrap per
        // release even when the flags differ.
        if(!(obj instanceof ReleaseWrap)) { return false; }
        if(((ReleaseWrap) obj).release.equals(release)) { return true; }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes by release id, so wraps with equal ids land in the same bucket.
        return release.getId().hashCode();
    }
}

package com.bravaza.songkong.analyse.naimuniticore;

/**
 * Interface for anything that supplies artist, release and track metadata
 */
public interface UnitiCoreMetadataProvider
{
    /**
     * processCredits iterates this directly, so a null return throws NullPointerException.
     */
    public UnitiCoreArtist[] getArtist();

    public UnitiCoreTrack[] getTracks();

    public UnitiCoreRelease getRelease();
}

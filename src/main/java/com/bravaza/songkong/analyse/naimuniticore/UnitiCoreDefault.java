/*
 * Holds one provider's album metadata (ids, title, flag, disc, release, descriptors, artists and
 * tracks) as a plain bean, which getBestMetadataProvider returns as the fallback when no other
 * provider applies. It implements the provider interface's artist, track and release getters. It
 * does not implement the descriptors interface, so isClassical returns false for it.
 */
package com.bravaza.songkong.analyse.naimuniticore;

/**
 * Generic Data contains at MetaData Level
 */
public class UnitiCoreDefault implements UnitiCoreMetadataProvider
{
    private String               version;
    private String               authority;
    private String               authorityVersion;
    private String               allmusicid;
    private String               albumid;
    private String               albumtitle;
    private boolean              recommended;
    private UnitiCoreDisc        disc;
    private UnitiCoreRelease     release;
    /**
     * A single descriptor object, unlike the arrays in the freedb and file classes, and not
     * visible to isClassical.
     */
    private UnitiCoreDescriptors descriptors;
    /**
     * Read by UnitiCoreArtistRelationships.processCredits through getArtist, which needs it
     * non-null.
     */
    private UnitiCoreArtist[]    artist;
    /**
     * Track array supplied through the provider interface; it may be null if the source data has
     * none.
     */
    private UnitiCoreTrack[]     tracks;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getAuthority()
    {
        return authority;
    }

    public void setAuthority(String authority)
    {
        this.authority = authority;
    }

    public String getAuthorityVersion()
    {
        return authorityVersion;
    }

    public void setAuthorityVersion(String authorityVersion)
    {
        this.authorityVersion = authorityVersion;
    }

    public String getAllmusicid()
    {
        return allmusicid;
    }

    public void setAllmusicid(String allmusicid)
    {
        this.allmusicid = allmusicid;
    }

    public String getAlbumid()
    {
        return albumid;
    }

    public void setAlbumid(String albumid)
    {
        this.albumid = albumid;
    }

    public String getAlbumtitle()
    {
        return albumtitle;
    }

    public void setAlbumtitle(String albumtitle)
    {
        this.albumtitle = albumtitle;
    }

    public boolean isRecommended()
    {
        return recommended;
    }

    public void setRecommended(boolean recommended)
    {
        this.recommended = recommended;
    }

    public UnitiCoreDisc getDisc()
    {
        return disc;
    }

    public void setDisc(UnitiCoreDisc disc)
    {
        this.disc = disc;
    }

    /**
     * Satisfies the provider interface; the returned release may be null.
     */
    @Override
    public UnitiCoreRelease getRelease()
    {
        return release;
    }

    public void setRelease(UnitiCoreRelease release)
    {
        this.release = release;
    }

    @Override
    public UnitiCoreArtist[] getArtist()
    {
        return artist;
    }

    public void setArtist(UnitiCoreArtist[] artist)
    {
        this.artist = artist;
    }

    @Override
    public UnitiCoreTrack[] getTracks()
    {
        return tracks;
    }

    public void setTracks(UnitiCoreTrack[] tracks)
    {
        this.tracks = tracks;
    }

    public UnitiCoreDescriptors getDescriptors()
    {
        return descriptors;
    }

    public void setDescriptors(UnitiCoreDescriptors descriptors)
    {
        this.descriptors = descriptors;
    }

}

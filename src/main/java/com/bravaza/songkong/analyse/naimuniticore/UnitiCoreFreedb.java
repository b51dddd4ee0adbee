/*
 * Holds the freedb provider's album metadata as a plain bean, implementing both the provider
 * interface and the descriptors interface. Among the classes here it is the only one isClassical
 * can inspect, because it alone exposes an array of descriptors through that interface.
 * getBestMetadataProvider returns it when the preferred authority is "freedb", or when rovi and
 * musicbrainz are absent and it is present.
 */
package com.bravaza.songkong.analyse.naimuniticore;

public class UnitiCoreFreedb implements UnitiCoreMetadataProvider,UnitiCoreMetadataProviderWithDescriptors
{
    private String               version;
    private String               authority;
    private String               authorityVersion;
    private String               allmusicid;
    private String               albumid;
    private String               albumtitle;
    /**
     * Set and read only through its accessors; no logic here depends on it.
     */
    private boolean              recommended;
    private UnitiCoreDisc        disc;
    private UnitiCoreRelease     release;
    /**
     * Read by isClassical: each element needs a non-null type, and a "genre" element also needs a
     * non-null name, or the equals call there throws.
     */
    private UnitiCoreDescriptors[] descriptors;
    /**
     * Iterated by processCredits, so it must be non-null when this object is chosen as the
     * provider.
     */
    private UnitiCoreArtist[]    artist;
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

    @Override
    public UnitiCoreRelease getRelease()
    {
        return release;
    }

    public void setRelease(UnitiCoreRelease release)
    {
        this.release = release;
    }

    /**
     * Returning null makes isClassical return false, while a null element inside the array throws
     * there.
     */
    @Override
    public UnitiCoreDescriptors[] getDescriptors()
    {
        return descriptors;
    }

    public void setDescriptors(UnitiCoreDescriptors[] descriptors)
    {
        this.descriptors = descriptors;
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

    /**
     * The provider interface's track getter; track-level artists are read per track by
     * UnitiCoreHelper.
     */
    @Override
    public UnitiCoreTrack[] getTracks()
    {
        return tracks;
    }

    public void setTracks(UnitiCoreTrack[] tracks)
    {
        this.tracks = tracks;
    }
}

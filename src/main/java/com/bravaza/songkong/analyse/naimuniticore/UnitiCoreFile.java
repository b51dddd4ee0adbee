/*
 * Holds the album metadata kept with the file itself, with the same fields as the provider
 * classes, including an array of descriptors. It implements neither provider interface.
 * getBestMetadataProvider therefore never returns it, and it cannot be given to
 * UnitiCoreArtistRelationships or isClassical. Within this code it is reached only through
 * UnitiCoreMeta.getFile.
 */
package com.bravaza.songkong.analyse.naimuniticore;

/**
 * Routes to MetaTag Information Only For a file
 */
public class UnitiCoreFile
{
    /**
     * A string, unlike the integer version in UnitiCore.
     */
    private String                version;
    private String                authority;
    private String                authorityVersion;
    private String                allmusicid;
    private String                albumid;
    private String                albumtitle;
    private boolean               recommended;
    private UnitiCoreDisc         disc;
    private UnitiCoreRelease      release;
    /**
     * An array here, whereas the defaults class holds a single descriptor.
     */
    private UnitiCoreDescriptors[] descriptors;
    private UnitiCoreArtist[]     artist;
    private UnitiCoreTrack[]      tracks;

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

    public UnitiCoreRelease getRelease()
    {
        return release;
    }

    public void setRelease(UnitiCoreRelease release)
    {
        this.release = release;
    }

    /**
     * Has the same shape as the freedb getter, but because this class does not implement the
     * descriptors interface, isClassical never reads these entries.
     */
    public UnitiCoreDescriptors[] getDescriptors()
    {
        return descriptors;
    }

    public void setDescriptors(UnitiCoreDescriptors[] descriptors)
    {
        this.descriptors = descriptors;
    }

    /**
     * Not an override: the class does not implement the provider interface, so this array is read
     * only by callers holding this type directly.
     */
    public UnitiCoreArtist[] getArtist()
    {
        return artist;
    }

    public void setArtist(UnitiCoreArtist[] artist)
    {
        this.artist = artist;
    }

    /**
     * Tracks here can be passed to UnitiCoreHelper's track-artist methods, which take a track and
     * not a provider.
     */
    public UnitiCoreTrack[] getTracks()
    {
        return tracks;
    }

    public void setTracks(UnitiCoreTrack[] tracks)
    {
        this.tracks = tracks;
    }
}

/*
 * Carries a single provider's proposed album metadata: version and authority strings, album
 * identifiers and title, a recommended flag, disc and release details, plus descriptor, artist and
 * track arrays. Accessors only store and return references, doing no checks or copies, so a null
 * or empty array is passed through as is. Four getters fulfil the two provider interfaces it
 * implements, letting callers treat it like the other providers.
 */
package com.bravaza.songkong.analyse.naimuniticore;

public class UnitiCoreRovi implements UnitiCoreMetadataProvider, UnitiCoreMetadataProviderWithDescriptors
{
    private String version;
    private String authority;
    /**
     * With a Gson built using LOWER_CASE_WITH_UNDERSCORES, as in the parser, this field binds to
     * the key authority_version; lowercase names like albumid bind unchanged.
     */
    private String authorityVersion;
    private String allmusicid;
    private String albumid;
    private String albumtitle;
    /**
     * Java's default false applies when nothing sets it.
     */
    private boolean recommended;
    private UnitiCoreDisc disc;
    private UnitiCoreRelease release;
    private UnitiCoreDescriptors[] descriptors;
    private UnitiCoreArtist[] artist;
    /**
     * Kept in the order given; UnitiCoreTrackComparator orders such tracks by index.
     */
    private UnitiCoreTrack[] tracks;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAuthorityVersion() {
        return authorityVersion;
    }

    public void setAuthorityVersion(String authorityVersion) {
        this.authorityVersion = authorityVersion;
    }

    public String getAllmusicid() {
        return allmusicid;
    }

    public void setAllmusicid(String allmusicid) {
        this.allmusicid = allmusicid;
    }

    public String getAlbumid() {
        return albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public String getAlbumtitle() {
        return albumtitle;
    }

    public void setAlbumtitle(String albumtitle) {
        this.albumtitle = albumtitle;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public UnitiCoreDisc getDisc() {
        return disc;
    }

    public void setDisc(UnitiCoreDisc disc) {
        this.disc = disc;
    }

    @Override
    public UnitiCoreRelease getRelease() {
        return release;
    }

    public void setRelease(UnitiCoreRelease release) {
        this.release = release;
    }

    @Override
    public UnitiCoreDescriptors[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(UnitiCoreDescriptors[] descriptors) {
        this.descriptors = descriptors;
    }

    @Override
    public UnitiCoreArtist[] getArtist() {
        return artist;
    }

    public void setArtist(UnitiCoreArtist[] artist) {
        this.artist = artist;
    }

    @Override
    public UnitiCoreTrack[] getTracks() {
        return tracks;
    }

    public void setTracks(UnitiCoreTrack[] tracks) {
        this.tracks = tracks;
    }
}

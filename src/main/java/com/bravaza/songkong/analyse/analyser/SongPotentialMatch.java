/*
 * Holds one candidate match for a song, built either from an ArtistTitleAlbum or from an
 * AcoustIdPair plus release id; whichever fields the chosen constructor skips stay null until a
 * setter fills them.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.acoustid.AcoustIdPair;
import com.bravaza.songkong.analyse.artist.ArtistTitleAlbum;

/**
 * Holder for a potential match
 */
public class SongPotentialMatch
{
    private AcoustIdPair ap;
    private ArtistTitleAlbum ata;
    /**
     * Only the AcoustIdPair constructor sets this, and there is no setter, so it stays null for
     * matches built from an ArtistTitleAlbum.
     */
    private String releaseId;

    public SongPotentialMatch(ArtistTitleAlbum ata)
    {
        this.ata = ata;
    }

    public SongPotentialMatch(AcoustIdPair ap, String releaseId)
    {
        this.ap = ap;
        this.releaseId = releaseId;
    }

    public AcoustIdPair getAp()
    {
        return ap;
    }

    public void setAp(AcoustIdPair ap)
    {
        this.ap = ap;
    }

    public ArtistTitleAlbum getAta()
    {
        return ata;
    }

    public void setAta(ArtistTitleAlbum ata)
    {
        this.ata = ata;
    }

    public String getReleaseId()
    {
        return releaseId;
    }
}

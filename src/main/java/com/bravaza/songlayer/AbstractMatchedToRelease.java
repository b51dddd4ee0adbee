package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * What the report rows of a song matched to a Discogs or MusicBrainz release share: its disc number, artist
 * credit and the images of the release and of its artist.
 */
@MappedSuperclass
public abstract class AbstractMatchedToRelease extends AbstractMatchedSong
{
    @Column(length = 100)
    private String discNo;

    @Column(length = 1000)
    private String artistCredit;

    @Column(length = 4000)
    private String releaseImageUrl;

    @Column(length = 4000)
    private String releaseArtistImageUrl;

    public String getDiscNo()
    {
        return discNo;
    }

    public void setDiscNo(String discNo)
    {
        this.discNo = discNo;
    }

    public String getArtistCredit()
    {
        return artistCredit;
    }

    public void setArtistCredit(String artistCredit)
    {
        this.artistCredit = artistCredit;
    }

    public String getReleaseImageUrl()
    {
        return releaseImageUrl;
    }

    public void setReleaseImageUrl(String releaseImageUrl)
    {
        this.releaseImageUrl = releaseImageUrl;
    }

    public String getReleaseArtistImageUrl()
    {
        return releaseArtistImageUrl;
    }

    public void setReleaseArtistImageUrl(String releaseArtistImageUrl)
    {
        this.releaseArtistImageUrl = releaseArtistImageUrl;
    }
}

package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's release class: one release as the search service returns it, read from
 * a MusicBrainz ws/2 release element.
 */
@XmlRootElement(name = "release")
public class Release
{
    @XmlAttribute
    private String id;
    private String title;
    private String status;
    private String disambiguation;
    @XmlElement(name = "text-representation")
    private TextRepresentation textRepresentation;
    @XmlElement(name = "artist-credit")
    private ArtistCredit artistCredit;
    @XmlElement(name = "release-group")
    private ReleaseGroup releaseGroup;
    private String date;
    private String country;
    @XmlElement(name = "release-event-list")
    private ReleaseEventList releaseEventList;
    private String barcode;
    private String asin;
    @XmlElement(name = "cover-art-archive")
    private CoverArtArchive coverArtArchive;
    @XmlElement(name = "label-info-list")
    private LabelInfoList labelInfoList;
    @XmlElement(name = "medium-list")
    private MediumList mediumList;
    @XmlElement(name = "relation-list")
    private List<RelationList> relationList;
    @XmlElement(name = "genre-list")
    private GenreList genreList;
    @XmlElement(name = "tag-list")
    private GenreList tagList;
    @XmlElement(name = "style-list")
    private StyleList styleList;

    /** Language and script of the titles, as ws/2 groups them. */
    static class TextRepresentation
    {
        private String language;
        private String script;
    }

    /** Genres of a release; ws/2 genre and tag lists both read into it. */
    public static class GenreList
    {
        @XmlElements({@XmlElement(name = "genre", type = Named.class), @XmlElement(name = "tag", type = Named.class)})
        private List<Named> genre;

        /**
         * @return the genre names, in document order
         */
        public List<String> getGenre()
        {
            List<String> names = new ArrayList<String>();
            if (genre != null)
            {
                for (Named next : genre)
                {
                    names.add(next.name);
                }
            }
            return names;
        }
    }

    /** A genre or tag element, of which only the name is kept. */
    static class Named
    {
        private String name;
    }

    /** Styles of a Discogs release. */
    public static class StyleList
    {
        private List<String> style;

        /**
         * @return the live list of styles
         */
        public List<String> getStyle()
        {
            if (style == null)
            {
                style = new ArrayList<String>();
            }
            return style;
        }
    }

    /** @return the release id */
    public String getId()
    {
        return id;
    }

    /** @param id the release id */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the title */
    public String getTitle()
    {
        return title;
    }

    /** @param title the title */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /** @return the release status, such as Official */
    public String getStatus()
    {
        return status;
    }

    /** @param status the release status */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /** @return the disambiguation comment */
    public String getDisambiguation()
    {
        return disambiguation;
    }

    /** @param disambiguation the disambiguation comment */
    public void setDisambiguation(String disambiguation)
    {
        this.disambiguation = disambiguation;
    }

    /** @return the language code of the titles, or null */
    public String getLanguage()
    {
        return textRepresentation == null ? null : textRepresentation.language;
    }

    /** @param language the language code of the titles */
    public void setLanguage(String language)
    {
        getTextRepresentation().language = language;
    }

    /** @return the script code of the titles, or null */
    public String getScript()
    {
        return textRepresentation == null ? null : textRepresentation.script;
    }

    /** @param script the script code of the titles */
    public void setScript(String script)
    {
        getTextRepresentation().script = script;
    }

    private TextRepresentation getTextRepresentation()
    {
        if (textRepresentation == null)
        {
            textRepresentation = new TextRepresentation();
        }
        return textRepresentation;
    }

    /** @return the release artist credit */
    public ArtistCredit getArtistCredit()
    {
        return artistCredit;
    }

    /** @param artistCredit the release artist credit */
    public void setArtistCredit(ArtistCredit artistCredit)
    {
        this.artistCredit = artistCredit;
    }

    /** @return the release group */
    public ReleaseGroup getReleaseGroup()
    {
        return releaseGroup;
    }

    /** @param releaseGroup the release group */
    public void setReleaseGroup(ReleaseGroup releaseGroup)
    {
        this.releaseGroup = releaseGroup;
    }

    /** @return the release date, yyyy, yyyy-mm or yyyy-mm-dd */
    public String getDate()
    {
        return date;
    }

    /** @return the release country code */
    public String getCountry()
    {
        return country;
    }

    /** @return the release events */
    public ReleaseEventList getReleaseEventList()
    {
        return releaseEventList;
    }

    /** @param releaseEventList the release events */
    public void setReleaseEventList(ReleaseEventList releaseEventList)
    {
        this.releaseEventList = releaseEventList;
    }

    /** @return the barcode */
    public String getBarcode()
    {
        return barcode;
    }

    /** @param barcode the barcode */
    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    /** @return the Amazon id */
    public String getAsin()
    {
        return asin;
    }

    /** @param asin the Amazon id */
    public void setAsin(String asin)
    {
        this.asin = asin;
    }

    /** @return the artwork details */
    public CoverArtArchive getCoverArtArchive()
    {
        return coverArtArchive;
    }

    /** @param coverArtArchive the artwork details */
    public void setCoverArtArchive(CoverArtArchive coverArtArchive)
    {
        this.coverArtArchive = coverArtArchive;
    }

    /** @return the labels and catalogue numbers */
    public LabelInfoList getLabelInfoList()
    {
        return labelInfoList;
    }

    /** @param labelInfoList the labels and catalogue numbers */
    public void setLabelInfoList(LabelInfoList labelInfoList)
    {
        this.labelInfoList = labelInfoList;
    }

    /** @return the media */
    public MediumList getMediumList()
    {
        return mediumList;
    }

    /** @param mediumList the media */
    public void setMediumList(MediumList mediumList)
    {
        this.mediumList = mediumList;
    }

    /** @return the live list of relation lists, one per target type */
    public List<RelationList> getRelationList()
    {
        if (relationList == null)
        {
            relationList = new ArrayList<RelationList>();
        }
        return relationList;
    }

    /** @return the genres, taken from the tags when the release lists no genres */
    public GenreList getGenreList()
    {
        return genreList != null ? genreList : tagList;
    }

    /** @return the Discogs styles */
    public StyleList getStyleList()
    {
        return styleList;
    }
}

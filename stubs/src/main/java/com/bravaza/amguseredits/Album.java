package com.bravaza.amguseredits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the Naim user edits schema's album, the root of the UserEdits.xml files that a Naim music server
 * writes beside an album when its user corrects the album's details.
 */
@XmlRootElement(name = "album")
@XmlAccessorType(XmlAccessType.FIELD)
public class Album
{
    private EditedText name;
    private EditedText artist;
    private Genre genre;
    private Tracks tracks;

    /**
     * @return album title, or null
     */
    public EditedText getName()
    {
        return name;
    }

    /**
     * @return album artist, or null
     */
    public EditedText getArtist()
    {
        return artist;
    }

    /**
     * @return genre, or null
     */
    public Genre getGenre()
    {
        return genre;
    }

    /**
     * @return the tracks, or null
     */
    public Tracks getTracks()
    {
        return tracks;
    }
}

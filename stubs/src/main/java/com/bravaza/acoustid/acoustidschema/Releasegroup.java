package com.bravaza.acoustid.acoustidschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AcoustID schema's release group, with its releases that hold a recording.
 */
public class Releasegroup implements Serializable
{
    private String id;
    private String title;
    private String type;
    private Secondarytypes secondarytypes;
    private Artists artists;
    private final Releases releases = new Releases();

    /**
     * @param id    MusicBrainz release group id
     * @param title release group title
     * @param type  primary type, such as Album
     */
    public Releasegroup(String id, String title, String type)
    {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    /**
     * @return MusicBrainz release group id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return release group title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return primary type, such as Album
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return secondary types, such as Compilation, or null if there are none
     */
    public Secondarytypes getSecondarytypes()
    {
        return secondarytypes;
    }

    /**
     * @param secondarytypes secondary types, or null
     */
    public void setSecondarytypes(Secondarytypes secondarytypes)
    {
        this.secondarytypes = secondarytypes;
    }

    /**
     * @return artists credited on the release group, or null
     */
    public Artists getArtists()
    {
        return artists;
    }

    /**
     * @param artists artists credited on the release group, or null
     */
    public void setArtists(Artists artists)
    {
        this.artists = artists;
    }

    /**
     * @return the releases of this group
     */
    public Releases getReleases()
    {
        return releases;
    }

    /**
     * Secondary types of a release group.
     */
    public static class Secondarytypes implements Serializable
    {
        private final List<String> secondarytype = new ArrayList<>();

        /**
         * @return the types (live list)
         */
        public List<String> getSecondarytype()
        {
            return secondarytype;
        }
    }

    /**
     * Releases of a release group.
     */
    public static class Releases implements Serializable
    {
        private final List<Release> release = new ArrayList<>();

        /**
         * @return the releases (live list)
         */
        public List<Release> getRelease()
        {
            return release;
        }
    }
}

package com.bravaza.amgschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's track of a disc; a track of a classical work also has classical track data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Track
{
    private String trackID;
    private Integer number;
    private String title;
    private Integer duration;
    private String ISRC;
    private Composers composers;
    private Performers performers;
    private ClassicalTrackData classicalTrackData;

    /**
     * @return AMG track id
     */
    public String getTrackID()
    {
        return trackID;
    }

    /**
     * @return track number
     */
    public Integer getNumber()
    {
        return number;
    }

    /**
     * @return track title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return length in seconds
     */
    public Integer getDuration()
    {
        return duration;
    }

    /**
     * @return ISRC, or null
     */
    public String getISRC()
    {
        return ISRC;
    }

    /**
     * @return the composers, or null
     */
    public Composers getComposers()
    {
        return composers;
    }

    /**
     * @return the performers, or null
     */
    public Performers getPerformers()
    {
        return performers;
    }

    /**
     * @return work, part and conductors of a classical track, or null
     */
    public ClassicalTrackData getClassicalTrackData()
    {
        return classicalTrackData;
    }

    /**
     * Composers of a track.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Composers
    {
        private List<Composer> composer = new ArrayList<>();

        /**
         * @return the composers (live list)
         */
        public List<Composer> getComposer()
        {
            return composer;
        }
    }

    /**
     * Performers of a track.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Performers
    {
        private List<Performer> performer = new ArrayList<>();

        /**
         * @return the performers (live list)
         */
        public List<Performer> getPerformer()
        {
            return performer;
        }
    }

    /**
     * Work, part and conductors of a classical track.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ClassicalTrackData
    {
        private String work;
        private String part;
        private Conductors conductors;

        /**
         * @return the work the track is part of
         */
        public String getWork()
        {
            return work;
        }

        /**
         * @return the part of the work, such as "I. Allegro"
         */
        public String getPart()
        {
            return part;
        }

        /**
         * @return the conductors, or null
         */
        public Conductors getConductors()
        {
            return conductors;
        }
    }

    /**
     * Conductors of a classical track.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Conductors
    {
        private List<Conductor> conductor = new ArrayList<>();

        /**
         * @return the conductors (live list)
         */
        public List<Conductor> getConductor()
        {
            return conductor;
        }
    }
}

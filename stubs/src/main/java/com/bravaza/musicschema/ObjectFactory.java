package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the maker's object factory of the release schema: creates empty schema objects, and
 * lets JAXB find the package's classes.
 */
@XmlRegistry
public class ObjectFactory
{

    /** @return a new empty Artist */
    public Artist createArtist()
    {
        return new Artist();
    }

    /** @return a new empty ArtistCredit */
    public ArtistCredit createArtistCredit()
    {
        return new ArtistCredit();
    }

    /** @return a new empty CoverArtArchive */
    public CoverArtArchive createCoverArtArchive()
    {
        return new CoverArtArchive();
    }

    /** @return a new empty Label */
    public Label createLabel()
    {
        return new Label();
    }

    /** @return a new empty LabelInfo */
    public LabelInfo createLabelInfo()
    {
        return new LabelInfo();
    }

    /** @return a new empty LabelInfoList */
    public LabelInfoList createLabelInfoList()
    {
        return new LabelInfoList();
    }

    /** @return a new empty Medium */
    public Medium createMedium()
    {
        return new Medium();
    }

    /** @return a new empty MediumList */
    public MediumList createMediumList()
    {
        return new MediumList();
    }

    /** @return a new empty Medium.TrackList */
    public Medium.TrackList createMediumTrackList()
    {
        return new Medium.TrackList();
    }

    /** @return a new empty Medium.TrackList.Track */
    public Medium.TrackList.Track createMediumTrackListTrack()
    {
        return new Medium.TrackList.Track();
    }

    /** @return a new empty NameCredit */
    public NameCredit createNameCredit()
    {
        return new NameCredit();
    }

    /** @return a new empty Recording */
    public Recording createRecording()
    {
        return new Recording();
    }

    /** @return a new empty Relation */
    public Relation createRelation()
    {
        return new Relation();
    }

    /** @return a new empty RelationList */
    public RelationList createRelationList()
    {
        return new RelationList();
    }

    /** @return a new empty Release */
    public Release createRelease()
    {
        return new Release();
    }

    /** @return a new empty ReleaseEvent */
    public ReleaseEvent createReleaseEvent()
    {
        return new ReleaseEvent();
    }

    /** @return a new empty ReleaseEventList */
    public ReleaseEventList createReleaseEventList()
    {
        return new ReleaseEventList();
    }

    /** @return a new empty ReleaseGroup */
    public ReleaseGroup createReleaseGroup()
    {
        return new ReleaseGroup();
    }

    /** @return a new empty ReleaseList */
    public ReleaseList createReleaseList()
    {
        return new ReleaseList();
    }

    /** @return a new empty SecondaryTypeList */
    public SecondaryTypeList createSecondaryTypeList()
    {
        return new SecondaryTypeList();
    }
}

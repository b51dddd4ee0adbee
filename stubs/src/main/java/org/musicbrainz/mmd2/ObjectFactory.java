package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the MusicBrainz XML web service binding factory (mmd-2.0 schema): makes the empty lists the program
 * and the stand-in services fill, and names the package's classes to JAXB.
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * @return a new metadata document
     */
    public Metadata createMetadata()
    {
        return new Metadata();
    }

    /**
     * @return a new artist list
     */
    public ArtistList createArtistList()
    {
        return new ArtistList();
    }

    /**
     * @return a new label list
     */
    public LabelList createLabelList()
    {
        return new LabelList();
    }

    /**
     * @return a new recording list
     */
    public RecordingList createRecordingList()
    {
        return new RecordingList();
    }

    /**
     * @return a new relation list
     */
    public RelationList createRelationList()
    {
        return new RelationList();
    }

    /**
     * @return a new release group list
     */
    public ReleaseGroupList createReleaseGroupList()
    {
        return new ReleaseGroupList();
    }

    /**
     * @return a new release list
     */
    public ReleaseList createReleaseList()
    {
        return new ReleaseList();
    }
}

package org.musicbrainz.mmd2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a list of recordings, as search results.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class RecordingList
{
    @XmlElement(name = "recording")
    protected List<Recording> recording;

    /**
     * @return the recording entries, never null
     */
    public List<Recording> getRecording()
    {
        if (recording == null)
        {
            recording = new ArrayList<>();
        }
        return recording;
    }
}

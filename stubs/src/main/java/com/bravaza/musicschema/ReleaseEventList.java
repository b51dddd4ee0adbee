package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's release event list class: the dates and countries a release came out.
 */
public class ReleaseEventList
{
    @XmlElement(name = "release-event")
    private List<ReleaseEvent> releaseEvent;

    /** @return the live list of release events */
    public List<ReleaseEvent> getReleaseEvent()
    {
        if (releaseEvent == null)
        {
            releaseEvent = new ArrayList<ReleaseEvent>();
        }
        return releaseEvent;
    }
}

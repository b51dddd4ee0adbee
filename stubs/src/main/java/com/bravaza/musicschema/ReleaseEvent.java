package com.bravaza.musicschema;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Stand-in for the maker's release event class: a release date with its country code. A ws/2
 * release event names the country as an area, whose first ISO code is the country.
 */
public class ReleaseEvent
{
    private String date;
    private String country;
    private Area area;

    /** The area of a ws/2 release event. */
    static class Area
    {
        @XmlElementWrapper(name = "iso-3166-1-code-list")
        @XmlElement(name = "iso-3166-1-code")
        private List<String> codes;
    }

    /** @return the date, yyyy, yyyy-mm or yyyy-mm-dd */
    public String getDate()
    {
        return date;
    }

    /** @param date the date */
    public void setDate(String date)
    {
        this.date = date;
    }

    /** @return the country code, or null */
    public String getCountry()
    {
        if (country == null && area != null && area.codes != null && !area.codes.isEmpty())
        {
            return area.codes.get(0);
        }
        return country;
    }

    /** @param country the country code */
    public void setCountry(String country)
    {
        this.country = country;
    }
}

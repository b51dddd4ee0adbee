package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's artist credit class: the credited artists of a release, track or
 * recording, in order.
 */
public class ArtistCredit
{
    @XmlElement(name = "name-credit")
    private List<NameCredit> nameCredit;

    /** @return the live list of name credits */
    public List<NameCredit> getNameCredit()
    {
        if (nameCredit == null)
        {
            nameCredit = new ArrayList<NameCredit>();
        }
        return nameCredit;
    }
}

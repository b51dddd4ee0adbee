package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's secondary type list class: the secondary types of a release group,
 * such as Live or Compilation.
 */
public class SecondaryTypeList
{
    @XmlElement(name = "secondary-type")
    private List<String> secondaryType;

    /** @return the live list of secondary types */
    public List<String> getSecondaryType()
    {
        if (secondaryType == null)
        {
            secondaryType = new ArrayList<String>();
        }
        return secondaryType;
    }
}

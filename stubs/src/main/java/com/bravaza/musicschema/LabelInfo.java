package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's label info class: one label of a release and the catalogue number it
 * gave.
 */
public class LabelInfo
{
    @XmlElement(name = "catalog-number")
    private String catalogNumber;
    private Label label;

    /** @return the catalogue number, or null */
    public String getCatalogNumber()
    {
        return catalogNumber;
    }

    /** @param catalogNumber the catalogue number */
    public void setCatalogNumber(String catalogNumber)
    {
        this.catalogNumber = catalogNumber;
    }

    /** @return the label, or null */
    public Label getLabel()
    {
        return label;
    }

    /** @param label the label */
    public void setLabel(Label label)
    {
        this.label = label;
    }
}

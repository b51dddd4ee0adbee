package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's credit of a person on an album. In the files the credit type is written as
 * a {@code credits} element, which the reader renames to {@code creditType} before parsing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Credit
{
    private String creditsID;
    private String performerID;
    private String name;
    private String creditType;

    /**
     * @return id of the credit
     */
    public String getCreditsID()
    {
        return creditsID;
    }

    /**
     * @return id of the person, as the tracks' performers give it
     */
    public String getPerformerID()
    {
        return performerID;
    }

    /**
     * @return the person's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the person's name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the role, such as Producer, Composer or Violin
     */
    public String getCreditType()
    {
        return creditType;
    }

    /**
     * @param creditType the role
     */
    public void setCreditType(String creditType)
    {
        this.creditType = creditType;
    }
}

package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

/**
 * A downloaded MusicBrainz document kept as XML under its id, with its name in lower case for searching.
 */
@MappedSuperclass
public abstract class AbstractMusicBrainzWrapper
{
    @Id
    private String guid;

    @Column(length = 1000)
    private String name;

    @Lob
    private String xmldata;

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getXmldata()
    {
        return xmldata;
    }

    public void setXmldata(String xmldata)
    {
        this.xmldata = xmldata;
    }
}

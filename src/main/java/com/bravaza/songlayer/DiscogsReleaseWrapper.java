package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A downloaded Discogs release kept as XML under its id, with its title in lower case for searching.
 */
@Entity
@Table(name = "DiscogsReleaseWrapper")
public class DiscogsReleaseWrapper
{
    @Id
    private String guid;

    @Column(length = 1000)
    private String name;

    @Lob
    private String data;

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}

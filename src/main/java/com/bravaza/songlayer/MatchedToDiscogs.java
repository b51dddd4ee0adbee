/*
 * Adds to AbstractMatchedToRelease the Discogs id and title a song was matched to, with plain
 * accessors and no logic; title is 1000 characters wide, while discogsId keeps the default length
 * of 255.
 */
package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A song a task matched to a Discogs release, for its report.
 */
@Entity
@Table(name = "MatchedToDiscogs")
public class MatchedToDiscogs extends AbstractMatchedToRelease
{
    private String discogsId;

    @Column(length = 1000)
    private String title;

    public String getDiscogsId()
    {
        return discogsId;
    }

    public void setDiscogsId(String discogsId)
    {
        this.discogsId = discogsId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}

package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's release listed among the versions of a master.
 */
public class MasterRelease
{
    private int id;
    private String thumb;

    /**
     * @param id id
     * @param thumb thumb
     */
    public MasterRelease(int id, String thumb)
    {
        this.id = id;
        this.thumb = thumb;
    }

    /**
     * @return id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return thumb
     */
    public String getThumb()
    {
        return thumb;
    }
}

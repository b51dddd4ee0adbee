package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's release of an album.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Release
{
    private String upc;
    private String releaseLabel;
    private String releaseMedia;
    private String date;

    /**
     * @return barcode
     */
    public String getUpc()
    {
        return upc;
    }

    /**
     * @return record label
     */
    public String getReleaseLabel()
    {
        return releaseLabel;
    }

    /**
     * @return medium, such as CD
     */
    public String getReleaseMedia()
    {
        return releaseMedia;
    }

    /**
     * @return release date, as "yyyy mm dd", "yyyy mm" or "yyyy"
     */
    public String getDate()
    {
        return date;
    }
}

/*
 * Holds the high-level section of an AcousticBrainz result; AcousticBrainz skips all mood and type
 * scores when this object or its highlevel field is null.
 */
package com.bravaza.songkong.analyse.acousticbrainz;

import java.io.Serializable;

public class AcousticBrainzHighlevelWrapper implements Serializable
{
    private AcousticBrainzHighlevel highlevel;

    public AcousticBrainzHighlevel getHighlevel()
    {
        return highlevel;
    }

    public void setHighlevel(AcousticBrainzHighlevel highlevel)
    {
        this.highlevel = highlevel;
    }
}

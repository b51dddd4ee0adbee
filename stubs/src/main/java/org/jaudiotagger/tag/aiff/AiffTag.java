package org.jaudiotagger.tag.aiff;

import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

/**
 * Stand-in for the tag library's AIFF tag, which wraps an ID3 tag. This stand-in reads no AIFF
 * files, so no such tag comes from a file; the type is there for callers.
 */
public class AiffTag extends Tag
{
    private AbstractID3v2Tag id3Tag;

    /**
     * @return the wrapped ID3 tag, or null
     */
    public AbstractID3v2Tag getID3Tag()
    {
        return id3Tag;
    }

    /**
     * @param id3Tag the ID3 tag to wrap
     */
    public void setID3Tag(AbstractID3v2Tag id3Tag)
    {
        this.id3Tag = id3Tag;
    }

    /**
     * @return whether an ID3 tag is wrapped
     */
    public boolean isID3Tag()
    {
        return id3Tag != null;
    }
}

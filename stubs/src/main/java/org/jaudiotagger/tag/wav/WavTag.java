package org.jaudiotagger.tag.wav;

import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.reference.ID3V2Version;

/**
 * Stand-in for the tag library's WAV tag, which wraps an ID3 tag. This stand-in reads no WAV
 * files, so no such tag comes from a file; the type and the ID3 conversion are there for callers.
 */
public class WavTag extends Tag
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

    /**
     * @return the ID3 tag in the version, copied when it has another one
     */
    public static AbstractID3v2Tag convertWavTag(AbstractID3v2Tag tag, ID3V2Version version)
    {
        return AbstractID3v2Tag.convert(tag, version);
    }
}

package org.jaudiotagger.tag.id3;

/**
 * Stand-in for the tag library's ID3v2.3 tag.
 */
public class ID3v23Tag extends AbstractID3v2Tag
{
    /**
     * Creates an empty tag.
     */
    public ID3v23Tag()
    {
        super(3);
    }
}

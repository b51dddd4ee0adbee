package org.jaudiotagger.tag.id3;

/**
 * Stand-in for the tag library's ID3v2.2 tag. Such tags are not read, so this type only names the version.
 */
public class ID3v22Tag extends AbstractID3v2Tag
{
    /**
     * Creates an empty tag.
     */
    public ID3v22Tag()
    {
        super(2);
    }
}

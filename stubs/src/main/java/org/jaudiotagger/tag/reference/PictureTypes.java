package org.jaudiotagger.tag.reference;

/**
 * Stand-in for the tag library's ID3 picture types: only the default, the front cover.
 */
public final class PictureTypes
{
    /** ID3 picture type of the front cover. */
    public static final int DEFAULT_ID = 3;

    private PictureTypes()
    {
    }
}

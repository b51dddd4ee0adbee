package org.jaudiotagger.tag.images;

/**
 * Stand-in for the tag library's factory of Artwork.
 */
public final class ArtworkFactory
{
    private ArtworkFactory()
    {
    }

    /**
     * @return a new empty artwork
     */
    public static Artwork getNew()
    {
        return new Artwork();
    }
}

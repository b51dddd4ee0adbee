package com.bravaza.mb.parse;

/**
 * Stand-in for the MusicBrainz client library's name parser: shortens an album title to its name, without the
 * edition, disc or other notes that MusicBrainz keeps out of release titles.
 */
public final class MusicBrainzNameParser
{
    private MusicBrainzNameParser()
    {
    }

    /**
     * @param album an album title, such as "Name (Deluxe Edition)" or "Name - Disc 2"
     * @return the title without trailing bracketed parts or a trailing disc number ("Name"); the title itself if it
     * has neither or would be left empty
     */
    public static String getShortAlbum(String album)
    {
        String shortAlbum = album
                .replaceAll("(?i)\\s*[-,:]?\\s*[(\\[]?\\s*(disc|disk|cd)\\s*\\d+\\s*[)\\]]?\\s*$", "")
                .replaceAll("(\\s*[(\\[][^)\\]]*[)\\]])+\\s*$", "")
                .trim();
        return shortAlbum.isEmpty() ? album : shortAlbum;
    }
}

/*
 * Holds one artist credit's values as six parallel String arrays, one slot per name credit, plus
 * three StringBuilders for the joined credited, standardized and latin strings. The getters return
 * the live arrays and builders rather than copies, so callers fill them in place.
 */
package com.bravaza.songkong.analyse.scripter;

public class ScriptArtistCreditContainer
{
    private String[] artistsCredited;
    private StringBuilder artistCredited = new StringBuilder();
    private String[] artistsStandarized;
    private StringBuilder artistStandardized = new StringBuilder();
    private String[] artistsLatin;
    private StringBuilder artistLatin = new StringBuilder();
    private String[] artistsSort;
    private String[] artistsJoinPhrase;
    private String[] artistsIds;

    /**
     * The arrays are sized once here and have null slots until filled. A size of zero gives empty
     * arrays and empty builders, which callers use when there are no artists.
     */
    public ScriptArtistCreditContainer(int size)
    {
        artistsCredited = new String[size];
        artistsStandarized = new String[size];
        artistsSort = new String[size];
        artistsJoinPhrase = new String[size];
        artistsLatin = new String[size];
        artistsIds = new String[size];
    }
    public String[] getArtistsCredited()
    {
        return artistsCredited;
    }

    public StringBuilder getArtistCredited()
    {
        return artistCredited;
    }

    public String[] getArtistsStandarized()
    {
        return artistsStandarized;
    }

    public StringBuilder getArtistStandardized()
    {
        return artistStandardized;
    }

    public String[] getArtistsSort()
    {
        return artistsSort;
    }

    public String[] getArtistsJoinPhrase()
    {
        return artistsJoinPhrase;
    }

    public StringBuilder getArtistLatin()
    {
        return artistLatin;
    }

    public String[] getArtistsLatin()
    {
        return artistsLatin;
    }

    public String[] getArtistsIds()
    {
        return artistsIds;
    }
}

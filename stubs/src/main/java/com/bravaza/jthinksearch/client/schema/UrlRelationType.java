package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's URL relation types: the type values of MusicBrainz relations to URLs.
 */
public enum UrlRelationType
{
    BANDCAMP("bandcamp"),
    DISCOGS("discogs"),
    OFFICIAL("official homepage"),
    WIKIDATA("wikidata"),
    WIKIPEDIA("wikipedia");

    private final String value;

    UrlRelationType(String value)
    {
        this.value = value;
    }

    /**
     * @return the name as MusicBrainz writes it
     */
    public String getValue()
    {
        return value;
    }
}

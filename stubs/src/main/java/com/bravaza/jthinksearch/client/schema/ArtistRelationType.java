package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's artist relation types: the type values of MusicBrainz relations to artists, lower-cased as the
 * release data holds them.
 */
public enum ArtistRelationType
{
    ARRANGER("arranger"),
    AUDIO_ENGINEER("audio"),
    BALANCE_ENGINEER("balance"),
    COMPOSER("composer"),
    CONDUCTOR("conductor"),
    DJMIXER("mix-dj"),
    ENGINEER("engineer"),
    INSTRUMENT("instrument"),
    LYRICIST("lyricist"),
    MASTERING("mastering"),
    MIXER("mix"),
    ORCHESTRA("orchestra"),
    PERFORMER("performer"),
    PERFORMING_ORCHESTRA("performing orchestra"),
    PRODUCER("producer"),
    RECORDING_ENGINEER("recording"),
    REMIXER("remixer"),
    SOUND_ENGINEER("sound"),
    VOCAL("vocal"),
    WRITER("writer");

    private final String value;

    ArtistRelationType(String value)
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

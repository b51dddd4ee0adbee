package com.bravaza.songkong.analyse.naim;

/**
 * Credit types of AllMusicGuide disc credits that are written to their own song fields
 */
public enum AmgArtistCredit
{
    PRODUCER("Producer"),
    CONDUCTOR("Conductor"),
    COMPOSER("Composer"),
    ENGINEER("Engineer"),
    LYRICIST("Lyricist"),
    WRITER("Writer"),
    MIXER("Mixer"),
    MIXING("Mixing");

    private final String value;

    AmgArtistCredit(String value)
    {
        this.value = value;
    }

    /**
     * @return the credit type as AllMusicGuide writes it
     */
    public String getValue()
    {
        return value;
    }
}

package org.jaudiotagger.tag.wav;

import java.util.EnumSet;
import java.util.Set;

import org.jaudiotagger.tag.FieldKey;

/**
 * Stand-in for the tag library's WAV INFO chunk tag: the fields such a chunk can hold.
 */
public final class WavInfoTag
{
    private static final Set<FieldKey> SUPPORTED = EnumSet.of(FieldKey.ALBUM, FieldKey.ARTIST, FieldKey.COMMENT,
            FieldKey.COMPOSER, FieldKey.ENCODER, FieldKey.GENRE, FieldKey.ISRC, FieldKey.RECORD_LABEL,
            FieldKey.TITLE, FieldKey.TRACK, FieldKey.YEAR);

    private WavInfoTag()
    {
    }

    /**
     * @return the fields a WAV INFO chunk holds
     */
    public static Set<FieldKey> getSupportedKeys()
    {
        return SUPPORTED;
    }
}

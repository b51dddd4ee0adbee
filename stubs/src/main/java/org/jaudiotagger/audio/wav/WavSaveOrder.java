package org.jaudiotagger.audio.wav;

/**
 * Stand-in for the tag library's option of the order the tags of a WAV file are saved in.
 */
public enum WavSaveOrder
{
    ID3_THEN_INFO
}

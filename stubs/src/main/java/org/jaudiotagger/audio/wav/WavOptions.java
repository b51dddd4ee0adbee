package org.jaudiotagger.audio.wav;

/**
 * Stand-in for the tag library's option of which tags of a WAV file are read.
 */
public enum WavOptions
{
    READ_ID3_ONLY_AND_SYNC, READ_INFO_ONLY
}

package org.jaudiotagger.audio.wav;

/**
 * Stand-in for the tag library's option of which tags of a WAV file are saved.
 */
public enum WavSaveOptions
{
    SAVE_ACTIVE, SAVE_BOTH_AND_SYNC
}

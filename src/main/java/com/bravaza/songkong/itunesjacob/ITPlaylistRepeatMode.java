package com.bravaza.songkong.itunesjacob;

/**
 * Repeat mode of a playlist, the constants in the order of their values in the iTunes type library
 */
public enum ITPlaylistRepeatMode
{
    ITPlaylistRepeatModeOff,
    ITPlaylistRepeatModeOne,
    ITPlaylistRepeatModeAll
}

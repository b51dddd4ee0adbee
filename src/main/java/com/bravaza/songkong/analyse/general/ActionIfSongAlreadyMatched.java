/*
 * Three options, by name, for handling a song that has already been matched.
 */
package com.bravaza.songkong.analyse.general;

public enum ActionIfSongAlreadyMatched
{
    IGNORE,UPDATE,REMATCH
}

/*
 * Four ID3 version options for saving, two of them prefixed SAME_OR.
 */
package com.bravaza.songkong.analyse.general;

/**
 * For mp3s
 */
public enum ID3SaveVersionAction
{
    SAME_OR_V23,
    SAME_OR_V24,
    V23,
    V24;


}

package org.jaudiotagger.tag.reference;

/**
 * Stand-in for the tag library's ID3v2 versions that tags are written in.
 */
public enum ID3V2Version
{
    ID3_V23, ID3_V24
}

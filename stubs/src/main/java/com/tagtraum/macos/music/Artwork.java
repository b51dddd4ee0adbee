package com.tagtraum.macos.music;

import com.tagtraum.japlscript.Reference;
import com.tagtraum.japlscript.language.Picture;

/**
 * Stand-in for the macOS scripting bridge: replaces the artwork class of the Music app's scripting
 * dictionary, a picture of a track
 */
public class Artwork extends Reference
{
    private Picture data;

    Artwork()
    {
        super(Application.APPLICATION);
    }

    public void setData(Picture data)
    {
        this.data = data;
    }
}

package com.bravaza.songkong.analyse.naimuniticore;

import java.util.Map;

/**
 * What the user entered on the Uniti Core itself, which takes precedence over the metadata providers: album artist,
 * title, genre descriptors and track titles keyed by track index.
 */
public class UnitiCoreUser
{
    private String artist;
    private String title;
    private UnitiCoreDescriptors[] descriptors;
    private Map<String, String> tracks;

    public String getArtist()
    {
        return artist;
    }

    public String getTitle()
    {
        return title;
    }

    public UnitiCoreDescriptors[] getDescriptors()
    {
        return descriptors;
    }

    public Map<String, String> getTracks()
    {
        return tracks;
    }
}

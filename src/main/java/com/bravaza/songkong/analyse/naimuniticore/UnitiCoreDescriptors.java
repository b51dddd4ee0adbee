package com.bravaza.songkong.analyse.naimuniticore;

/**
 * A descriptor of a release, such as its genre: type "genre" and name "Classical".
 */
public class UnitiCoreDescriptors
{
    private String type;
    private String name;

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
}

package com.bravaza.songkong.analyse.naimuniticore;

/**
 * An artist credited in a Uniti Core metadata file, with the role they played and any further attributes such as
 * "orchestra" or "choir".
 */
public class UnitiCoreArtist
{
    private String name;
    private String role;
    private String attributes;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public String getAttributes()
    {
        return attributes;
    }
}

package com.bravaza.bandcamp;

/**
 * Stand-in for the Bandcamp client's person credited on an album, with the instrument played if a performer.
 */
public class Performer
{
    private String name;
    private String instrument;

    /**
     * @return the person's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the instrument played, or null
     */
    public String getInstrument()
    {
        return instrument;
    }
}

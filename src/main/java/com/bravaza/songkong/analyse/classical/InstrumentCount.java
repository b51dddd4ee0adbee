package com.bravaza.songkong.analyse.classical;

/**
 * During Analysis of tracks to determine if classical we have to look at relationship between tracks artist and their
 * linked recording performers and keep a count to see if enough classical instruments to suggest classical performances
 */
public class InstrumentCount
{
    /**
     * All counts start at zero and change only through the setters or inc methods.
     * DiscogsClassicalChecker compares only the classical and pop/rock counts, treating equal
     * counts as no evidence.
     */
    private int classicalInstrumentCount = 0;
    private int poprockCount = 0;
    private int nothingCount = 0;

    public int getClassicalInstrumentCount()
    {
        return classicalInstrumentCount;
    }

    public void setClassicalInstrumentCount(int classicalInstrumentCount)
    {
        this.classicalInstrumentCount = classicalInstrumentCount;
    }

    public void incClassicalInstrumentCount()
    {
        this.classicalInstrumentCount++;
    }

    public int getPoprockCount()
    {
        return poprockCount;
    }

    public void setPoprockCount(int poprockCount)
    {
        this.poprockCount = poprockCount;
    }

    public void incPoprockCount()
    {
        this.poprockCount++;
    }

    public int getNothingCount()
    {
        return nothingCount;
    }

    public void setNothingCount(int nothingCount)
    {
        this.nothingCount = nothingCount;
    }

    public void incNothingCount()
    {
        this.nothingCount++;
    }
}

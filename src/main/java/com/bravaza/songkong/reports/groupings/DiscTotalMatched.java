package com.bravaza.songkong.reports.groupings;

/**
 * For one disc of a release, how many of its tracks were matched to songs
 */
public class DiscTotalMatched
{
    private int matched;
    private int total;

    public int getMatched()
    {
        return matched;
    }

    public void setMatched(int matched)
    {
        this.matched = matched;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }
}

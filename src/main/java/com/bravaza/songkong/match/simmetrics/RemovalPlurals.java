package com.bravaza.songkong.match.simmetrics;

import com.google.common.base.Function;

/**
 * Transforms a single word so that it does not matter if s or 's has been added to it, e.g.
 * killers and killer, or freddy's and freddy, give the same value
 */
public class RemovalPlurals implements Function<String, String>
{
    @Override
    public String apply(String word)
    {
        if (word.endsWith("'s"))
        {
            return word.substring(0, word.length() - 2);
        }
        // Leaves short words such as "is" or "us" alone
        if (word.length() > 3 && word.endsWith("s") && !word.endsWith("ss"))
        {
            return word.substring(0, word.length() - 1);
        }
        return word;
    }

    @Override
    public String toString()
    {
        return "RemovalPlurals";
    }
}

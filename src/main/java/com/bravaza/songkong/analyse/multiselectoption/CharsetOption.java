/*
 * Builds a list of every character set name and alias the running JVM reports, as options numbered
 * from zero.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CharsetOption
{

    public static List<NameKey> getOptions()
    {
        // A TreeSet drops names shared between charsets and sorts the rest, so keys follow the
        // set's natural string order.
        Set<String> charSets = new TreeSet<>();
        List<NameKey> options = new ArrayList<>();
        for(Map.Entry<String, Charset> next: Charset.availableCharsets().entrySet())
        {
            charSets.add(next.getKey());
            for(String alias:next.getValue().aliases())
            {
                charSets.add(alias);
            }
        }

        // Keys are positions in the sorted set, so they change if the JVM's set of charsets
        // changes.
        int i=0;
        for(String next: charSets)
        {
            options.add(new NameKey( i, next));

            i++;
        }
        return options;
    }
}

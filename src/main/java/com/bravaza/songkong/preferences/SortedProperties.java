package com.bravaza.songkong.preferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties that are stored in key order, so that saved preference files are easy to read and
 * compare
 */
public class SortedProperties extends SongKongProperties
{
    public SortedProperties()
    {
        super();
    }

    /**
     * @param defaults values returned for keys that have not been set
     */
    public SortedProperties(Properties defaults)
    {
        super(defaults);
    }

    @Override
    public synchronized Enumeration<Object> keys()
    {
        return Collections.enumeration(new TreeSet<>(super.keySet()));
    }

    /**
     * Entries in key order, this is what store() writes out
     */
    @Override
    public Set<Map.Entry<Object, Object>> entrySet()
    {
        Set<Map.Entry<Object, Object>> sorted = new TreeSet<>(Comparator.comparing(entry -> entry.getKey().toString()));
        sorted.addAll(super.entrySet());
        return Collections.unmodifiableSet(new LinkedHashSet<>(sorted));
    }
}

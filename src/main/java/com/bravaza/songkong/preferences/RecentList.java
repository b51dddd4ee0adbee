package com.bravaza.songkong.preferences;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maintains ordered list of 10 most recent library paths and allows them to be retrieved from file
 */
public class RecentList
{
    /**
     * Upper bound on stored paths, and also the number of slots initListFromFile probes.
     */
    public static final int RECENT_LIST_COUNT = 10;

    /* Used to maintain order which is not there when using Properties object */
    private Set<String> paths = new LinkedHashSet<String>();

    private static RecentList recentList;

    public static RecentList getInstance()
    {
        if (recentList == null)
        {
            recentList = new RecentList();
        }
        return recentList;
    }


    /**
     * Add the directory to the recent library list
     *
     * @param file dir to add
     */
    public void addToRecentList(File file)
    {
        //So this file isnt already in the list
        if (!paths.contains(file.getPath()))
        {
            // The new path goes first, then existing paths in their order until 10 are held, so
            // the oldest is dropped.
            Set<String> newPath = new LinkedHashSet<String>();
            newPath.add(file.getPath());
            for (String next : paths)
            {
                if (newPath.size() >= RECENT_LIST_COUNT)
                {
                    break;
                }
                newPath.add(next);
            }
            paths = newPath;
        }
        //Already in list so need to reorder
        else
        {
            // An existing path moves to the front. The others keep their relative order and the
            // count is unchanged.
            Set<String> newPath = new LinkedHashSet<String>();
            newPath.add(file.getPath());
            for (String next : paths)
            {
                if (!next.equals(file.getPath()))
                {
                    newPath.add(next);
                }
            }
            paths = newPath;

        }
        //Although we maintain order class we also set the information in the main properties file
        //so we just dont have to pass this class around
        getInstance().saveListToFile();
    }

    /**
     * Save the list to the properties
     */
    private void saveListToFile()
    {
        // Slot numbers follow the set's order, so slot 0 always holds the most recent path.
        int count = 0;
        for (String path : paths)
        {
            GeneralPreferences.getInstance().setRecentPath(count, path);
            count++;
        }
    }

    /**
     * @return recent paths read from the properties
     */
    public Set<String> initListFromFile()
    {
        // Stops at the first missing slot, so entries after a gap are not read. Paths are added to
        // the current set, so repeats are not duplicated.
        for (int count = 0; count < RECENT_LIST_COUNT; count++)
        {
            String path = GeneralPreferences.getInstance().getRecentPath(count);
            if (path == null)
            {
                break;
            }
            paths.add(path);
        }
        return paths;
    }

    public Set<String> getPaths()
    {
        return paths;
    }
}
